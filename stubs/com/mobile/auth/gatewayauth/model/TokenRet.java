// Stand-in for the one-key sign-in SDK's (com.mobile.auth.gatewayauth) TokenRet, which no Maven
// registry serves: the answer JSON ({"code":..., "msg":..., "token":...}) as read by fastjson.
package com.mobile.auth.gatewayauth.model;

/**
 * Lacks the SDK TokenRet's getMsg.
 */
public class TokenRet {
    public String code;
    public String token;

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
