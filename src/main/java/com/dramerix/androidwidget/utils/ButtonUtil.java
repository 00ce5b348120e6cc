/*
 * Rejects a click that comes less than 500 ms after the last accepted one, using one timestamp
 * shared by every caller in the process.
 */
package com.dramerix.androidwidget.utils;

import android.os.SystemClock;

/**
 * 按钮防重复点击工具类
 */
public class ButtonUtil {
    private static final long MIN_CLICK_DELAY_TIME = 500;
    /**
     * Starting at -500 makes the first call always pass, because elapsedRealtime is never
     * negative.
     */
    private static long lastClickTime = -MIN_CLICK_DELAY_TIME;

    /**
     * 是否快速重复点击：距上一次有效点击不足500毫秒返回true(忽略本次点击)
     */
    public static boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
