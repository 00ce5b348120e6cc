/*
 * Verifies that MainActivity loads the Cordova web app, registers PaySDKPlugin and WolfPlugin, and
 * is tracked by MyActivityManager while it is alive. setUp builds the screen fully and tearDown
 * takes it down, so a test that destroys the screen itself must build a fresh one to keep
 * tearDown's calls valid.
 */
package tech.qualabex.gsdl.consumer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.braladex.plugin.PaySDKPlugin;
import com.dramerix.androidwidget.utils.MyActivityManager;
import com.dramerix.plugin.WolfPlugin;

import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void hostsTheWebAppWithBothPluginsAndIsTracked() {
        MainActivity main = controller.get();
        // appView is a private field, reached through reflection.
        CordovaWebView appView = ReflectionHelpers.getField(main, "appView");
        assertEquals("https://localhost/index.html", shadowOf((WebView) appView.getView()).getLastLoadedUrl());
        assertTrue(appView.getPluginManager().getPlugin("PaySDKPlugin") instanceof PaySDKPlugin);
        assertTrue(appView.getPluginManager().getPlugin("WolfPlugin") instanceof WolfPlugin);
        // The activity created most recently is the last one in the manager's stack.
        assertSame(main, MyActivityManager.getInstance().getLastActivity());

        controller.pause().stop().destroy();
        assertFalse(MyActivityManager.getInstance().getActivityStack().contains(main));
        // Rebuilt because tearDown pauses, stops and destroys controller again, and that needs a
        // live activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }
}
