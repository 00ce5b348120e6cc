/*
 * Tracks open activities in a Stack held by one lazily made instance, with the oldest at the
 * bottom. pushOneActivity creates the stack on first use, so every other method treats a null
 * stack as empty. Removal goes through popOneActivity or the loop in
 * finishAllActivityExceptTarget, and both finish the activity as well as drop it from the stack.
 * Matching is by exact runtime class, so a subclass never matches its parent class.
 */
package com.dramerix.androidwidget.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

/**
 * 自定义Activity栈
 */
public class MyActivityManager {
    public static final String TAG = "MyActivityManager";

    private Stack<Activity> activityStack;

    private static MyActivityManager instance;

    private MyActivityManager() {

    }

    public static MyActivityManager getInstance() {
        if (instance == null) {
            instance = new MyActivityManager();
        }
        return instance;
    }

    /**
     * Returns the live stack, or null before the first push; changes made to it affect this
     * manager.
     */
    public Stack<Activity> getActivityStack() {
        return activityStack;
    }

    public void pushOneActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        activityStack.add(activity);
        LogEx.d(TAG, "新增一个Activity:" + activity);
        LogEx.d(TAG, "当前Activity栈中size:" + activityStack.size());
    }

    public boolean isTargetExist(Class<?> targetClass) {
        if (activityStack == null) {
            return false;
        }
        for (Activity activity : activityStack) {
            if (activity.getClass() == targetClass) {
                LogEx.d(TAG, "targetClass isExist");
                return true;
            }
        }
        return false;
    }

    public boolean removeTargetActivity(Class<?> targetClass) {
        if (activityStack == null) {
            return false;
        }
        LogEx.d(TAG, "待移除Activity:" + targetClass);
        for (Activity activity : activityStack) {
            LogEx.d(TAG, "遍历 当前Activity:" + activity.getClass());
            //如果有匹配的,删除
            if (activity.getClass() == targetClass) {
                LogEx.d(TAG, "匹配成功");
                // popOneActivity removes from the stack being iterated, so returning at once keeps
                // the iterator from being used after the change. Only the match nearest the bottom
                // is removed.
                popOneActivity(activity);
                return true;
            }
        }
        return false;
    }

    public Activity getLastActivity() {
        if (activityStack != null && activityStack.size() > 0) {
            return activityStack.lastElement();
        }
        return null;
    }

    /**
     * 移除一个Activity
     */
    public boolean popOneActivity(Activity activity) {
        if (activityStack == null) {
            return false;
        }
        // A null activity or an empty stack returns false without finishing anything.
        if (activityStack != null && activityStack.size() > 0 && activity != null) {
            LogEx.d(TAG, "移除一个Activity:" + activity);
            // The activity is finished even when it is not in the stack; the result then reports
            // false.
            activity.finish();
            boolean result = activityStack.remove(activity);
            LogEx.d(TAG, "当前Activity栈中size:" + activityStack.size());
            return result;
        }
        return false;
    }

    /**
     * 除了指定的Activity，其余的Activity均finish掉
     */
    public void finishAllActivityExceptTarget(Activity target) {
        if (target == null) {
            return;
        }
        // Keeps every instance of the target's class, not only this object.
        finishAllActivityExceptTarget(target.getClass());
    }

    /**
     * 除了指定的Activity，其余的Activity均finish掉
     */
    public void finishAllActivityExceptTarget(Class<?>... targets) {
        if (activityStack == null || targets == null) {
            return;
        }
        List<Activity> targetList = new ArrayList<>();
        // Works from the top down, and kept activities are set aside rather than finished, so the
        // loop always ends with an empty stack. Example: with A, B, C from the bottom and B kept,
        // C is finished, B is set aside, A is finished, and then B is pushed back.
        while (activityStack.size() > 0) {
            Activity activity = getLastActivity();
            if (activity == null) {
                break;
            }
            if (isInTargetArrays(activity.getClass(), targets)) {
                targetList.add(activity);
                activityStack.remove(activity);
                continue;
            }
            activity.finish();
            activityStack.remove(activity);
        }
        // 重新回填,自下而上以保持原来的顺序
        Collections.reverse(targetList);
        for (Activity activity : targetList) {
            pushOneActivity(activity);
        }
    }

    private boolean isInTargetArrays(Class<?> activityTarget, Class<?>[] targets) {
        if (activityTarget == null || targets == null) {
            return false;
        }
        for (Class<?> target : targets) {
            if (activityTarget == target) {
                return true;
            }
        }
        return false;
    }

    public void finishAllActivity() {
        if (activityStack == null) {
            return;
        }
        // Each pass finishes and removes the top activity, so activities close newest first.
        while (activityStack.size() > 0) {
            Activity activity = getLastActivity();
            if (activity == null) {
                break;
            }
            popOneActivity(activity);
        }
    }
}
