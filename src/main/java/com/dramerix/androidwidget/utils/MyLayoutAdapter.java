/*
 * Copies the display's pixel width, pixel height and density from an Activity's resources into
 * static fields, which hold 0 until init runs and are overwritten by each later call.
 */
package com.dramerix.androidwidget.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕适配：记录当前屏幕的宽高和密度
 */
public class MyLayoutAdapter {
    private static int screenWidth;
    private static int screenHeight;
    private static float density;

    public static void init(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
    }
}
