/*
 * Checks the app's broadcast receivers through Robolectric's application. The test instance
 * subscribes itself to the default EventBus and collects NetworkStateEvents in events, so a
 * broadcast's effect shows up once the main looper runs. The second test opens WebviewActivity to
 * get HomeKeyReceiver registered, sends system-dialog and screen-off broadcasts, checks the static
 * fields the receiver sets, and then confirms the receiver is removed when the screen is
 * destroyed.
 */
package tech.qualabex.gsdl.consumer.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import tech.qualabex.gsdl.consumer.event.state.NetworkStateEvent;
import tech.qualabex.gsdl.consumer.model.LocalMessageInfos;
import tech.qualabex.gsdl.consumer.ui.activity.WebviewActivity;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /**
     * Filled by onEvent on the main looper. It is read only after the looper has been idled.
     */
    public final List<NetworkStateEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(NetworkStateEvent event) {
        events.add(event);
    }

    @Test
    public void connectivityChangeReachesManifestReceiverAndPostsEvent() {
        Application app = RuntimeEnvironment.getApplication();
        // Registered only for this test and removed in finally, so a failed assertion cannot leave
        // this instance subscribed to the shared default bus.
        EventBus.getDefault().register(this);
        try {
            // The test registers no receiver itself. Delivery is only queued until the main looper
            // is idled below.
            app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, events.size());
            // other system events reach it too but post nothing
            app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, events.size());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void homeKeyReceiverLivesWithTheScreen() {
        LocalMessageInfos content = new LocalMessageInfos();
        content.Url = "about:blank";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("content", content);
        // setup takes the screen through create, start and resume, and by then HomeKeyReceiver
        // must be registered on the application.
        ActivityController<WebviewActivity> controller = Robolectric.buildActivity(WebviewActivity.class, intent).setup();
        assertTrue(homeKeyReceiverRegistered());

        Application app = RuntimeEnvironment.getApplication();
        // These static fields survive between tests. They are reset first so the assertions show
        // that this broadcast is what set them.
        HomeKeyReceiver.isPressedHomeKey = false;
        HomeKeyReceiver.lastStopTime = 0;
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HomeKeyReceiver.isPressedHomeKey);
        assertTrue(System.currentTimeMillis() - HomeKeyReceiver.lastStopTime < 5000);
        // Whether the gesture shows depends on how long ago the stop happened, and a stop a moment
        // ago is too recent.
        assertFalse("a stop just now shows no gesture", HomeKeyReceiver.isNeedShowGesture());
        // These two broadcasts are only sent for the receiver to handle. Nothing is asserted about
        // their effect.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        // Destroying the screen must unregister the receiver, otherwise it would stay on the
        // application.
        controller.pause().stop().destroy();
        assertFalse(homeKeyReceiverRegistered());
    }

    private static boolean homeKeyReceiverRegistered() {
        // Walks every receiver registered on the shadow application and matches by type, so any
        // HomeKeyReceiver instance counts.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            if (receiver instanceof HomeKeyReceiver) return true;
        }
        return false;
    }
}
