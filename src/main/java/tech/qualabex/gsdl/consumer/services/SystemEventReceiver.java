/*
 * Broadcast receiver that branches on the raw action strings for connectivity change, boot
 * completed, media mounted and media eject. Connectivity changes log the Wi-Fi and mobile states
 * and then post a NetworkStateEvent on the default EventBus. Boot completion is passed to
 * startNotificationService. Media events are only logged.
 */
package tech.qualabex.gsdl.consumer.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.dramerix.androidwidget.utils.LogEx;

import org.greenrobot.eventbus.EventBus;

import tech.qualabex.gsdl.consumer.event.state.NetworkStateEvent;

/**
 * 系统操作广播：网络变动 sd卡状态 等等
 */
public class SystemEventReceiver extends BroadcastReceiver {
    private static final String TAG = SystemEventReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if(context == null || intent == null){
            return;
        }

        String action = intent.getAction();
        // Compares literal action names; action is read without a null check, so these equals
        // calls assume the intent carries an action.
        if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            LogEx.d(TAG, "CONNECTIVITY_ACTION");
            onNetChanged(context, intent);
        }else if(action.equals("android.intent.action.BOOT_COMPLETED")){
            LogEx.d(TAG, "BOOT_COMPLETED");
            startNotificationService(context);//当开机启动时,启动notificationService
        }else if( action.equals("android.intent.action.MEDIA_MOUNTED")){
            LogEx.d(TAG, "ACTION_MEDIA_MOUNTED");
        }else if( action.equals("android.intent.action.MEDIA_EJECT")){
            LogEx.d(TAG, "ACTION_MEDIA_EJECT");
        }
    }

    /**
     * Queries each network type separately and treats a missing NetworkInfo as not connected,
     * which only affects the log output.
     */
    public void onNetChanged(Context context, Intent intent) {
        //在网络变化的广播中，发送一个消息到view中进行显示
        LogEx.d(TAG, "网络连接状态发送变化");
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        State wifi = wifiInfo != null ? wifiInfo.getState() : null;
        if (State.CONNECTED == wifi) {
            LogEx.d(TAG, "已连接至WIFI网络");
        } else {
            LogEx.d(TAG, "WIFI网络未连接");
        }
        NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        State mobile = mobileInfo != null ? mobileInfo.getState() : null;
        if (State.CONNECTED == mobile) {
            LogEx.d(TAG, "已连接至移动网络");
        } else {
            LogEx.d(TAG, "移动网络未连接");
        }
        // The event is posted whatever the states were and is built with no arguments, so
        // subscribers learn only that connectivity changed.
        EventBus.getDefault().post(new NetworkStateEvent());
    }

    private void startNotificationService(Context context){
    }

}
