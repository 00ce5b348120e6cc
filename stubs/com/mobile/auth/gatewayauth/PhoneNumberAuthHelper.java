// Stand-in for the one-key sign-in SDK's (com.mobile.auth.gatewayauth) PhoneNumberAuthHelper,
// which no Maven registry serves. Plain sign-in stand-in: no operator gateway is reachable here,
// so getLoginToken answers through onTokenFailed that one-key login is not available. A test may
// hand the listener its own answer before that; quitLoginPage drops the pending answer.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PhoneNumberAuthHelper {

    private static final String RET_UNAVAILABLE = "{\"code\":\"600025\",\"msg\":\"一键登录在此不可用\"}";

    private final TokenResultListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        mListener = listener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(listener);
    }

    public void setAuthSDKInfo(String info) {
        // 无需密钥: 此处不连接认证服务
    }

    /**
     * timeout is ignored and no authorization page opens, unlike the SDK, which shows one.
     */
    public void getLoginToken(Context context, int timeout) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onTokenFailed(RET_UNAVAILABLE);
            }
        });
    }

    public void quitLoginPage() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
