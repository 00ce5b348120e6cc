/*
 * Static helpers for Android log output and for one reused on-screen message. init sets a shared
 * tag and a debug switch. i, d, w and e all go through printLog, which drops output when the
 * switch is off and splits long text into pieces of at most LOG_MAX_LENGTH characters. showToast
 * works on a Toast and TextView kept in static fields, built on the first call and reused
 * afterwards, and places it by a vertical offset worked out from the screen size.
 */
package com.dramerix.androidwidget.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dramerix.androidwidget.R;

/**
 * 打印日志工具类
 *
 */
public class LogEx {
    /**
     * Every log line is written under this tag; the tag passed to i, d, w or e only appears in
     * square brackets inside the text.
     */
    private static String LOG_TAG = "";
    private static int LOG_MAX_LENGTH = 1000;
    /**
     * Starts as true, so logging is on before init runs.
     */
    private static boolean isDebug = true;

    public static void init(String LOG_TAG, boolean isDebug) {
        LogEx.LOG_TAG = LOG_TAG;
        LogEx.isDebug = isDebug;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static void i(String LOG_TAG, String msg) {
        printLog(Type.TYPE_I, LOG_TAG, msg);
    }

    public static void d(String LOG_TAG, String msg) {
        printLog(Type.TYPE_D, LOG_TAG, msg);
    }

    public static void w(String LOG_TAG, String msg) {
        printLog(Type.TYPE_W, LOG_TAG, msg);
    }

    public static void e(String LOG_TAG, String msg) {
        printLog(Type.TYPE_E, LOG_TAG, msg);
    }

    /**
     * 打印日志
     *
     * @param type    日志类型:i,d,w,e
     * @param TAG     日志TAG
     * @param message 需要打印的内容
     */
    private static void printLog(Type type, String TAG, String message) {
        if (!isDebug) {
            return;
        }
        if (message == null) {
            return;
        }
        // Runs length / 1000 + 1 times. A 2500-character message gives pieces 0–1000, 1000–2000
        // and 2000–2500. A message of exactly 2000 characters, or an empty one, ends with a piece
        // holding only the bracketed tag.
        for (int i = 0; i <= message.length() / LOG_MAX_LENGTH; i++) {
            int start = i * LOG_MAX_LENGTH;
            int end = (i + 1) * LOG_MAX_LENGTH;
            if (end > message.length()) {
                end = message.length();
            }
            // LOG_TAG in the calls below is the static field, since this method's parameter is
            // named TAG.
            String sub = "[" + TAG + "] " + message.substring(start, end);
            switch (type) {
                case TYPE_E:
                    Log.e(LOG_TAG, sub);
                    break;
                case TYPE_D:
                    Log.d(LOG_TAG, sub);
                    break;
                case TYPE_I:
                    Log.i(LOG_TAG, sub);
                    break;
                case TYPE_W:
                    Log.w(LOG_TAG, sub);
                    break;
            }
        }
    }

    private enum Type {
        TYPE_I, TYPE_D, TYPE_W, TYPE_E
    }

    // 自定义Toast
    private static Toast mToast;
    private static TextView mTvToast;
    private static int yOffset;

    public static void showToast(Context context, int resource) {
        // Resolves the string resource through the given context, then follows the string path.
        showToast(context, context.getText(resource).toString());
    }

    public static void showToast(Context context, String content) {
        DisplayMetrics dm = getDisplayMetrics(context);
        int heightPixels = dm.heightPixels;
        int widthPixels = dm.widthPixels;
        // Offset from the center toward the bottom. A 1080 by 1920 portrait screen at density 3
        // gives 960 - 360 = 600 pixels. The same screen in landscape, 1920 by 1080, takes the 80
        // dp rule and gives 540 - 240 = 300.
        yOffset = heightPixels / 2 - (int) (80 * dm.density);
        if (heightPixels > widthPixels) {
            yOffset = heightPixels / 2 - (int) (120 * dm.density);
        }
        // One Toast and its TextView are made on the first call and kept, with the application
        // context, so no screen is held. Later calls only change the text and position, then show
        // it again.
        if (mToast == null) {
            //初始化自定义View
            View toastView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.toast_layout, null);
            // 初始化文字区域TextView
            mTvToast = toastView.findViewById(R.id.toast_text);
            mTvToast.setText(content);
            mToast = new Toast(context.getApplicationContext());
            //与自定义的View相关联
            mToast.setDuration(1500);
            mToast.setView(toastView);
            mToast.setGravity(Gravity.CENTER, 0, yOffset);
            //显示Toast
            mToast.show();
        } else {
            //否则直接更改文本
            mTvToast.setText(content);
            mToast.setDuration(1500);
            mToast.setGravity(Gravity.CENTER, 0, yOffset);
            //并显示Toast
            mToast.show();
        }
    }

    /**
     * 获取当前上下文的屏幕尺寸
     */
    private static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Reads the metrics of the default display from the window service of the given context.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }
}
