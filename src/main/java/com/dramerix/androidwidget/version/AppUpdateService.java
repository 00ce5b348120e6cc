/*
 * Downloads an update APK in the background while showing a progress notification, then launches
 * its installer. onStartCommand reads the URL, version name, directory and file name from the
 * intent AppUpdateHelper sends, registers a receiver for the cancel broadcast, posts the
 * notification and starts FileDownloadHelper. Its callbacks redraw the notification's RemoteViews
 * on progress, call installAPK then stopSelf on success, or show a toast then stopSelf on error.
 * Tapping the notification sends the cancel broadcast, which removes the notification and cancels
 * the download; onDestroy does both as well and unregisters the receiver.
 */
package com.dramerix.androidwidget.version;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.braladex.component.communication.http.Progress;
import com.dramerix.androidwidget.R;
import com.dramerix.androidwidget.file.FileDownloadHelper;
import com.dramerix.androidwidget.utils.LogEx;
import com.dramerix.androidwidget.utils.NotificationUtils;

import java.io.File;
import java.text.MessageFormat;

/**
 * @describe 程序更新
 */
public class AppUpdateService extends Service {
    public static final String TAG = AppUpdateService.class.getSimpleName();
    /**
     * Built from the class name; both the notification's PendingIntent and the receiver's filter
     * use this same action.
     */
    public static final String CancelIntentFilterAction = AppUpdateService.class.getName() + ".MyCancelBroadcast";
    // 下载路径
    public static final String INTENT_DOWNLOAD_DIR_PATH = "dirPath";
    // 下载文件名
    public static final String INTENT_DOWNLOAD_FILE_NAME = "fileName";

    public static final String INTENT_URL = "url";
    public static final String INTENT_NAME = "name";
    public static final String INTENT_CODE = "code";
    public static final String INTENT_CONTENT = "content";
    public NotificationManager mNotificationManager;
    /**
     * The id is fixed, so every notify and cancel call targets the same single notification.
     */
    private int notificationId = 1234;// 通知ID
    private NotificationCompat.Builder mNotification;
    private RemoteViews mRemoteViews;
    private Context mContext;

    private NotificationUtils mNotificationUtils;

    /**
     * Static so that isDownloading() can be called without a service instance; it holds the most
     * recently started download.
     */
    private static FileDownloadHelper mFileDownloadHelper;

    private String strUrl;
    private String strVersionName;
    private String strDirPath;
    private String strFileName;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        cancelDownload();
        if (mNotificationManager != null) {
            mNotificationManager.cancel(notificationId);
        }
        unRegisterReceiver();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mContext = this;
        // A null intent, as when the system restarts the service, goes straight to super without
        // starting a download.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        strUrl = intent.getStringExtra(INTENT_URL);
        strVersionName = intent.getStringExtra(INTENT_NAME);
        strDirPath = intent.getStringExtra(INTENT_DOWNLOAD_DIR_PATH);
        strFileName = intent.getStringExtra(INTENT_DOWNLOAD_FILE_NAME);
        // Order matters: the notification must exist before downFile, because progress callbacks
        // write to mRemoteViews and mNotification.
        registerReceiver();
        initNotification();
        downFile(strUrl);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 初始化通知
     */
    private void initNotification() {
        mNotificationUtils = new NotificationUtils(mContext, true);
        mNotificationManager = mNotificationUtils.getManager();
        // Any leftover notification with the same id is cleared before the new one is posted.
        mNotificationManager.cancel(notificationId);
        mNotification = getNotification();
        mNotificationManager.notify(notificationId, mNotification.build());
    }

    /**
     * 获取NotificationCompat.Builder
     *
     * @return NotificationCompat.Builder
     */
    private NotificationCompat.Builder getNotification() {
        NotificationCompat.Builder notification = mNotificationUtils.getNotification();
        String appName = AppUpdateHelper.getAppName(mContext) + strVersionName;
        Intent intent = new Intent();
        intent.setAction(CancelIntentFilterAction);
        // Tapping the notification body fires the cancel broadcast; request code 0 with
        // FLAG_UPDATE_CURRENT reuses a single PendingIntent across starts.
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification
                .setSmallIcon(R.drawable.icon_launcher)
                .setLargeIcon(AppUpdateHelper.getAppIcon(mContext))
                .setTicker(appName)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setContent(mRemoteViews)
                .setContentIntent(pi)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // The custom view created here is the one updateProgress fills in, and
        // setCustomContentView is what attaches it to the notification.
        mRemoteViews = new RemoteViews(getPackageName(), R.layout.layout_update_notification);
        notification.setCustomContentView(mRemoteViews);
        notification.setAutoCancel(false);
        // A zero-length vibration pattern and a null sound keep the repeated progress updates
        // silent.
        notification.setVibrate(new long[]{0});
        notification.setSound(null);
        return notification;
    }

    // 是否正在下载
    public static boolean isDownloading() {
        // Returns false when no download has been started in this process.
        if (mFileDownloadHelper != null) {
            return mFileDownloadHelper.isDownloading();
        }
        return false;
    }

    /**
     * 下载文件
     *
     * @param url
     */
    private void downFile(String url) {
        LogEx.d(TAG, "开始下载更新文件..");
        LogEx.showToast(mContext,R.string.text_update_is_downloading);
        // Each call creates a new helper and overwrites the static reference, so isDownloading and
        // cancelDownload act on the latest download.
        mFileDownloadHelper = new FileDownloadHelper(mContext, strDirPath, strFileName, new FileDownloadHelper.FileDownloadListener() {
            @Override
            public void success(File file) {
                installApp(file);
            }

            @Override
            public void progress(Progress progress) {
                updateProgress(progress);
            }

            @Override
            public void error() {
                downloadError();
            }
        });
        mFileDownloadHelper.downloadFile(url);
    }

    /**
     * 安装apk
     */
    public void installApp(File file) {
        LogEx.d(TAG, "开始安装");
        AppUpdateHelper.installAPK(file, mContext);
        // The service stops after the install request whether or not installAPK returned true;
        // onDestroy then removes the notification.
        stopSelf();
    }

    /**
     * 更新下载进度
     */
    public void updateProgress(Progress progress) {
        // Icon and title are set again on every tick. percentage() drives both the text and a bar
        // with a max of 100, so 42 fills 42 of 100. speed() is turned into a String first, so
        // MessageFormat prints it without number grouping; 1234 stays "1234" instead of becoming
        // "1,234".
        mRemoteViews.setImageViewBitmap(R.id.update_notification_iv_logo, AppUpdateHelper.getAppIcon(mContext));
        mRemoteViews.setTextViewText(R.id.update_notification_tv_title, AppUpdateHelper.getAppName(mContext) + strVersionName);
        mRemoteViews.setTextViewText(R.id.update_notification_tv_progress, MessageFormat.format(getResources().getString(R.string.format_update_download_percent),progress.percentage()));
        mRemoteViews.setTextViewText(R.id.update_notification_tv_speed, MessageFormat.format(getResources().getString(R.string.format_update_download_speed),progress.speed()+""));
        mRemoteViews.setProgressBar(R.id.update_notification_pb_download, 100, progress.percentage(), false); // 更新进度条
        mNotification.setCustomContentView(mRemoteViews); // 重新设置布局
        // Notifying again with the same id updates the existing notification in place.
        mNotificationManager.notify(notificationId, mNotification.build());
    }

    /**
     * 下载发生异常,提示一下
     */
    public void downloadError() {
        LogEx.d(TAG, "下载发生异常");
        LogEx.showToast(mContext,R.string.text_update_download_error);
        // Stopping after an error leads to onDestroy, which also unregisters the receiver.
        stopSelf();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CancelIntentFilterAction);
        registerReceiver(MyCancelBroadcast, intentFilter);
    }

    private void unRegisterReceiver() {
        try {
            LogEx.d(TAG, "注销下载进度广播接收器");
            // Kept in a try block because unregistering a receiver that was never registered, as
            // after a null start intent, throws IllegalArgumentException.
            unregisterReceiver(MyCancelBroadcast);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 接受通知栏的通知点击
    public BroadcastReceiver MyCancelBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(CancelIntentFilterAction)) {
                LogEx.d(TAG, "手动点击取消下载");
                LogEx.showToast(mContext,R.string.text_update_download_cancel);
                // The notification and the download are cancelled here, but the service itself is
                // not stopped.
                mNotificationManager.cancel(notificationId);
                cancelDownload();
            }
        }
    };

    /**
     * Does nothing before any download has been created, as in onDestroy after a null start
     * intent.
     */
    private void cancelDownload() {
        if (mFileDownloadHelper != null) {
            mFileDownloadHelper.cancelDownload();
        }
    }

}
