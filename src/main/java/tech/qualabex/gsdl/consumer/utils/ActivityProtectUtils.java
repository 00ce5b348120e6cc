/*
 * Tags an activity's window decor view with the activity's fully qualified class name, which can
 * be read back later.
 */
package tech.qualabex.gsdl.consumer.utils;

import android.app.Activity;

/**
 * 界面防劫持：给本应用的界面打上标记
 */
public class ActivityProtectUtils {

    public static void setActivityTag(Activity activity) {
        activity.getWindow().getDecorView().setTag(activity.getClass().getName());
    }
}
