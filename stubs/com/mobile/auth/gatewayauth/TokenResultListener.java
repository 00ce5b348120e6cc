// Stand-in for the one-key sign-in SDK's (com.mobile.auth.gatewayauth) TokenResultListener,
// which no Maven registry serves: the callback that receives the SDK's JSON answers.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
