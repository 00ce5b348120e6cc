/*
 * Shows, hides and shakes views with tween animations, and resizes views with value animators. The
 * fade and slide families each pass their many overloads down to one full method. That method
 * builds a fresh animation, attaches an optional listener and acts only when the view's current
 * visibility allows the change, so a repeated show or hide does nothing. Slides come from
 * getTranslateAnimation, which turns a direction code into offsets measured in multiples of the
 * view's own size and fills in a default duration and interpolator. ExpandCollapseHelper instead
 * animates layout param width or height in pixels, so the view must already have layout params.
 */
package tech.qualabex.gsdl.consumer.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

import tech.qualabex.gsdl.consumer.R;

/**
 * 补间动画（移动动画，渐变动画）工具类
 */
public class MyAnimationUtils {

    /**
     * Fade durations in milliseconds; the overloads below that take no duration use the short
     * value.
     */
    public static final int ALPHA_ANIMATION_DURATION_SHORT = 300;
    public static final int ALPHA_ANIMATION_DURATION_NORMAL = 400;
    public static final int ALPHA_ANIMATION_DURATION_LONG = 450;

    /**
     * Slide durations in milliseconds; getTranslateAnimation uses the short one for left or right
     * and the long one for top or bottom when no positive duration is given.
     */
    public static final int TRANSLATE_ANIMATION_DURATION_SHORT = 300;
    public static final int TRANSLATE_ANIMATION_DURATION_NORMAL = 400;
    public static final int TRANSLATE_ANIMATION_DURATION_LONG = 450;

    /**
     * Direction codes read by getTranslateAnimation; any other value matches no case, so all
     * offsets stay 0 and the view does not move, and a duration of 0 or less is passed through
     * unreplaced.
     */
    public static final int TRANSLATE_DIRECTION_LEFT = 0;
    public static final int TRANSLATE_DIRECTION_RIGHT = 1;
    public static final int TRANSLATE_DIRECTION_TOP = 2;
    public static final int TRANSLATE_DIRECTION_BOTTOM = 3;

    /**
     * 渐现，显示布局（仅当布局为GONE或INVISIBLE时生效）
     *
     * @param showLayout 要显示的布局
     */
    public static void alphaShowLayout(View showLayout) {
        // Full fade from transparent to opaque over 300 ms with no listener.
        alphaShowLayout(showLayout, 0f, 1.0f);
    }

    /**
     * Same 0 to 1 fade with the caller's duration; al may be null.
     */
    public static void alphaShowLayout(View showLayout, int duration, Animation.AnimationListener al) {
        alphaShowLayout(showLayout, 0f, 1.0f, duration, al);
    }

    public static void alphaShowLayout(View showLayout, Animation.AnimationListener al) {
        alphaShowLayout(showLayout, 0f, 1.0f, al);
    }

    public static void alphaShowLayout(View showLayout, float from, float to) {
        alphaShowLayout(showLayout, from, to, ALPHA_ANIMATION_DURATION_SHORT);
    }

    public static void alphaShowLayout(View showLayout, float from, float to, Animation.AnimationListener al) {
        alphaShowLayout(showLayout, from, to, ALPHA_ANIMATION_DURATION_SHORT, al);
    }

    public static void alphaShowLayout(View showLayout, float from, float to, int duration) {
        alphaShowLayout(showLayout, from, to, duration, null);
    }

    /**
     * Every overload ends here; a new AlphaAnimation is built per call, so a listener from an
     * earlier call never carries over.
     */
    public static void alphaShowLayout(View showLayout, float from, float to, int duration, Animation.AnimationListener al) {
        Animation showAlphaAnimation = new AlphaAnimation(from, to);
        //淡入动画效果
        if (al != null) {
            // Null leaves the animation without a listener rather than clearing one.
            showAlphaAnimation.setAnimationListener(al);
        }
        showAlphaAnimation.setDuration(duration);
        // Only a GONE or INVISIBLE view fades in; an already VISIBLE view is left alone and the
        // listener is never called, so callers waiting for onAnimationEnd must check visibility
        // themselves.
        if (showLayout.getVisibility() == View.GONE || showLayout.getVisibility() == View.INVISIBLE) {
            // The view is made VISIBLE before starting so the fade is drawn, and clearAnimation
            // stops any fade or slide still running so this one starts from the given from alpha.
            showLayout.setVisibility(View.VISIBLE);
            showLayout.clearAnimation();
            showLayout.startAnimation(showAlphaAnimation);
        }
    }

    /**
     * 渐隐，隐藏布局（仅当布局为VISIBLE时生效）
     *
     * @param hideLayout 要隐藏的布局
     */
    public static void alphaHideLayout(View hideLayout) {
        alphaHideLayout(hideLayout, 1.0f, 0f);
    }

    public static void alphaHideLayout(View hideLayout, int duration, Animation.AnimationListener al) {
        alphaHideLayout(hideLayout, 1.0f, 0f, duration, al);
    }

    public static void alphaHideLayout(View hideLayout, Animation.AnimationListener al) {
        alphaHideLayout(hideLayout, 1.0f, 0f, al);
    }

    public static void alphaHideLayout(View hideLayout, float from, float to) {
        alphaHideLayout(hideLayout, from, to, ALPHA_ANIMATION_DURATION_SHORT);
    }

    public static void alphaHideLayout(View hideLayout, float from, float to, Animation.AnimationListener al) {
        alphaHideLayout(hideLayout, from, to, ALPHA_ANIMATION_DURATION_SHORT, al);
    }

    public static void alphaHideLayout(View hideLayout, float from, float to, int duration) {
        alphaHideLayout(hideLayout, from, to, duration, null);
    }

    /**
     * Every hide overload ends here, with the same per-call animation and optional listener as the
     * show side.
     */
    public static void alphaHideLayout(View hideLayout, float from, float to, int duration, Animation.AnimationListener al) {
        Animation hideAlphaAnimation = new AlphaAnimation(from, to);
        //淡出动画效果
        if (al != null) {
            hideAlphaAnimation.setAnimationListener(al);
        }
        hideAlphaAnimation.setDuration(duration);
        // Only a VISIBLE view fades out; INVISIBLE or GONE views are skipped and no callback
        // fires.
        if (hideLayout.getVisibility() == View.VISIBLE) {
            // Visibility becomes GONE at once, before the fade starts; nothing restores it
            // afterwards, so the view stays hidden when the animation ends.
            hideLayout.setVisibility(View.GONE);
            hideLayout.clearAnimation();
            hideLayout.startAnimation(hideAlphaAnimation);
        }
    }

    /**
     * 位移，隐藏布局
     *
     * @param hideLayout 要隐藏的布局
     * @param direction  移出方向
     */
    public static void translateHideLayout(View hideLayout, int direction) {
        translateHideLayout(hideLayout, direction, null);
    }

    public static void translateHideLayout(View hideLayout, int direction, Animation.AnimationListener al) {
        // Passing 0 lets getTranslateAnimation choose the per-direction default (300 ms for left
        // or right, 450 ms for top or bottom) and the accelerate interpolator used for hiding.
        Animation hideTranslateAnimation = getTranslateAnimation(false, direction, 0, null);
        if (al != null) {
            hideTranslateAnimation.setAnimationListener(al);
        }
        // Only VISIBLE views slide out; here the slide starts first and the view is set GONE right
        // after.
        if (hideLayout.getVisibility() == View.VISIBLE) {
            hideLayout.clearAnimation();
            hideLayout.startAnimation(hideTranslateAnimation);
            hideLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A duration of 0 or less still falls back to the per-direction default.
     */
    public static void translateHideLayout(View hideLayout, int direction, int duration) {
        translateHideLayout(hideLayout, direction, duration, null, null);
    }

    public static void translateHideLayout(View hideLayout, int direction, int duration, Animation.AnimationListener al) {
        translateHideLayout(hideLayout, direction, duration, al, null);
    }

    /**
     * A null interpolator falls back to accelerate, as for any hide.
     */
    public static void translateHideLayout(View hideLayout, int direction, int duration, Interpolator interpolator) {
        translateHideLayout(hideLayout, direction, duration, null, interpolator);
    }

    /**
     * Shared body of the hide overloads that take a duration, with the same visibility check and
     * call order as the listener-only version.
     */
    private static void translateHideLayout(View hideLayout, int direction, int duration, Animation.AnimationListener al, Interpolator interpolator) {
        Animation hideTranslateAnimation = getTranslateAnimation(false, direction, duration, interpolator);
        if (al != null) {
            hideTranslateAnimation.setAnimationListener(al);
        }
        if (hideLayout.getVisibility() == View.VISIBLE) {
            hideLayout.clearAnimation();
            hideLayout.startAnimation(hideTranslateAnimation);
            hideLayout.setVisibility(View.GONE);
        }
    }

    //显示布局
    public static void translateShowLayout(View showLayout, int direction) {
        translateShowLayout(showLayout, direction, null);
    }

    public static void translateShowLayout(View showLayout, int direction, Animation.AnimationListener al) {
        // Default duration and the decelerate interpolator used for showing.
        Animation showTranslateAnimation = getTranslateAnimation(true, direction, 0, null);
        if (al != null) {
            showTranslateAnimation.setAnimationListener(al);
        }
        // Only GONE or INVISIBLE views slide in; the slide is started, then the view is made
        // VISIBLE, so it appears one full width or height off and settles at its layout position.
        if (showLayout.getVisibility() == View.GONE || showLayout.getVisibility() == View.INVISIBLE) {
            showLayout.clearAnimation();
            showLayout.startAnimation(showTranslateAnimation);
            showLayout.setVisibility(View.VISIBLE);
        }
    }

    public static void translateShowLayout(View showLayout, int direction, int duration) {
        translateShowLayout(showLayout, direction, duration, null, null);
    }

    public static void translateShowLayout(View showLayout, int direction, int duration, Animation.AnimationListener al) {
        translateShowLayout(showLayout, direction, duration, al, null);
    }

    public static void translateShowLayout(View showLayout, int direction, int duration, Interpolator interpolator) {
        translateShowLayout(showLayout, direction, duration, null, interpolator);
    }

    /**
     * Full slide-in; duration and interpolator follow the same fallback rules as hiding.
     */
    public static void translateShowLayout(View showLayout, int direction, int duration, Animation.AnimationListener al, Interpolator interpolator) {
        Animation showTranslateAnimation = getTranslateAnimation(true, direction, duration, interpolator);
        if (al != null) {
            showTranslateAnimation.setAnimationListener(al);
        }
        if (showLayout.getVisibility() == View.GONE || showLayout.getVisibility() == View.INVISIBLE) {
            showLayout.clearAnimation();
            showLayout.startAnimation(showTranslateAnimation);
            showLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * X轴抖动
     */
    public static void shakeViewX(Context context, View view) {
        // Any running fade or slide is cleared so the shake starts from rest; the motion itself
        // comes from the anim_shake_x resource.
        view.clearAnimation();
        Animation shakeAnim = AnimationUtils.loadAnimation(context, R.anim.anim_shake_x);
        view.startAnimation(shakeAnim);
    }

    /**
     * 获取平移动画实例
     *
     * @param isShow       true为移入，false为移出
     * @param direction    平移方向
     * @param duration     时长，小于等于0时按方向取默认值
     * @param interpolator 插值器，为null时按移入/移出取默认值
     * @return 平移动画
     */
    private static Animation getTranslateAnimation(boolean isShow, int direction, int duration, Interpolator interpolator) {
        // Offsets are fractions of the view's own size (RELATIVE_TO_SELF): 1 is one full width on
        // X or one full height on Y, and the unused axis stays 0.
        float fromXValue = 0f;
        float toXValue = 0f;
        float fromYValue = 0f;
        float toYValue = 0f;
        switch (direction) {
            case TRANSLATE_DIRECTION_LEFT:
                // Left: showing moves from -1 (one width to the left) to 0, hiding moves from 0 to
                // -1.
                fromXValue = isShow ? -1f : 0f;
                toXValue = isShow ? 0f : -1f;
                if (duration <= 0) {
                    duration = TRANSLATE_ANIMATION_DURATION_SHORT;
                }
                break;
            case TRANSLATE_DIRECTION_RIGHT:
                // Right mirrors left with +1.
                fromXValue = isShow ? 1f : 0f;
                toXValue = isShow ? 0f : 1f;
                if (duration <= 0) {
                    duration = TRANSLATE_ANIMATION_DURATION_SHORT;
                }
                break;
            case TRANSLATE_DIRECTION_TOP:
                // Top uses the Y axis, with -1 meaning one height above the view's place.
                fromYValue = isShow ? -1f : 0f;
                toYValue = isShow ? 0f : -1f;
                if (duration <= 0) {
                    duration = TRANSLATE_ANIMATION_DURATION_LONG;
                }
                break;
            case TRANSLATE_DIRECTION_BOTTOM:
                fromYValue = isShow ? 1f : 0f;
                toYValue = isShow ? 0f : 1f;
                if (duration <= 0) {
                    duration = TRANSLATE_ANIMATION_DURATION_LONG;
                }
                break;
        }
        // Example: showing from TRANSLATE_DIRECTION_BOTTOM gives Y from 1 to 0, so a view 200 px
        // tall starts 200 px below its place and rises into it over 450 ms when no duration is
        // given.
        Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXValue, Animation.RELATIVE_TO_SELF, toXValue, Animation.RELATIVE_TO_SELF, fromYValue, Animation.RELATIVE_TO_SELF, toYValue);
        // Decelerate for showing eases the view into place, and accelerate for hiding speeds it
        // away; a caller's interpolator always takes precedence.
        if (interpolator == null) {
            interpolator = isShow ? new DecelerateInterpolator() : new AccelerateInterpolator();
        }
        translateAnimation.setInterpolator(interpolator);
        translateAnimation.setDuration(duration);
        return translateAnimation;
    }


    /**
     * Each frame of these animators rewrites the view's layout params, so the parent lays the view
     * out again at every step; sizes are pixels and each animator runs 250 ms.
     */
    public static class ExpandCollapseHelper {
        public static final int SLIDE_HORIZONTAL = 0;
        public static final int SLIDE_VERTICAL = 1;

        /**
         * Shrinks the height for SLIDE_VERTICAL, or the width for any other value, from the given
         * size to 0, and then sets the view GONE; the starting size is the argument, not a size
         * read from the view.
         */
        public static void animateCollapsing(final View mView, int vHeights, int vWidth, int slideDirection) {
            ValueAnimator animator;
            if (slideDirection == SLIDE_VERTICAL)
                animator = createHeightAnimator(mView, vHeights, 0);
            else
                animator = createWidthAnimator(mView, vWidth, 0);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The layout param is left at 0 after collapsing, so a later expand grows it
                    // again from 0.
                    mView.setVisibility(View.GONE);
                }
            });
            animator.start();
        }

        /**
         * The view is made VISIBLE first; a target of 0 returns right after that, leaving the view
         * visible at its current size with no animation.
         */
        public static void animateExpanding(final View mView, int vHeights, int vWidth, int slideDirection) {
            mView.setVisibility(View.VISIBLE);
            ValueAnimator animator;
            if (slideDirection == SLIDE_VERTICAL) {
                if (vHeights == 0) {
                    return;
                }
                animator = createHeightAnimator(mView, 0, vHeights);
            } else {
                if (vWidth == 0) {
                    return;
                }
                animator = createWidthAnimator(mView, 0, vWidth);
            }
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                }
            });
            animator.start();
        }

        public static ValueAnimator createAlphaAnimator(final View view, float start, float end) {
            ValueAnimator animator = ValueAnimator.ofFloat(start, end);
            animator.setDuration(250L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                }
            });
            return animator;
        }


        /**
         * Each frame writes the current value into layoutParams.height and sets the params back,
         * which requests a new layout. Example: from 300 to 0, at 125 ms the height is 150,
         * because the default accelerate-decelerate curve is symmetric.
         */
        public static ValueAnimator createHeightAnimator(final View mView, int start, int end) {
            ValueAnimator animator = ValueAnimator.ofInt(start, end);
            animator.setDuration(250L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // The cast holds because ofInt produces Integer values.
                    int value = (Integer) valueAnimator.getAnimatedValue();

                    ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
                    layoutParams.height = value;
                    mView.setLayoutParams(layoutParams);
                }
            });
            return animator;
        }

        /**
         * 注意这里 view必须已有LayoutParams（即已加入父布局）
         *
         * @param mView 要改变宽度的view
         * @param start 起始宽度
         * @param end   结束宽度
         */
        public static ValueAnimator createWidthAnimator(final View mView, int start, int end) {
            // Width counterpart of createHeightAnimator, writing layoutParams.width in pixels on
            // every frame.
            ValueAnimator animator = ValueAnimator.ofInt(start, end);
            animator.setDuration(250L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (Integer) valueAnimator.getAnimatedValue();

                    ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
                    layoutParams.width = value;
                    mView.setLayoutParams(layoutParams);
                }
            });
            return animator;
        }
    }
}
