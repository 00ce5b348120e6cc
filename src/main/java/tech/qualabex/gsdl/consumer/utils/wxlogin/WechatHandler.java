package tech.qualabex.gsdl.consumer.utils.wxlogin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dramerix.androidwidget.utils.LogEx;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import tech.qualabex.gsdl.consumer.R;
import tech.qualabex.gsdl.consumer.event.result.WechatLoginEvent;

/**
 * 微信授权Handler
 */
public class WechatHandler {

    private final static String TAG = WechatHandler.class.getSimpleName();
    private final static int THUMB_SIZE = 150;
    private static String GET_REQUEST_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
    private static String GET_REQUEST_USER_INFO = "https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";

    public String strAppKey;
    public String strSecretKey;

    private IWXAPI mWxApi;
    private WechatAuthToken mWechatAuthToken;
    private Activity mContext;
    private OnWechatAuthListener mOnWechatAuthListener;

    public WechatHandler(final Activity context, String strAppKey, String strSecretKey, OnWechatAuthListener listener) {

        if (TextUtils.isEmpty(strAppKey)) {
            throw new IllegalArgumentException("must provide appKey");
        }
        if (TextUtils.isEmpty(strSecretKey)) {
            throw new IllegalArgumentException("must provide secretKey");
        }
        this.mContext = context;
        this.strAppKey = strAppKey;
        this.strSecretKey = strSecretKey;
        this.mOnWechatAuthListener = listener;

        mWxApi = WXAPIFactory.createWXAPI(context, strAppKey, true);
        mWxApi.registerApp(this.strAppKey);
        mWechatAuthToken = WechatAccessTokenKeeper.readAccessToken(mContext);
    }

    public boolean login() {
        if (!isWechatEnable()) {
            loginResult(null);
            return false;
        }
        authorize();
        return true;
    }

    private boolean isWechatEnable() {
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, "WECHAT_APP_ID_PLACEHOLDER", false);
        if (!api.isWXAppInstalled()) {
            LogEx.d(TAG, "微信未安装");
            return false;
        }
        if (api.getWXAppSupportAPI() < 0x21020001) {
            LogEx.d(TAG, "微信不支持");
            return false;
        }
        return true;
    }

    private void authorize() {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = mContext.getPackageName() + String.valueOf(System.currentTimeMillis());
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        mWxApi.sendReq(req);
    }

    @Subscribe
    public void onEventMainThread(WechatLoginEvent event) {
        EventBus.getDefault().unregister(this);
        onAuthResponse(event.mSendAuth.errCode, event.mSendAuth.code);
    }

    public void logout() {
        mWechatAuthToken = null;
        logout(mContext);
    }

    public static void logout(Context context) {
        WechatAccessTokenKeeper.clear(context);
    }

    public void onAuthResponse(int errCode, String code) {
        /*code	用户换取access_token的code，仅在ErrCode为0时有效
          state	第三方程序发送时用来标识其请求的唯一性的标志，由第三方程序调用SendAuth.Req时传入，由微信终端回传，state字符串长度不能超过1K*/
        switch (errCode) {
            case BaseResp.ErrCode.ERR_OK://用户同意
                LogEx.d(TAG, "ErrCode ERR_OK");
                getAccessToken(code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消
                LogEx.d(TAG, "ErrCode ERR_USER_CANCEL");
                LogEx.showToast(mContext, R.string.third_party_toast_auth_canceled);
                loginResult(null);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED://用户拒绝
                LogEx.d(TAG, "ErrCode ERR_AUTH_DENIED");
                LogEx.showToast(mContext, R.string.third_party_toast_auth_canceled);
                loginResult(null);
                break;
            default:
                LogEx.showToast(mContext, R.string.third_party_toast_auth_failed);
                loginResult(null);
                break;
        }
    }

    private void loginResult(final WechatUser user) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOnWechatAuthListener.onWechatLoginResult(user);
            }
        });
    }

    /**
     * 1.2 获取 access_token
     * https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code
     * appid	应用唯一标识，在微信开放平台提交应用审核通过后获得
     * secret	应用密钥AppSecret，在微信开放平台提交应用审核通过后获得
     * code	填写第一步获取的code参数
     * grant_type	填authorization_code
     */
    private String getTokenRequest(String code) {
        return GET_REQUEST_ACCESS_TOKEN.replace("APPID", strAppKey)
                .replace("SECRET", strSecretKey).replace("CODE", code);
    }

    private void getAccessToken(String code) {
        new HttpBase().get(getTokenRequest(code), new HttpBase.IHttpBaseListener() {
            @Override
            public void onComplete(String response) {
                if (isError(response)) {
                    onError();
                    return;
                }
                WechatAuthToken token = WechatAuthToken.parseAccessToken(response);
                if (token == null || !token.isSessionValid()) {
                    onError();
                    return;
                }

                mWechatAuthToken = token;
                WechatAccessTokenKeeper.writeAccessToken(mContext, mWechatAuthToken);
                getUserInfo();
            }

            @Override
            public void onError() {
                LogEx.d(TAG, "onError");
                showToast(R.string.third_party_toast_auth_failed);
                loginResult(null);
            }
        });
    }

    private void showToast(final int resId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LogEx.showToast(mContext, resId);
            }
        });
    }

    private boolean isError(String response) {

        //{"errcode":40029,"errmsg":"invalid code"}
        if (TextUtils.isEmpty(response)) {
            return true;
        }
        JSONObject result = null;
        try {
            result = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null == result || result.length() == 0) {
            return true;
        }
        int errcode = -1;
        String errmsg = null;
        try {
            errcode = result.getInt("errcode");
            errmsg = result.getString("errmsg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (errcode >= 0) {
            LogEx.d(TAG, "errcode:" + errcode);
            LogEx.d(TAG, "onComplete errmsg:" + errmsg);
            return true;
        }
        return false;
    }

    /**
     * 2.1 获取 用户个人信息
     * 接口调用请求说明
     * https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID
     * access_token	网页授权接口调用凭证,注意：此access_token与基础支持的access_token不同
     * openid	用户的唯一标识
     */
    private String getUserRequest(String accessToken, String openId) {
        return GET_REQUEST_USER_INFO.replace("ACCESS_TOKEN", accessToken)
                .replace("OPENID", openId);
    }

    private void getUserInfo() {
        new HttpBase().get(getUserRequest(mWechatAuthToken.getToken(), mWechatAuthToken.getOpenId()),
                new HttpBase.IHttpBaseListener() {
                    @Override
                    public void onComplete(String response) {
                        LogEx.d(TAG, "response:" + response);
                        if (isError(response)) {
                            onError();
                            return;
                        }

                        WechatUser userInfo = WechatUser.parse(mWechatAuthToken, response);
                        if (userInfo != null) {
                            LogEx.d(TAG, "获取User信息成功，用户昵称：" + userInfo.nickname);
                            loginResult(userInfo);
                        } else {
                            LogEx.d(TAG, "ErrorInfo : " + response);
                            onError();
                        }

                    }

                    @Override
                    public void onError() {
                        LogEx.d(TAG, "onError");
                        showToast(R.string.third_party_toast_auth_failed);
                        loginResult(null);
                    }
                });
    }

    public interface OnWechatAuthListener {
        void onWechatLoginResult(WechatUser user);
    }
}
