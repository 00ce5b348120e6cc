/*
 * Wraps a Context to post notifications through one channel whose ID is CHANNEL_ID. On Android O
 * and later the constructor registers that channel, with importance, vibration and sound chosen by
 * noSound, and every builder is created against it; older versions get a builder set to default
 * priority instead. Plain notifications are posted with ID 1 or an ID the caller gives, and
 * progress notifications with ID 0, so repeated calls replace the same entry. getManager lazily
 * fetches the system NotificationManager and caches it.
 */
package com.dramerix.androidwidget.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.dramerix.androidwidget.R;
import com.dramerix.androidwidget.version.AppUpdateHelper;

public class NotificationUtils extends ContextWrapper {

    /**
     * The same ID both registers the channel and addresses the builders, so every notification
     * posted here lands in that channel.
     */
    public static final String CHANNEL_ID="Default";
    private static final String CHANNEL_NAME="Default Channel";
    private static final String CHANNEL_DESCRIPTION="this is default channel!";
    private NotificationManager mManager;

    public NotificationUtils(Context base) {
        super(base);
        // Notification channels exist only from API 26; on older versions this step is skipped and
        // the builders set a priority instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            createNotificationChannel(false);
        }
    }

    public NotificationUtils(Context base,boolean noSound) {
        super(base);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            createNotificationChannel(noSound);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel(boolean noSound) {
        // noSound chooses IMPORTANCE_LOW, otherwise IMPORTANCE_DEFAULT, and the branches below
        // also switch vibration and sound off or on.
        NotificationChannel channel=new NotificationChannel(CHANNEL_ID,CHANNEL_NAME,noSound?NotificationManager.IMPORTANCE_LOW:NotificationManager.IMPORTANCE_DEFAULT);
        channel.canBypassDnd();//可否绕过，请勿打扰模式
        channel.enableLights(true); //可否点亮闪光灯
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);//锁屏不显示通知
        channel.setLightColor(Color.RED); //通知指示灯点亮的颜色
        channel.getGroup();//获取通知渠道组
        if(noSound){
            channel.enableVibration(false);//可否震动
            channel.setVibrationPattern(new long[]{0});//不震动
            channel.setSound(null,null);//设置提示音
        }else{
            channel.enableVibration(true);
            // Android reads this pattern as alternating off and on times in milliseconds: wait
            // 100, vibrate 100, then wait 200.
            channel.setVibrationPattern(new long[]{100,100,200});
            channel.setBypassDnd(true);//设置可绕过勿扰模式
            channel.getAudioAttributes();//获取通知的提示音属性
            channel.canShowBadge(); //可否显示角标
        }
        channel.shouldShowLights();


        getManager().createNotificationChannel(channel);
    }
    /**
     * Caches the manager on first use so later calls skip the system service lookup.
     */
    public NotificationManager getManager(){
        if(mManager==null){
            mManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        }
        return mManager;
    }
    public void sendNotification(String title,String content){
        NotificationCompat.Builder builder=getNotification(title,content);
        // Uses the fixed ID 1, so each call replaces the notification posted by the previous call.
        getManager().notify(1,builder.build());
    }
    public NotificationCompat.Builder getNotification(String title,String content){
        NotificationCompat.Builder builder=getNotification();

        builder.setContentTitle(title);
        builder.setContentText(content);
        //设置小图标
        builder.setSmallIcon(R.drawable.icon_launcher);
        //设置大图标
        builder.setLargeIcon(AppUpdateHelper.getAppIcon(this));
        // 设置点击通知后自动删除通知
        builder.setAutoCancel(true);
        return builder;
    }
    /**
     * Sets only the channel or, below O, the priority. Title, text and icons are left to callers
     * such as getNotification(String, String).
     */
    public NotificationCompat.Builder getNotification(){
        NotificationCompat.Builder builder = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        }else{
            builder = new NotificationCompat.Builder(getApplicationContext());
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }

        return builder;
    }

    public void sendNotification(int id,String title,String content)
    {
        NotificationCompat.Builder builder=getNotification(title,content);

        getManager().notify(id,  builder.build());
    }

    public void sendNotificationProgress(String title,String content,int progress,PendingIntent intent)
    {
        NotificationCompat.Builder builder=getNotificationProgress(title,  content,  progress,  intent);

        // Uses the fixed ID 0, so repeated calls update one progress notification in place instead
        // of stacking new ones.
        getManager().notify(0,  builder.build());
    }

    private NotificationCompat.Builder getNotificationProgress(String title,String content,int progress,PendingIntent intent)
    {
        NotificationCompat.Builder builder = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        }else{
            builder = new NotificationCompat.Builder(getApplicationContext());
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }

        builder.setContentTitle(title);
        builder.setContentText(content);
        //设置小图标
        builder.setSmallIcon(R.drawable.icon_launcher);
        //设置大图标
        builder.setLargeIcon(AppUpdateHelper.getAppIcon(this));
        // A progress of 1 to 99 shows a determinate bar out of 100, for example 45 shows the bar
        // at 45/100. A value of 0, 100 or out of range removes the bar and replaces the content
        // text with the completion message.
        if(progress>0&&progress<100)
        {
            //更新进度
            builder.setProgress(100,progress,false);
        } else {
            //移除进度
            builder.setProgress(0, 0, false);
            builder.setContentText("下载完成");
        }
        // 设置点击通知后自动删除通知
        builder.setAutoCancel(true);
        // Stamps the time of each update, and the intent sets what tapping the notification opens.
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(intent);

        return builder;
    }
}
