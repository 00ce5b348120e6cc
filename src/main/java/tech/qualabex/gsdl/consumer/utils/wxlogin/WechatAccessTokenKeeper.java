package tech.qualabex.gsdl.consumer.utils.wxlogin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 微信验证Token存取管理
 */
public class WechatAccessTokenKeeper {

    private static final String PREFERENCES_NAME = "com_wechat_sdk_android";

    public static void writeAccessToken(Context context, WechatAuthToken token) {
        if (null == context || null == token) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(WechatAuthToken.KEY_OPEN_ID, token.getOpenId());
        editor.putString(WechatAuthToken.KEY_ACCESS_TOKEN, token.getToken());
        editor.putString(WechatAuthToken.KEY_REFRESH_TOKEN, token.getRefreshToken());
        editor.putLong(WechatAuthToken.KEY_EXPIRES_IN, token.getExpiresTime());
        editor.commit();
    }

    /**
     * 获取保存的AccessToken
     *
     * @param context the context
     * @return WechatAuthToken
     */
    public static WechatAuthToken readAccessToken(Context context) {
        if (null == context) {
            return null;
        }

        WechatAuthToken token = new WechatAuthToken();
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        token.setOpenId(pref.getString(WechatAuthToken.KEY_OPEN_ID, ""));
        token.setToken(pref.getString(WechatAuthToken.KEY_ACCESS_TOKEN, ""));
        token.setRefreshToken(pref.getString(WechatAuthToken.KEY_REFRESH_TOKEN, ""));
        token.setExpiresTime(pref.getLong(WechatAuthToken.KEY_EXPIRES_IN, 0));
        return token;
    }

    /**
     * 清除保存的AccessToken
     *
     * @param context the context
     */
    public static void clear(Context context) {
        if (null == context) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }
}
