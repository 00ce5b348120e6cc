/*
 * Detects whether the soft keyboard is showing by comparing the root view's height with the
 * visible window frame on every global layout pass, and keeps the result in static state shared by
 * all callers. initSoftKeyboardStateHelper must run first to attach the layout listener. Only
 * changes between open and closed are forwarded to the registered SoftKeyboardStateListener
 * objects, in the order they were added.
 */
package com.dramerix.androidwidget.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import java.util.LinkedList;
import java.util.List;

/**
 * @fileName: SoftKeyboardStateHelper.java
 * @description: 软键盘状态辅助类
 */

public class SoftKeyboardStateHelper {
    private static final String TAG = SoftKeyboardStateHelper.class.getSimpleName();
    /**
     * Static, so one value covers the whole process; it is reset to false each time
     * initSoftKeyboardStateHelper runs.
     */
    private static boolean isSoftKeyboardOpened;//是否弹出键盘

    public static void setIsSoftKeyboardOpened(boolean isSoftKeyboardOpened) {
        SoftKeyboardStateHelper.isSoftKeyboardOpened = isSoftKeyboardOpened;
    }

    public static boolean isSoftKeyboardOpened() {
        return isSoftKeyboardOpened;
    }

    public static void initSoftKeyboardStateHelper(final FragmentActivity context, final View activityRootView) {
        setIsSoftKeyboardOpened(false);
        //listen for keyboard's layout.
        activityRootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //get bounds of the Frame in which the given view is visible.
                        Rect r = new Rect();
                        activityRootView.getWindowVisibleDisplayFrame(r);
                        //height of the root view minus the visible frame height.
                        int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);

                        //threshold: 100dp converted to px.
                        int softKeyboardHeight = (int) (100 * getDensityRatio(context));
                        // Notifies only on a closed-to-open change, so later layout passes with
                        // the keyboard still up do nothing; a difference exactly equal to the
                        // threshold changes neither state.
                        if (!isSoftKeyboardOpened() && heightDiff > softKeyboardHeight) {
                            setIsSoftKeyboardOpened(true);
                            LogEx.d(TAG, "软键盘弹出了");
                            //keyboard show.
                            notifyOnSoftKeyboardOpened(heightDiff);
                        } else if (isSoftKeyboardOpened() && heightDiff < softKeyboardHeight) {
                            setIsSoftKeyboardOpened(false);
                            LogEx.d(TAG, "软键盘收起了");
                            //keyboard close.
                            notifyOnSoftKeyboardClosed();
                        }
                    }
                });
    }

    /**
     * The density scale comes from the default display's metrics and converts dp to px for the
     * threshold.
     */
    private static float getDensityRatio(FragmentActivity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.density;
    }

    /**
     * Written only when an open is reported; it stays 0 until the first open and keeps its value
     * after a close.
     */
    private static int lastSoftKeyboardHeightInPx;

    public static int getLastSoftKeyboardHeightInPx() {
        return lastSoftKeyboardHeightInPx;
    }

    public interface SoftKeyboardStateListener {
        /**
         * 键盘弹出
         *
         * @param keyboardHeightInPx:键盘高
         */
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        /**
         * 键盘收起
         */
        void onSoftKeyboardClosed();
    }

    /**
     * Duplicates are rejected through contains, which compares with equals.
     */
    private static List<SoftKeyboardStateListener> listeners = new LinkedList<>();

    /**
     * 添加监听者
     *
     * @param listener:键盘监听
     */
    public static void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        if (listeners.contains(listener)) {
            LogEx.d(TAG, "已存在 listener=" + listener);
            return;
        }
        listeners.add(listener);
    }

    /**
     * 移除监听者
     *
     * @param listener:键盘监听
     */
    public static void removeSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        if (!listeners.contains(listener)) {
            LogEx.d(TAG, "不存在 listener=" + listener);
            return;
        }
        listeners.remove(listener);
    }

    private static void notifyOnSoftKeyboardOpened(int keyboardHeightInPx) {
        // Stored before the callbacks run, so a listener can already read it through
        // getLastSoftKeyboardHeightInPx.
        lastSoftKeyboardHeightInPx = keyboardHeightInPx;
        for (SoftKeyboardStateListener listener : listeners) {
            // addSoftKeyboardStateListener does not reject null, so a null entry can be stored and
            // is skipped here.
            if (null == listener) {
                continue;
            }
            listener.onSoftKeyboardOpened(keyboardHeightInPx);
        }
    }

    private static void notifyOnSoftKeyboardClosed() {
        for (SoftKeyboardStateListener listener : listeners) {
            if (null == listener) {
                continue;
            }
            listener.onSoftKeyboardClosed();
        }
    }
}
