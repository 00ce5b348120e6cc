/*
 * Detects which ROM the device runs by probing system build properties or a method on Build found
 * by reflection, then switches the status bar between dark and light content using that ROM's own
 * mechanism. isMIUI and isEMUI are thin wrappers over isPropertiesExist, which reports whether any
 * given key is present. setStatusBarLightMode checks MIUI first, then Flyme, then falls back to
 * the platform flag on API 23+. Each setter returns true only when its path ran without throwing.
 */
package com.dramerix.androidwidget.utils.os;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * @describe Rom优化
 */
public class OSUtil {
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    private static final String KEY_EMUI_VERSION_CODE = "ro.build.version.emui";

    // 判断文件中是否存在该属性
    private static boolean isPropertiesExist(String... keys) {
        try {
            // A new instance is requested on every call; if it throws IOException, the method
            // returns false as though no key existed.
            BuildProperties prop = BuildProperties.newInstance();
            for (String key : keys) {
                // Presence alone decides: the first key with a non-null value returns true at
                // once, and the remaining keys are not checked.
                if (prop.getProperty(key) != null) {
                    return true;
                }
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isEMUI() {
        return isPropertiesExist(KEY_EMUI_VERSION_CODE);
    }

    public static boolean isMIUI() {
        // Any one of the three keys is enough to count as MIUI.
        return isPropertiesExist(KEY_MIUI_VERSION_CODE, KEY_MIUI_VERSION_NAME, KEY_MIUI_INTERNAL_STORAGE);
    }

    public static boolean isFlyme() {
        try {
            // getMethod throws NoSuchMethodException when Build has no public hasSmartBar, and the
            // catch turns that into false; on success the result is never null, so true means the
            // method exists.
            final Method method = Build.class.getMethod("hasSmartBar");
            return method != null;
        } catch (final Exception e) {
            return false;
        }
    }

    /**
     * The first matching ROM wins and its result is returned even when it is false, so a failing
     * MIUI call never falls through to the Flyme or platform path.
     */
    public static boolean setStatusBarLightMode(Window window, boolean dark) {
        if (isMIUI()) {
            return setMIUIStatusBarLightMode(window, dark);
        } else if (isFlyme()) {
            return setFlymeStatusBarLightMode(window, dark);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return setSystemStatusBarLightMode(window, dark);
        }
        return false;
    }

    public static boolean setMIUIStatusBarLightMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag;
                // The class and its constant are looked up by name; where they don't exist,
                // Class.forName or getField throws and the method returns false.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is read as a static, so the object passed to getInt is ignored.
                darkModeFlag = field.getInt(layoutParams);
                // Both calls pass the flag as the second argument and differ only in the first:
                // the flag itself sets dark text, and 0 clears it.
                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);//状态栏黑色字体
                } else {
                    setExtraFlags.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean setFlymeStatusBarLightMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Both members are fetched with getDeclaredField and made accessible, because
                // getField would not find non-public ones; the first holds the bit and the second
                // the window's current flag word.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // This is a read-modify-write, so only the one bit changes. For example, if the
                // bit were 0x200, a value of 0x004 becomes 0x204 for dark and returns to 0x004 for
                // light.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The modified params must be passed back through setAttributes for the window to
                // apply them.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean setSystemStatusBarLightMode(Window window, boolean dark) {
        boolean result = false;
        // The guard is repeated because this public method can be called directly; below API 23 it
        // just returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (window != null) {
                try {
                    View decorView = window.getDecorView();
                    if (decorView != null) {
                        int statusBarFlag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                        // The same read-modify-write as the Flyme path, so any other system UI
                        // visibility flags already set are kept.
                        int vis = decorView.getSystemUiVisibility();
                        if (dark) {
                            vis |= statusBarFlag;
                        } else {
                            vis &= ~statusBarFlag;
                        }
                        decorView.setSystemUiVisibility(vis);
                        result = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

}
