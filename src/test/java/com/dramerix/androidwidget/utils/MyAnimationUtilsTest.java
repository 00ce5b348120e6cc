/*
 * Drives both MyAnimationUtils classes on a plain View inside a FrameLayout. Show, hide and shake
 * helpers set the final visibility at once and attach a view Animation, so the checks read
 * getVisibility() and getAnimation() without running frames; the expand and collapse helpers
 * animate the layout height over time, so those tests advance the main looper before reading the
 * result.
 */
package com.dramerix.androidwidget.utils;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The widget library's MyAnimationUtils and the app's own copy. */
@RunWith(RobolectricTestRunner.class)
public class MyAnimationUtilsTest {
    private Context context;
    private View view;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        view = new View(context);
        // Fixed 200 x 100 layout params give the view a LayoutParams whose height the expand and
        // collapse helpers rewrite.
        parent.addView(view, new FrameLayout.LayoutParams(200, 100));
    }

    @Test
    public void widgetShowHideAndShake() {
        // Starting from GONE gives alphaShowLayout something to show.
        view.setVisibility(View.GONE);
        MyAnimationUtils.alphaShowLayout(view);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(MyAnimationUtils.ALPHA_ANIMATION_DURATION_SHORT, view.getAnimation().getDuration());

        // showing a visible view does nothing
        view.clearAnimation();
        MyAnimationUtils.alphaShowLayout(view);
        assertNull(view.getAnimation());

        MyAnimationUtils.translateHideLayout(view, MyAnimationUtils.TRANSLATE_DIRECTION_TOP);
        assertEquals(View.GONE, view.getVisibility());
        Animation hide = view.getAnimation();
        assertTrue(hide instanceof TranslateAnimation);
        // The top-direction hide uses a translation with an accelerating interpolator and the long
        // duration constant.
        assertTrue(hide.getInterpolator() instanceof AccelerateInterpolator);
        assertEquals(MyAnimationUtils.TRANSLATE_ANIMATION_DURATION_LONG, hide.getDuration());

        MyAnimationUtils.shakeViewX(context, view);
        // Shaking replaces any earlier animation with one lasting 500 ms.
        assertEquals(500, view.getAnimation().getDuration());
    }

    @Test
    public void widgetCollapseEndsGoneAtZeroHeight() {
        // Collapses from 100 px down to 0 along the vertical axis.
        MyAnimationUtils.ExpandCollapseHelper.animateCollapsing(view, 100, 0,
                MyAnimationUtils.ExpandCollapseHelper.SLIDE_VERTICAL);
        // 400 ms of looper time is enough for the collapse to finish, leaving height 0 and the
        // view GONE.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(0, view.getLayoutParams().height);
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void appAnimations() {
        // The other copy's hide also sets GONE at once and attaches an AlphaAnimation.
        tech.qualabex.gsdl.consumer.utils.MyAnimationUtils.alphaHideLayout(view);
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(view.getAnimation() instanceof AlphaAnimation);

        tech.qualabex.gsdl.consumer.utils.MyAnimationUtils.shakeViewX(context, view);
        assertEquals(500, view.getAnimation().getDuration());

        tech.qualabex.gsdl.consumer.utils.MyAnimationUtils.ExpandCollapseHelper.animateExpanding(view, 120, 0,
                tech.qualabex.gsdl.consumer.utils.MyAnimationUtils.ExpandCollapseHelper.SLIDE_VERTICAL);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // Expansion ends at the target height passed in, 120 px.
        assertEquals(120, view.getLayoutParams().height);
    }
}
