/*
 * Adapts XGPush operation results to a Cordova callback by wrapping each outcome in JSON and
 * sending it as error or success.
 */
package com.braladex.plugin.xgpush;

import com.tencent.android.tpush.XGIOperateCallback;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class XGPushCallback implements XGIOperateCallback {
    private CallbackContext callback;

    XGPushCallback(CallbackContext callback) {
        this.callback = callback;
    }

    @Override
    public void onFail(Object data, int errCode, String msg) {
        // The JSON carries keys data, code and message.
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("data", data);
            jsonData.put("code", errCode);
            jsonData.put("message", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The error is sent even if building the JSON failed partway.
        callback.error(jsonData);
    }

    @Override
    public void onSuccess(Object data, int flag) {
        JSONObject jsonData = new JSONObject();
        try {
            // The success reply carries data and the SDK's flag.
            jsonData.put("data", data);
            jsonData.put("flag", flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.success(jsonData);
    }
}
