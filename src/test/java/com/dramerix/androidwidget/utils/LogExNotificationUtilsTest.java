/*
 * Covers two helpers through Robolectric shadows: LogEx's toast, which keeps one cached Toast with
 * its own layout and only swaps its text, and NotificationUtils, which registers a quiet
 * notification channel and posts plain and progress notifications. The toast test resets the
 * static cached toast first, so the first-call path runs no matter which test ran before.
 */
package com.dramerix.androidwidget.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.dramerix.androidwidget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LogExNotificationUtilsTest {

    @Test
    public void toastShowsTheTextInItsOwnLayout() {
        Application app = RuntimeEnvironment.getApplication();
        // the first toast, from a screen, keeps the application and not the screen
        ReflectionHelpers.setStaticField(LogEx.class, "mToast", null);
        LogEx.showToast(Robolectric.buildActivity(Activity.class).setup().get(), R.string.confirm);
        Toast toast = ShadowToast.getLatestToast();
        TextView text = toast.getView().findViewById(R.id.toast_text);
        // R.string.confirm resolves to this text in the default resources.
        assertEquals("确定", text.getText().toString());
        assertSame(app, text.getContext());
        int height = app.getResources().getDisplayMetrics().heightPixels;
        float density = app.getResources().getDisplayMetrics().density;
        // The offset is half the screen height minus 120 dp in pixels; with a height of 800 px at
        // density 2.0 that is 400 - 240 = 160.
        assertEquals(height / 2 - (int) (120 * density), toast.getYOffset());

        LogEx.showToast(app, "下载完成");
        // The second call reuses the cached Toast and rewrites the same TextView, so the reference
        // read earlier now shows the new text.
        assertSame(toast, ShadowToast.getLatestToast());
        assertEquals("下载完成", text.getText().toString());
    }

    @Test
    public void channelAndNotifications() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationUtils utils = new NotificationUtils(app, true);
        // The channel can be read straight after construction, so the constructor is what
        // registers it.
        NotificationChannel channel = utils.getManager().getNotificationChannel(NotificationUtils.CHANNEL_ID);
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        // Importance is low and no sound is set, so these notifications post silently.
        assertNull(channel.getSound());

        utils.sendNotification(5, "新消息", "您有一笔订单");
        // The id passed to sendNotification is the id the manager stores the notification under.
        Notification message = shadowOf(utils.getManager()).getNotification(5);
        assertEquals("新消息", message.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.icon_launcher, message.getSmallIcon().getResId());

        PendingIntent intent = PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        utils.sendNotificationProgress("更新", "下载中", 45, intent);
        // Progress notifications are always posted under id 0, so each call replaces the previous
        // one rather than adding another.
        Notification progress = shadowOf(utils.getManager()).getNotification(0);
        assertEquals(45, progress.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals("下载中", progress.extras.getString(Notification.EXTRA_TEXT));
        utils.sendNotificationProgress("更新", "下载中", 100, intent);
        progress = shadowOf(utils.getManager()).getNotification(0);
        // At 100 the progress bar is dropped (maximum 0) and the given text is replaced by a fixed
        // finished text.
        assertEquals(0, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals("下载完成", progress.extras.getString(Notification.EXTRA_TEXT));
    }
}
