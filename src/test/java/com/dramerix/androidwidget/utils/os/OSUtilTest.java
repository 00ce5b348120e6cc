/*
 * On the platform's stock system OSUtil detects neither vendor variant and falls back to the
 * standard light-status-bar flag on the window's decor view, which the test sets and then clears;
 * a null window is turned down with false.
 */
package com.dramerix.androidwidget.utils.os;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OSUtilTest {

    @Test
    public void lightStatusBarOnAPlainRom() {
        Window window = Robolectric.buildActivity(Activity.class).setup().get().getWindow();
        // no MIUI or Flyme properties on this system
        assertFalse(OSUtil.isMIUI());
        assertFalse(OSUtil.isFlyme());

        assertTrue(OSUtil.setStatusBarLightMode(window, true));
        int flags = window.getDecorView().getSystemUiVisibility();
        // Masking keeps only the light-status-bar bit, since other system UI flags may also be
        // set.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        assertTrue(OSUtil.setStatusBarLightMode(window, false));
        // Turning light mode off clears just that bit and still reports success.
        assertEquals(0, window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        assertFalse(OSUtil.setSystemStatusBarLightMode(null, true));
    }
}
