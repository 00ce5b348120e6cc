/*
 * Posts notifications whose taps return as a broadcast, and sends each tap to the screen that
 * shows its message. notify builds a notification whose broadcast PendingIntent carries id, title,
 * message and uri as extras. The receiver, registered with a permission in the constructor,
 * forwards those extras through MyHandler to clickMessage. clickMessage cancels the tapped
 * notification and keeps the extras in the static mBundleUnRead. It then starts SplashActivity
 * when no activity is alive, or calls startNotificationActivity, which opens
 * NotificationShowActivity for an empty uri and WebviewActivity otherwise.
 */
package tech.qualabex.gsdl.consumer.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dramerix.androidwidget.utils.LogEx;
import com.dramerix.androidwidget.utils.MyActivityManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tech.qualabex.gsdl.consumer.R;
import tech.qualabex.gsdl.consumer.model.LocalMessageInfos;
import tech.qualabex.gsdl.consumer.ui.activity.NotificationShowActivity;
import tech.qualabex.gsdl.consumer.ui.activity.SplashActivity;
import tech.qualabex.gsdl.consumer.ui.activity.WebviewActivity;

/**
 * 通知消息管理类
 */
public class MyNotificationManager {

    /**
     * Extra keys written in getNotification and read back in clickMessage and
     * startNotificationActivity; both sides must use the same key.
     */
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
    public static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
    public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
    public static final String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";
    public static final String NOTIFICATION_URI = "NOTIFICATION_URI";

    /**
     * 定义Intent Action
     */
    public final static String IntentFilterAction = MyNotificationManager.class.getName()
            + ".MessageClickBroadcast";
    /**
     * 只有本应用(同签名)才能发送通知点击广播
     */
    public final static String IntentFilterPermission = "tech.qualabex.gsdl.consumer.permission.MESSAGE_CLICK";

    /**
     * Single shared instance, created on the first getInstances call.
     */
    private static MyNotificationManager instances;
    public final static String TAG = MyNotificationManager.class.getSimpleName();
    /**
     * Posted notification IDs kept as strings: notify adds, clearNotification removes one and
     * clearAllNotifications empties the list.
     */
    private List<String> mListDataIds;
    private NotificationManager notificationManager;
    /**
     * 通知消息ID
     */
    private int notificationId = 1234;

    /**
     * 是否播放通知音效
     */
    private boolean isNotificationSoundEnabled = true;
    /**
     * 是否进行通知振动
     */
    private boolean isNotificationVibrateEnabled = true;

    /**
     * Used for resources, receiver registration and starting activities; it is the context passed
     * on the first getInstances call.
     */
    private Context mContext;

    /**
     * Builder
     */
    private Notification.Builder mBuilder = null;

    //点击通知的广播接收器
    private BroadcastReceiver MessageClickBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extras are posted to mMyHandler instead of being handled here, so clickMessage runs
            // from the handler's queue after onReceive returns.
            if (intent.getAction().equals(IntentFilterAction)) {
                LogEx.d(TAG, "手动点击通知");
                LogEx.d(TAG, "onReceive Title=" + intent.getStringExtra(MyNotificationManager.NOTIFICATION_TITLE));
                LogEx.d(TAG, "onReceive Message=" + intent.getStringExtra(MyNotificationManager.NOTIFICATION_MESSAGE));
                LogEx.d(TAG, "onReceive Uri=" + intent.getStringExtra(MyNotificationManager.NOTIFICATION_URI));
                Message msg = new Message();
                msg.what = MSG_CANCEL_NOTIFICATION;
                msg.setData(intent.getExtras());
                mMyHandler.sendMessage(msg);
            }
        }
    };
    private MyHandler mMyHandler;
    /**
     * Public and static so the static startNotificationActivity can read the last tapped
     * notification's extras without an instance.
     */
    public static Bundle mBundleUnRead;//未读取消息数据

    /**
     * Registers the tap receiver at once; instances are created only through getInstances.
     */
    private MyNotificationManager(Context context) {
        mListDataIds = new ArrayList<>();
        this.mMyHandler = new MyHandler(this);
        this.mContext = context;
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        registerReceiver();
    }

    /**
     * The context argument is used only to create the instance, or to fill a null mContext; later
     * calls keep the first one.
     */
    public static MyNotificationManager getInstances(Context context) {
        if (instances == null) {
            instances = new MyNotificationManager(context);
        }
        if (instances.mContext == null) {
            instances.mContext = context;
        }
        return instances;
    }

    /**
     * 创建并显示Notification，标题固定使用应用名称
     *
     * @param title   通知标题（仅用于日志）
     * @param message 通知内容
     * @param uri     点击后打开的地址
     */
    public void notify(String title, String message, String uri) {
        LogEx.d(TAG, "notificationTitle=" + title);
        LogEx.d(TAG, "notificationMessage=" + message);
        LogEx.d(TAG, "notificationUri=" + uri);
        LogEx.d(TAG, "notificationId=" + notificationId);
        // The title argument is replaced by the app name, so the caller's title reaches only the
        // log above.
        title = mContext.getResources().getString(R.string.app_name);
        // The counter is raised before building, so one new value serves as the notification ID,
        // the PendingIntent request code and the NOTIFICATION_ID extra; starting from 1234, the
        // first notification gets 1235.
        notificationId++;
        Notification notification = getNotification(title, message, uri);
        notificationManager.notify(notificationId, notification);
        mListDataIds.add(String.valueOf(notificationId));
    }

    /**
     * 获取Notification
     *
     * @param title   通知标题
     * @param message 通知内容
     * @param uri     点击后打开的地址
     * @return 构建好的Notification
     */
    private Notification getNotification(String title, String message, String uri) {
        Notification notification = null;
        mBuilder = new Notification.Builder(mContext);
        Intent intent = new Intent();
        intent.setAction(IntentFilterAction);
        intent.putExtra(NOTIFICATION_ID, notificationId);
        intent.putExtra(NOTIFICATION_TITLE, title);
        intent.putExtra(NOTIFICATION_MESSAGE, message);
        intent.putExtra(NOTIFICATION_URI, uri);
        intent.putExtra(NOTIFICATION_TYPE, "Message");
        // A distinct request code per notification keeps the PendingIntents apart; with
        // FLAG_UPDATE_CURRENT, a matching one would have its extras replaced.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
                notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.icon_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(
                        mContext.getResources(), R.mipmap.icon_launcher))
                .setTicker(message).setWhen(System.currentTimeMillis())
                .setAutoCancel(true).setContentTitle(title).setContentText(message);

        // The built object is then adjusted directly through its flags and defaults fields.
        notification = mBuilder.getNotification();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;//点击后自动清除
        // defaults is assigned rather than OR-ed, so it starts from lights only; sound and
        // vibration are then added by their two switches, both true at start.
        notification.defaults = Notification.DEFAULT_LIGHTS;

        if (isNotificationSoundEnabled) {
            notification.defaults |= Notification.DEFAULT_SOUND;// 获得系统默认声音
        }
        if (isNotificationVibrateEnabled) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;// 获得系统默认效果
        }
        return notification;
    }

    /**
     * 清除所有notification
     */
    public void clearAllNotifications() {
        if (notificationManager != null) {
            LogEx.d(TAG, "清除所有通知");
            // cancelAll removes every notification this app posted, not only the IDs in the list.
            notificationManager.cancelAll();
            mListDataIds.clear();
        }
    }

    /**
     * 取消Notification
     *
     * @param notificationId 要取消的通知ID
     */
    public void clearNotification(int notificationId) {
        if (notificationManager != null) {
            try {
                notificationManager.cancel(notificationId);
                // The list holds strings, so the ID is converted to remove by value; an int
                // argument would be taken as an index.
                mListDataIds.remove(String.valueOf(notificationId));
                LogEx.d(TAG, "取消通知 id:" + notificationId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 注册广播
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(IntentFilterAction);
        // Registering with IntentFilterPermission limits delivery to senders that hold that
        // permission.
        mContext.registerReceiver(MessageClickBroadcast, filter, IntentFilterPermission, null);
    }

    /**
     * 注销广播
     */
    public void unRegisterReceiver() {
        // Undoes the constructor's registration; unregistering a receiver that is not registered
        // throws from the platform.
        mContext.unregisterReceiver(MessageClickBroadcast);
    }

    private static final int MSG_CANCEL_NOTIFICATION = 0;

    /**
     * Holds the manager through a weak reference so the handler does not keep it alive on its own.
     */
    static class MyHandler extends Handler {
        WeakReference<MyNotificationManager> mWeakReference;

        MyHandler(MyNotificationManager reference) {
            mWeakReference = new WeakReference<MyNotificationManager>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            MyNotificationManager mMyNotificationManager = mWeakReference.get();
            switch (msg.what) {
                case MSG_CANCEL_NOTIFICATION:
                    mMyNotificationManager.clickMessage(msg.getData());
                    break;
            }
        }
    }

    /**
     * 点击通知后触发的行为
     */
    private void clickMessage(Bundle bundle) {
        if (bundle == null) return;
        // A missing ID reads as 0.
        int id = bundle.getInt(NOTIFICATION_ID, 0);
        String title = bundle.getString(NOTIFICATION_TITLE);
        String message = bundle.getString(NOTIFICATION_MESSAGE);
        String uri = bundle.getString(NOTIFICATION_URI);
        // The tapped notification is cancelled and dropped from the list before routing, even when
        // nothing is opened below.
        clearNotification(id);
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(message)) {
            return;
        }
        // Kept for startNotificationActivity, which reads it rather than taking the bundle as an
        // argument.
        mBundleUnRead = bundle;
        // With no live activity, SplashActivity starts in a new task and the message stays in
        // mBundleUnRead; otherwise the target screen opens now.
        if (MyActivityManager.getInstance().getLastActivity() == null) {//没有存活的Activity时，先启动启动页
            Intent intent = new Intent(mContext, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
        } else {
            startNotificationActivity(mContext);
            LogEx.d(TAG, "点击的通知 id:" + id + "，title:" + title + "，message:" + message + "，uri:" + uri);
        }
    }


    /**
     * 跳转至对应的Activity
     *
     */
    public static void startNotificationActivity(Context context) {
        // Nothing opens until clickMessage has stored a bundle; the bundle is not cleared here, so
        // another call opens the same message again.
        if (mBundleUnRead == null) {
            return;
        }
        String uri = mBundleUnRead.getString(NOTIFICATION_URI);
        Activity topActivity = MyActivityManager.getInstance()
                .getLastActivity();
        // Empty uri: the extras go to NotificationShowActivity, and an instance of it already on
        // top is removed first so a new one receives the new bundle.
        if (TextUtils.isEmpty(uri)) {
            if (topActivity != null
                    && topActivity.getClass() == NotificationShowActivity.class) {
                MyActivityManager.getInstance().removeTargetActivity(
                        NotificationShowActivity.class);
            }
            Intent intent = new Intent(context, NotificationShowActivity.class);
            intent.putExtras(mBundleUnRead);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } else {
            if (topActivity != null
                    && topActivity.getClass() == WebviewActivity.class) {
                MyActivityManager.getInstance().removeTargetActivity(
                        WebviewActivity.class);
            }
            // Non-empty uri: the address is wrapped in a LocalMessageInfos under the content extra
            // for WebviewActivity, again removing a WebviewActivity that is already on top.
            LocalMessageInfos messageInfo = new LocalMessageInfos();
            messageInfo.Url = uri;
            Intent intent = new Intent(context, WebviewActivity.class);
            intent.putExtra("content", messageInfo);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

}
