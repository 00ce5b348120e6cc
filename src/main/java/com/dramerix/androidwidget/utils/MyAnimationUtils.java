/*
 * Builds and starts view animations: fade show and hide, slide show and hide toward one edge, a
 * shake loaded from an animation resource, and expand or collapse driven by size changes. Most
 * alpha and translate overloads fill in defaults and delegate to a full-argument method, which
 * builds the animation, attaches the optional listener and acts only when the view's current
 * visibility allows that transition. All translate variants share getTranslateAnimation, which
 * turns a direction constant and a show or hide flag into offsets relative to the view's own size,
 * a fallback duration and a default interpolator. ExpandCollapseHelper instead uses
 * nineoldandroids ValueAnimators that rewrite the view's layout width or height on every frame.
 */
package com.dramerix.androidwidget.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.dramerix.androidwidget.R;

public class MyAnimationUtils {
	/**
	 * 平缓时间400ms,常用
	 */
	public static final int ALPHA_ANIMATION_DURATION_NORMAL = 400;
	/**
	 * 较慢时间450ms
	 */
	public static final int ALPHA_ANIMATION_DURATION_LONG = 450;
	/**
	 * 较快时间300ms
	 */
	public static final int ALPHA_ANIMATION_DURATION_SHORT = 300;

	/**
	 * 平缓时间400ms,常用
	 */
	public static final int TRANSLATE_ANIMATION_DURATION_NORMAL = 400;
	/**
	 * 较慢时间450ms
	 */
	public static final int TRANSLATE_ANIMATION_DURATION_LONG = 450;
	/**
	 * 较快时间300ms
	 */
	public static final int TRANSLATE_ANIMATION_DURATION_SHORT = 300;
	/**
	 * Direction codes read by the switch in getTranslateAnimation; any other value leaves all four
	 * offsets at 0, so the view does not move and the duration stays as passed, which may be 0.
	 */
	public static final int TRANSLATE_DIRECTION_LEFT = 0;
	public static final int TRANSLATE_DIRECTION_RIGHT = 1;
	public static final int TRANSLATE_DIRECTION_TOP = 2;
	public static final int TRANSLATE_DIRECTION_BOTTOM = 3;

	/**
	 * Fades from fully transparent to opaque over ALPHA_ANIMATION_DURATION_SHORT (300 ms), because
	 * the chained overloads supply that duration when none is given.
	 */
	public static void alphaShowLayout(View layoutView) {
		alphaShowLayout(layoutView, 0, 1.0f);
	}

	public static void alphaShowLayout(View layoutView,
									   AnimationListener listener) {
		alphaShowLayout(layoutView, 0, 1.0f, listener);
	}

	public static void alphaShowLayout(View layoutView, int duration,
									   AnimationListener listener) {
		alphaShowLayout(layoutView, 0, 1.0f, duration, listener);
	}

	public static void alphaShowLayout(View layoutView, float startAlpha,
									   float endAlpha) {
		alphaShowLayout(layoutView, startAlpha, endAlpha,
				ALPHA_ANIMATION_DURATION_SHORT);
	}

	public static void alphaShowLayout(View layoutView, float startAlpha,
									   float endAlpha, AnimationListener listener) {
		alphaShowLayout(layoutView, startAlpha, endAlpha,
				ALPHA_ANIMATION_DURATION_SHORT, listener);
	}

	public static void alphaShowLayout(View layoutView, float startAlpha,
									   float endAlpha, int duration) {
		alphaShowLayout(layoutView, startAlpha, endAlpha, duration, null);
	}

	/**
	 * Only a GONE or INVISIBLE view is animated; an already visible view is left as it is and the
	 * listener is never attached to a running animation. Visibility is switched to VISIBLE before
	 * the fade starts so the fade is seen from its first frame.
	 */
	public static void alphaShowLayout(View layoutView, float startAlpha,
									   float endAlpha, int duration, AnimationListener listener) {
		AlphaAnimation animation = new AlphaAnimation(startAlpha, endAlpha);
		if (listener != null) {
			animation.setAnimationListener(listener);
		}
		animation.setDuration(duration);
		if (layoutView.getVisibility() == View.GONE
				|| layoutView.getVisibility() == View.INVISIBLE) {
			layoutView.setVisibility(View.VISIBLE);
			layoutView.clearAnimation();
			layoutView.startAnimation(animation);
		}
	}

	public static void alphaHideLayout(View layoutView) {
		alphaHideLayout(layoutView, 1.0f, 0);
	}

	public static void alphaHideLayout(View layoutView,
									   AnimationListener listener) {
		alphaHideLayout(layoutView, 1.0f, 0, listener);
	}

	public static void alphaHideLayout(View layoutView, int duration,
									   AnimationListener listener) {
		alphaHideLayout(layoutView, 1.0f, 0, duration, listener);
	}

	/**
	 * 通过修改alpha的值隐藏view
	 *
	 * @param layoutView
	 * @param startAlpha
	 * @param endAlpha
	 */
	public static void alphaHideLayout(View layoutView, float startAlpha,
									   float endAlpha) {
		alphaHideLayout(layoutView, startAlpha, endAlpha,
				ALPHA_ANIMATION_DURATION_SHORT);
	}

	public static void alphaHideLayout(View layoutView, float startAlpha,
									   float endAlpha, AnimationListener listener) {
		alphaHideLayout(layoutView, startAlpha, endAlpha,
				ALPHA_ANIMATION_DURATION_SHORT, listener);
	}

	public static void alphaHideLayout(View layoutView, float startAlpha,
									   float endAlpha, int duration) {
		alphaHideLayout(layoutView, startAlpha, endAlpha, duration, null);
	}

	/**
	 * Only a VISIBLE view is affected. Its visibility is set to GONE before the fade starts, so
	 * the hidden state is in place at once and does not wait for the animation or the listener.
	 */
	public static void alphaHideLayout(View layoutView, float startAlpha,
									   float endAlpha, int duration, AnimationListener listener) {
		AlphaAnimation animation = new AlphaAnimation(startAlpha, endAlpha);
		if (listener != null) {
			animation.setAnimationListener(listener);
		}
		animation.setDuration(duration);
		if (layoutView.getVisibility() == View.VISIBLE) {
			layoutView.setVisibility(View.GONE);
			layoutView.clearAnimation();
			layoutView.startAnimation(animation);
		}
	}

	public static void translateHideLayout(View layoutView, int direction) {
		translateHideLayout(layoutView, direction, null);
	}

	public static void translateHideLayout(View layoutView, int direction,
										   AnimationListener listener) {
		// Passing duration 0 makes getTranslateAnimation pick its per-direction fallback: 300 ms
		// for left or right, 450 ms for top or bottom.
		Animation animation= getTranslateAnimation(false,direction,0,null);
		if (listener != null) {
			animation.setAnimationListener(listener);
		}
		if(layoutView.getVisibility()==View.VISIBLE){
			layoutView.clearAnimation();
			layoutView.startAnimation(animation);
			// Visibility changes right after the animation starts, so the view counts as hidden
			// immediately rather than when the slide ends.
			layoutView.setVisibility(View.GONE);
		}
	}

	public static void translateHideLayout(View layoutView, int direction,
										   int duration) {
		translateHideLayout(layoutView, direction, duration, null, null);
	}

	public static void translateHideLayout(View layoutView, int direction,
										   int duration, Interpolator interpolator) {
		translateHideLayout(layoutView, direction, duration, null, interpolator);
	}

	public static void translateHideLayout(View layoutView, int direction,
										   int duration, AnimationListener listener) {
		translateHideLayout(layoutView, direction, duration, listener, null);
	}

	/**
	 * Full form behind the public four-argument overloads, which pass null for whichever of
	 * listener or interpolator they lack; a null interpolator becomes an AccelerateInterpolator
	 * for a hide.
	 */
	private static void translateHideLayout(View layoutView, int direction,
											int duration, AnimationListener listener, Interpolator interpolator) {
		Animation animation= getTranslateAnimation(false,direction,duration,interpolator);
		if (listener != null) {
			animation.setAnimationListener(listener);
		}
		if(layoutView.getVisibility() == View.VISIBLE){
			layoutView.clearAnimation();
			layoutView.startAnimation(animation);
			layoutView.setVisibility(View.GONE);
		}

	}

	public static void translateShowLayout(View layoutView, int direction) {
		translateShowLayout(layoutView, direction, null);
	}

	public static void translateShowLayout(View layoutView, int direction,
										   AnimationListener listener) {
		Animation animation=getTranslateAnimation(true,direction,0,null);
		if (listener != null) {
			animation.setAnimationListener(listener);
		}
		// Acts only on a hidden view; a view that is already VISIBLE gets no slide and no listener
		// callbacks.
		if (layoutView.getVisibility() == View.GONE || layoutView.getVisibility() == View.INVISIBLE) {
			layoutView.clearAnimation();
			layoutView.startAnimation(animation);
			layoutView.setVisibility(View.VISIBLE);
		}
	}

	public static void translateShowLayout(View layoutView, int direction,
										   int duration) {
		translateShowLayout(layoutView, direction, duration, null, null);
	}

	public static void translateShowLayout(View layoutView, int direction,
										   int duration, AnimationListener listener) {
		translateShowLayout(layoutView, direction, duration, listener, null);
	}

	public static void translateShowLayout(View layoutView, int direction,
										   int duration, Interpolator interpolator) {
		translateShowLayout(layoutView, direction, duration, null,interpolator);
	}

	/**
	 * Full show form; a duration of 0 or less falls back to the per-direction default and a null
	 * interpolator becomes a DecelerateInterpolator.
	 */
	public static void translateShowLayout(View layoutView, int direction,
										   int duration, AnimationListener listener,
										   Interpolator interpolator) {
		Animation animation= getTranslateAnimation(true,direction,duration,interpolator);
		if (listener != null) {
			animation.setAnimationListener(listener);
		}
		if (layoutView.getVisibility() == View.GONE || layoutView.getVisibility() == View.INVISIBLE) {
			layoutView.clearAnimation();
			layoutView.startAnimation(animation);
			layoutView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clearing first cancels any animation still running on the view, so the shake always restarts
	 * from its beginning.
	 */
	public static void shakeViewX(Context context,View view){
		view.clearAnimation();
		view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_shake_x));
	}

	/**
	 * Values are fractions of the view's own size. Example: show from TRANSLATE_DIRECTION_LEFT
	 * with duration 0 gives X from -1.0, a full width to the left, to 0 over 300 ms with
	 * deceleration; hide toward TRANSLATE_DIRECTION_BOTTOM gives Y from 0 to 1.0, a full height
	 * down, over 450 ms with acceleration.
	 */
	private static Animation getTranslateAnimation(boolean visible, int type,
												   int duration, Interpolator interpolator) {
		float fromXValue = 0.0f;
		float toXValue = 0.0f;
		float fromYValue = 0.0f;
		float toYValue = 0.0f;
		// The fallback for a duration of 0 or less applies only inside the four known directions;
		// the default branch keeps the duration unchanged.
		switch (type) {
			case TRANSLATE_DIRECTION_LEFT:
				fromXValue = visible ? -1.0f : 0.0f;
				toXValue = visible ? 0.0f : -1.0f;
				if (duration <= 0) {
					duration = MyAnimationUtils.TRANSLATE_ANIMATION_DURATION_SHORT;
				}
				break;
			case TRANSLATE_DIRECTION_RIGHT:
				fromXValue = visible ? 1.0f : 0.0f;
				toXValue = visible ? 0.0f : 1.0f;
				if (duration <= 0) {
					duration = MyAnimationUtils.TRANSLATE_ANIMATION_DURATION_SHORT;
				}
				break;
			case TRANSLATE_DIRECTION_TOP:
				fromYValue = visible ? -1.0f : 0.0f;
				toYValue = visible ? 0.0f : -1.0f;
				if (duration <= 0) {
					duration = MyAnimationUtils.TRANSLATE_ANIMATION_DURATION_LONG;
				}
				break;
			case TRANSLATE_DIRECTION_BOTTOM:
				fromYValue = visible ? 1.0f : 0.0f;
				toYValue = visible ? 0.0f : 1.0f;
				if (duration <= 0) {
					duration = MyAnimationUtils.TRANSLATE_ANIMATION_DURATION_LONG;
				}
				break;
			default:
				break;
		}
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				fromXValue, Animation.RELATIVE_TO_SELF, toXValue,
				Animation.RELATIVE_TO_SELF, fromYValue,
				Animation.RELATIVE_TO_SELF, toYValue);
		// A caller's interpolator wins; otherwise showing eases out and hiding eases in.
		if (interpolator == null) {
			if (visible) {
				interpolator = new DecelerateInterpolator();
			} else {
				interpolator = new AccelerateInterpolator();
			}
		}
		animation.setInterpolator(interpolator);
		animation.setDuration(duration);
		return animation;
	}

	/**
	 * Expands or collapses a view by animating one layout dimension over a fixed 250 ms, rather
	 * than moving or fading it.
	 */
	public static class ExpandCollapseHelper {
		public static final int SLIDE_HORIZONTAL = 0; // 从左至右宽度展开
		public static final int SLIDE_VERTICAL = 1; // 从上至下高度展开

		/**
		 * 展开动画
		 *
		 * @param mView
		 * @param height
		 * @param width
		 * @param slideType
		 */
		public static void animateExpanding(final View mView,
											final int height, int width, final int slideType) {
			// The view is made visible before the size check, so a target of 0 returns early and
			// leaves the view VISIBLE without any animation. Expansion always starts from size 0,
			// so the view first shrinks to nothing and then grows to the given height or width.
			mView.setVisibility(View.VISIBLE);
			ValueAnimator animator = null;
			if (slideType == SLIDE_VERTICAL) {
				if (height == 0) {
					return;
				}
				animator = createHeightAnimator(mView, 0, height);
			} else {
				if (width == 0) {
					return;
				}
				animator = createWidthAnimator(mView, 0, width);
			}
			animator.addUpdateListener(new AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {

				}
			});
			animator.start();
		}

		/**
		 * 收缩动画
		 *
		 * @param mView
		 * @param height
		 * @param width
		 * @param slideType
		 */
		public static void animateCollapsing(final View mView,
											 final int height, int width, final int slideType) {
			// Shrinks from the given size to 0, and there is no zero check here, unlike expansion.
			// GONE is set only in onAnimationEnd, so the view stays laid out while it shrinks.
			ValueAnimator animator = null;
			if (slideType == SLIDE_VERTICAL) {
				animator = createHeightAnimator(mView, height, 0);
			} else {
				animator = createWidthAnimator(mView, width, 0);
			}
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mView.setVisibility(View.GONE);
				}
			});
			animator.start();
		}

		/**
		 * 高度变化动画
		 *
		 * @param mView
		 * @param startHeight
		 * @param endHeight
		 * @return
		 */
		public static ValueAnimator createHeightAnimator(final View mView,
														 int startHeight, int endHeight) {
			// On each frame the animated int is written into layoutParams.height. Reapplying the
			// params through setLayoutParams is what makes the new height take effect in layout,
			// for example 0, then about 120, then 240 px while animating toward 240.
			final ValueAnimator animator = ValueAnimator.ofInt(startHeight,
					endHeight);
			animator.setDuration(250);
			animator.addUpdateListener(new AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					int value = (Integer) valueAnimator.getAnimatedValue();
					ViewGroup.LayoutParams layoutParams = mView
							.getLayoutParams();
					layoutParams.height = value;
					mView.setLayoutParams(layoutParams);

				}
			});
			return animator;
		}

		/**
		 * 宽度变化动画
		 *
		 * @param mView
		 * @param startWidth
		 * @param endWidth
		 * @return
		 */
		public static ValueAnimator createWidthAnimator(final View mView,
														int startWidth, int endWidth) {
			// Same per-frame approach as createHeightAnimator, but it drives layoutParams.width.
			final ValueAnimator animator = ValueAnimator.ofInt(startWidth,
					endWidth);
			animator.setDuration(250);
			animator.addUpdateListener(new AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					int value = (Integer) valueAnimator.getAnimatedValue();
					ViewGroup.LayoutParams layoutParams = mView
							.getLayoutParams();
					layoutParams.width = value;
					mView.setLayoutParams(layoutParams);
				}
			});
			return animator;
		}

		/**
		 * 透明度变化动画
		 *
		 * @param view
		 * @param startAlpha
		 * @param endAlpha
		 * @return
		 */
		public static ValueAnimator createAlphaAnimator(final View view,
														float startAlpha, float endAlpha) {
			final ValueAnimator alphaAnimator = ValueAnimator.ofFloat(
					startAlpha, endAlpha);
			alphaAnimator.setDuration(250);
			alphaAnimator.addUpdateListener(new AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
				}
			});
			return alphaAnimator;
		}
	}
}
