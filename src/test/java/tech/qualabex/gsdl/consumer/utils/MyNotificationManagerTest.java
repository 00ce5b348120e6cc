/*
 * Checks where a tap on a notification posted by MyNotificationManager leads, depending on which
 * screens are alive. notifyAndTap posts one notification, checks its text and its fixed title,
 * fires its content intent and returns the activity the tap started. It also expects the tapped
 * notification to be gone, so every call starts from an empty list. The single test walks its
 * cases in order. While a screen lives, a message without a link opens NotificationShowActivity
 * and a link opens WebviewActivity with that Url. With no screen alive, the tap opens
 * SplashActivity and the message is held until a MainActivity comes up and shows it; confirming it
 * clears MyNotificationManager.mBundleUnRead.
 */
package tech.qualabex.gsdl.consumer.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.dramerix.androidwidget.utils.MyActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import tech.qualabex.gsdl.consumer.model.LocalMessageInfos;
import tech.qualabex.gsdl.consumer.ui.activity.MainActivity;
import tech.qualabex.gsdl.consumer.ui.activity.NotificationShowActivity;
import tech.qualabex.gsdl.consumer.ui.activity.SplashActivity;
import tech.qualabex.gsdl.consumer.ui.activity.WebviewActivity;

@RunWith(RobolectricTestRunner.class)
public class MyNotificationManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's shadow of this manager records every posted notification, which is what
     * getAllNotifications reads back.
     */
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);

    /** Posts a notification, checks it and taps it; returns the screen the tap starts. */
    private Intent notifyAndTap(MyNotificationManager manager, String message, String uri) throws Exception {
        // The title passed here is not what the test expects to see: the posted notification's
        // title is checked against a fixed text instead.
        manager.notify("标题", message, uri);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        Notification notification = all.get(0);
        assertEquals(message, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("掌上商城", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // send() fires the PendingIntent as a tap would, and idling the main looper runs whatever
        // that tap posted before the checks.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the tapped notification is cleared", 0, shadowOf(nm).getAllNotifications().size());
        // getNextStartedActivity removes the intent it returns from Robolectric's queue, so each
        // later call sees only newer starts, or null.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tapOpensMessageOrPageOrSplashWhenNoScreenLives() throws Exception {
        // Clearing the static singleton makes getInstances build a manager for this test's
        // application, not one held from an earlier test.
        ReflectionHelpers.setStaticField(MyNotificationManager.class, "instances", null);
        MyActivityManager.getInstance().finishAllActivity();
        MyNotificationManager manager = MyNotificationManager.getInstances(app);
        LocalMessageInfos content = new LocalMessageInfos();
        content.Url = "about:blank";
        // This screen stays alive through the first two taps, so they open the message or page
        // directly, without going through the splash.
        ActivityController<WebviewActivity> screen = Robolectric.buildActivity(WebviewActivity.class,
                new Intent(app, WebviewActivity.class).putExtra("content", content)).setup();

        Intent started = notifyAndTap(manager, "您的订单已发货", null);
        assertEquals(NotificationShowActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("您的订单已发货", started.getStringExtra(MyNotificationManager.NOTIFICATION_MESSAGE));

        started = notifyAndTap(manager, "新活动", "http://127.0.0.1:9/a.html");
        assertEquals(WebviewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/a.html", ((LocalMessageInfos) started.getSerializableExtra("content")).Url);
        // once the page is closed, a new main screen opens no page
        Robolectric.buildActivity(WebviewActivity.class, started).setup().pause().stop().destroy();
        // A MainActivity opened after the page was closed starts nothing, which proves the tapped
        // link is not held for a later main screen.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // Destroying the last live screen leaves none alive, which is what sends the next tap to
        // SplashActivity.
        screen.pause().stop().destroy();
        started = notifyAndTap(manager, "新消息", null);
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        // once the main screen is up it shows the message
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The held message comes out of the main screen's own start, not out of the tap.
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationShowActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("新消息", started.getStringExtra(MyNotificationManager.NOTIFICATION_MESSAGE));

        ActivityController<NotificationShowActivity> shown = Robolectric.buildActivity(NotificationShowActivity.class, started).setup();
        shown.get().findViewById(tech.qualabex.gsdl.consumer.R.id.dialog_notification_tv_confirm).performClick();
        assertEquals(true, shown.get().isFinishing());
        shown.destroy();
        // After confirmation, the held message bundle is expected to be null, so a later main
        // screen has nothing to show again.
        assertEquals(null, MyNotificationManager.mBundleUnRead);
        main.pause().stop().destroy();
        // Releases the manager's receiver, since the next test clears the singleton and builds a
        // new manager.
        manager.unRegisterReceiver();
    }
}
