/*
 * Static helpers that read app and device state through the given Context: package identity,
 * installed versionCode, connectivity and whether this app's process is in the foreground. Every
 * call queries PackageManager or a system service afresh, and the class keeps no state.
 */
package com.dramerix.androidwidget.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

/**
 * 应用全局信息工具类
 */
public class Global {

    /**
     * 获取应用包名
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 获取当前安装的版本号(versionCode)，获取失败返回0
     */
    public static int getVersionCode(Context context) {
        try {
            // Reads this package's own PackageInfo with flags 0; on NameNotFoundException the
            // trace is printed and 0 is returned, so 0 means unknown.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 检查网络是否已连接
     */
    public static boolean checkNetWorkStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A missing active network gives null, which counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * 判断应用是否在前台
     */
    public static boolean isForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process whose name equals the package name is matched, so a separately
            // named process of the app is not considered.
            if (process.processName.equals(context.getPackageName())) {
                // The first match decides, and only IMPORTANCE_FOREGROUND counts; visible or
                // service levels return false.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
