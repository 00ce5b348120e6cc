/*
 * Builds a user record from a WeChat user-info JSON response and combines it with the access token
 * and open ID from a WechatAuthToken. The string overload parses the text and hands off to the
 * JSONObject overload. Missing text fields become empty strings, and input that cannot be parsed
 * yields null.
 */
package tech.qualabex.gsdl.consumer.utils.wxlogin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信用户信息
 */

public class WechatUser {

    /**
     * These start as empty strings, and parse fills them from the auth token rather than from the
     * JSON.
     */
    public String openId = "";
    public String accessToken = "";

    ///////////////////////////////////////////////////////////////////////////

    /**
     * 昵称
     */
    public String nickname;

    /**
     * 头像
     */
    public String headimgurl;

    /**
     * 性别
     */
    public String gender;

    /**
     * 国家
     */
    public String country;

    /**
     * 省
     */
    public String province;

    /**
     * 市
     */
    public String city;

    /**
     * 特权
     */
    public String privilege;

    /**
     * UnionID
     */
    public String unionid;

    /**
     * 原始
     */
    public String original;

    public static WechatUser parse(WechatAuthToken auth, String json) {
        try {
            return parse(auth, new JSONObject(json));
        } catch (JSONException e) {
            // On malformed JSON the stack trace is printed and null is returned, so callers must
            // check for null.
            e.printStackTrace();
        }
        return null;
    }

    public static WechatUser parse(WechatAuthToken auth, JSONObject obj) {

        if (obj == null) {
            return null;
        }

        WechatUser user = new WechatUser();
        // auth must not be null, because it is dereferenced before any JSON field is read.
        user.accessToken = auth.getToken();
        user.openId = auth.getOpenId();

        user.nickname = obj.optString("nickname", "");
        user.headimgurl = obj.optString("headimgurl", "");
        int sex = obj.optInt("sex", 1);
        // A missing sex field defaults to 1 and gives "男". Any other value, such as 0 or 2, gives
        // "女".
        user.gender = sex == 1 ? "男" : "女";
        user.country = obj.optString("country", "");
        user.province = obj.optString("province", "");
        user.city = obj.optString("city", "");
        user.privilege = obj.optString("privilege", "");
        user.unionid = obj.optString("unionid", "");
        // Keeps the whole JSON text, including fields not copied into the properties above.
        user.original = obj.toString();

        return user;
    }
}
