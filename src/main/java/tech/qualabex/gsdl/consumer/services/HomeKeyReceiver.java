/*
 * Broadcast receiver that records when the app is likely being left, on a home press, a long press
 * that opens recent apps while the app is in the background, or screen off. Each of these sets
 * isPressedHomeKey and stamps lastStopTime. isNeedShowGesture then compares that stamp with the
 * current time.
 */
package tech.qualabex.gsdl.consumer.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dramerix.androidwidget.utils.Global;
import com.dramerix.androidwidget.utils.LogEx;
import com.dramerix.androidwidget.utils.MyActivityManager;

/**
 * 监听home键 长按home键
 */
public class HomeKeyReceiver extends BroadcastReceiver {
    private static final String TAG = HomeKeyReceiver.class.getSimpleName();
    /**
     * Extra key and values that the system dialog close broadcast uses to report why dialogs
     * closed.
     */
    private String SYSTEM_REASON = "reason";
    private String SYSTEM_HOME_KEY = "homekey";
    private String SYSTEM_HOME_KEY_LONG = "recentapps";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(context == null || intent == null){
            return;
        }

        String action = intent.getAction();
        if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
            String reason = intent.getStringExtra(SYSTEM_REASON);
            if(TextUtils.equals(reason, SYSTEM_HOME_KEY)){
                LogEx.d(TAG, "按了home键");
                setPressedHomeKey();
            }else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                //表示长按home键,显示最近使用的程序列表
                LogEx.d(TAG, "长按了home键");
                if(MyActivityManager.getInstance().getActivityStack() == null){
                    return;
                }
                // A long press only counts when the app is not in the foreground; otherwise it is
                // just logged.
                if(!Global.isForeground(context)){
                    LogEx.d(TAG, "长按了home键 当前应用不在前台");
                    setPressedHomeKey();
                }
            }
        }else if(Intent.ACTION_SCREEN_ON.equals(action)){
            LogEx.d(TAG, "开屏");
        }else if(Intent.ACTION_SCREEN_OFF.equals(action)){
            LogEx.d(TAG, "锁屏");
            // Screen off is recorded the same way as a home press.
            setPressedHomeKey();

        }else if(Intent.ACTION_USER_PRESENT.equals(action)){

        }
    }
    /**
     * Marks the press and stamps the time used by isNeedShowGesture.
     */
    private void setPressedHomeKey(){
        isPressedHomeKey = true;
        lastStopTime = System.currentTimeMillis();
    }

    private static final long MIN_NEED_SHOW_GESTURE_MS = 10 * 1000;//小于该值后不再显示手势。
    /**
     * True when at least 10 seconds have passed since the last recorded stop. Example: a stop at t
     * followed by a check at t plus 4000 gives false; at t plus 12000 it gives true. With
     * lastStopTime still 0, it is true.
     */
    public static boolean isNeedShowGesture(){
        return System.currentTimeMillis() - lastStopTime >= MIN_NEED_SHOW_GESTURE_MS;
    }
    /**
     * Only set to true in this class.
     */
    public static boolean isPressedHomeKey = false;//是否按了home键。（手势监听）
    public static long lastStopTime = 0;
}
