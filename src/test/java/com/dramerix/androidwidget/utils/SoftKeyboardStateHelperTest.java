/*
 * Drives SoftKeyboardStateHelper, which listens for global layouts on a root view and compares the
 * root's height with the window's visible frame to decide whether the soft keyboard is open. The
 * root overrides getWindowVisibleDisplayFrame so the test sets the visible bottom itself, then
 * fires global-layout callbacks by hand. The listener list and keyboard state are static, so the
 * listener is removed in finally to keep it out of other tests.
 */
package com.dramerix.androidwidget.utils;

import static org.junit.Assert.*;

import android.graphics.Rect;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoftKeyboardStateHelperTest {
    /**
     * Bottom edge of the visible frame read by the overridden method; 1920 equals the root's
     * height, meaning nothing is covered.
     */
    private int visibleBottom = 1920;

    @Test
    public void opensAndClosesFromTheRootsVisibleFrame() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity) {
            @Override
            public void getWindowVisibleDisplayFrame(Rect outRect) {
                outRect.set(0, 0, 1080, visibleBottom);
            }
        };
        // Laying out at 1920 px gives the helper a full root height to subtract the visible bottom
        // from.
        root.layout(0, 0, 1080, 1920);
        // 100 dp in pixels, the covered height the first step probes.
        int threshold = (int) (100 * activity.getResources().getDisplayMetrics().density);
        final List<String> events = new ArrayList<>();
        SoftKeyboardStateHelper.SoftKeyboardStateListener listener = new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                events.add("open " + keyboardHeightInPx);
            }

            @Override
            public void onSoftKeyboardClosed() {
                events.add("close");
            }
        };
        SoftKeyboardStateHelper.addSoftKeyboardStateListener(listener);
        try {
            SoftKeyboardStateHelper.initSoftKeyboardStateHelper(activity, root);
            // A covered height exactly equal to the threshold is not counted as open, so the
            // comparison is strict.
            visibleBottom = 1920 - threshold;
            root.getViewTreeObserver().dispatchOnGlobalLayout();
            assertFalse(SoftKeyboardStateHelper.isSoftKeyboardOpened());

            // A bottom of 1100 covers 1920 - 1100 = 820 px, reported as the keyboard height.
            visibleBottom = 1100;
            root.getViewTreeObserver().dispatchOnGlobalLayout();
            // A second layout with the same frame adds no event, as the final list holds a single
            // open entry.
            root.getViewTreeObserver().dispatchOnGlobalLayout();
            assertTrue(SoftKeyboardStateHelper.isSoftKeyboardOpened());

            visibleBottom = 1920;
            root.getViewTreeObserver().dispatchOnGlobalLayout();
            // Back at full height the keyboard is reported closed, once.
            assertFalse(SoftKeyboardStateHelper.isSoftKeyboardOpened());
        } finally {
            SoftKeyboardStateHelper.removeSoftKeyboardStateListener(listener);
        }
        assertEquals("[open 820, close]", events.toString());
    }
}
