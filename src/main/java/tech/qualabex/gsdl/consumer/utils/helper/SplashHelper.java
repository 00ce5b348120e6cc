package tech.qualabex.gsdl.consumer.utils.helper;

import android.content.Context;

import com.pritenor.api.model.Version;
import com.dramerix.androidwidget.utils.Global;
import com.dramerix.androidwidget.utils.LogEx;

import tech.qualabex.gsdl.consumer.utils.SharedUtil;

public class SplashHelper {

    private static final String TAG = SplashHelper.class.getSimpleName();

    public static Version mVersion;

    public static final String UpdateBroadcastAction = "tech.qualabex.gsdl.consumer.update.broadcast.action";

    public static void clearVersion() {
        mVersion = null;
    }

    public static void setVersion(Version version) {
        mVersion = version;
    }

    public static Version getVersion() {
        return mVersion;
    }

    public static boolean isNewVersion(Context context, SharedUtil mSharedPreferencesUtil) {
        int lastVersionCode = mSharedPreferencesUtil.getLastVersionCode();
        int currentVersionCode = Global.getVersionCode(context);
        boolean isNewVersion = false;
        if (lastVersionCode != -1 && lastVersionCode != currentVersionCode) {
            LogEx.e(TAG, "lastVersionCode:" + lastVersionCode);
            LogEx.e(TAG, "currentVersionCode:" + currentVersionCode);
            LogEx.e(TAG, "版本发生变化");
            isNewVersion = true;
        }
        return isNewVersion;
    }

    public static boolean isFirstLogin(SharedUtil mSharedPreferencesUtil) {
        boolean isFirstLogin = mSharedPreferencesUtil.getIsFirstLogin();
        if (isFirstLogin) LogEx.e(TAG, "首次进入程序");
        return isFirstLogin;
    }

}
