package tech.qualabex.gsdl.consumer.utils.wxlogin;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 授权token信息
 */
public class WechatAuthToken {

    public static final String KEY_OPEN_ID = "openid";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_REFRESH_TOKEN = "refresh_token";
    public static final String KEY_EXPIRES_IN = "expires_in";

    private String mOpenId = "";
    private String mAccessToken = "";
    private String mRefreshToken = "";
    private long mExpiresTime = 0;

    public static WechatAuthToken parseAccessToken(String json) {
        if (TextUtils.isEmpty(json)||json.indexOf("{") < 0) return null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            WechatAuthToken token = new WechatAuthToken();
            token.setOpenId(jsonObject.optString(WechatAuthToken.KEY_OPEN_ID));
            token.setToken(jsonObject.optString(WechatAuthToken.KEY_ACCESS_TOKEN));
            token.setExpiresIn(jsonObject.optString(WechatAuthToken.KEY_EXPIRES_IN));
            token.setRefreshToken(jsonObject.optString(WechatAuthToken.KEY_REFRESH_TOKEN));
            return token;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isSessionValid() {
        return (mAccessToken != null && mOpenId != null && System.currentTimeMillis() < mExpiresTime);
    }

    public static boolean isSessionValid(WechatAuthToken token) {
        return (
                null != token
                        &&
                        token.getToken() != null
                        &&
                        System.currentTimeMillis()
                                <
                                token.getExpiresTime()
        );
    }

    @Override
    public String toString() {
        return "openid: " + mOpenId
                + ", access_token: " + mAccessToken
                + ", refresh_token: " + mRefreshToken
                + ", expires_in: " + Long.toString(mExpiresTime);
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String mOpenId) {
        this.mOpenId = mOpenId;
    }

    public String getToken() {
        return mAccessToken;
    }

    public void setToken(String mAccessToken) {
        this.mAccessToken = mAccessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setRefreshToken(String mRefreshToken) {
        this.mRefreshToken = mRefreshToken;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }

    public void setExpiresTime(long mExpiresTime) {
        this.mExpiresTime = mExpiresTime;
    }

    public void setExpiresIn(String strExpiresIn) {
        if (!TextUtils.isEmpty(strExpiresIn) && !strExpiresIn.equals("0")) {
            setExpiresTime(System.currentTimeMillis() + Long.parseLong(strExpiresIn) * 1000);
        }
    }

    private static String getString(Bundle bundle, String key, String defaultValue) {
        String value = defaultValue;
        if (bundle != null) {
            String stored = bundle.getString(key);
            if (stored != null) {
                value = stored;
            }
        }
        return value;
    }

}
