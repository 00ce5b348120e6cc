/*
 * A Cordova plugin that takes a "pay" action from JavaScript and routes it by a numeric platform
 * code, either to the WeChat SDK or to a CCB payment posted as an EventBus event. The reply
 * arrives later, not from execute. The callback saved by execute is answered by the two @Subscribe
 * handlers when WechatPayEvent or CCBPayResultEvent arrives. Success is sent after a 450 ms delay,
 * while failure and cancel are sent as error JSON carrying a state code. Events are received only
 * between registering in initialize and unregistering in onDestroy.
 */
package com.braladex.plugin;

import android.os.Handler;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dramerix.androidwidget.utils.LogEx;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tech.qualabex.gsdl.consumer.event.result.CCBPayResultEvent;
import tech.qualabex.gsdl.consumer.event.result.WechatPayEvent;
import tech.qualabex.gsdl.consumer.event.state.CCBPayEvent;
import tech.qualabex.gsdl.consumer.model.WechatPayResult;

/**
 * 微信 支付
 */
public class PaySDKPlugin extends CordovaPlugin {

    private static final String TAG = "PaySDKPlugin";
    private IWXAPI mIWXAPI;
    /**
     * Holds the callback from the most recent execute call, and every later result event answers
     * this one, so a new pay call replaces whichever callback was pending.
     */
    private CallbackContext callbackContext;

    /**
     * These codes are matched against the first exec argument, and only the WeChat and CCB codes
     * have a branch in pay.
     */
    private final int PayPlatformTypeWechat = 1000;
    private final int PayPlatformTypeAlipay = 1001;
    private final int PayPlatformTypeUnion = 1002;

    private final int PayPlatformTypeCCB = 1003;

    /**
     * These values go into the "state" field of the error JSON; success calls success() with no
     * payload, so no state is sent.
     */
    private static final int RESPONSE_STATE_FAIL = 1;
    private static final int RESPONSE_STATE_CANCEL = 2;
    private static final int RESPONSE_STATE_SUCCESS = 3;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        // Registration lets the @Subscribe methods below receive result events that other code
        // posts to the default bus.
        EventBus.getDefault().register(this);
    }

    /**
     * @param action          The action to execute.
     * @param data            The exec() arguments.
     * @param callbackContext The callback context used when calling back into JavaScript.
     */
    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        // The callback is saved before dispatch because the reply comes from an event handler, not
        // from this call.
        this.callbackContext = callbackContext;
        // Verify that the user sent a 'pay' action
        if (action.equals("pay")) {
            // optInt returns 0 when the first argument is missing, which falls to the default
            // branch of pay.
            pay(data.optInt(0), data.optJSONObject(1), callbackContext);
            // Returning true only marks the action as handled; returning false for any other
            // action makes Cordova report it as invalid.
            return true;
        }
        return false;
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    private void pay(int payType, JSONObject payment, CallbackContext callbackContext) {
        String orderInfo = payment.optString("payment");

        // For example, 1000 goes to wechatPay and 1003 goes to ccbPay, while 1001, 1002 or any
        // other code does nothing and the JavaScript callback never fires.
        switch (payType) {
            case PayPlatformTypeWechat:
                wechatPay(orderInfo);
                break;
            case PayPlatformTypeCCB:
                ccbPay(orderInfo);
                break;
            default:
                break;
        }
    }

    //*************************微信支付*************************************
    private void wechatPay(String orderInfo) {
        if (!isWechatEnable()) {
            // An ERROR result with no message is sent; the toast shown by isWechatEnable tells the
            // user why.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR);
            callbackContext.sendPluginResult(pluginResult);
            return;
        }
        Gson gson = new Gson();
        // orderInfo is a JSON string whose fields are copied one by one into the SDK's PayReq.
        WechatPayResult payResult = gson.fromJson(orderInfo, WechatPayResult.class);
        final PayReq req = new PayReq();
        req.appId = payResult.appId;
        req.partnerId = payResult.partnerId;
        req.prepayId = payResult.prepayId;
        req.nonceStr = payResult.nonceStr;
        req.timeStamp = payResult.timeStamp;
        req.packageValue = payResult.packageValue;
        req.sign = payResult.sign;
        req.extData = "app data";
        // sendReq only hands the request to the WeChat app, and its outcome comes back through a
        // WechatPayEvent.
        mIWXAPI.sendReq(req);
    }

    /**
     * 微信支付结果
     */
    @Subscribe
    public void onEventMainThread(WechatPayEvent event) {
        BaseResp resp = event.mPayResp;
        LogEx.d(TAG, "WechatPayEvent errCode=" + resp.errCode);
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The Handler binds to the looper of the thread delivering the event, because
            // @Subscribe with no thread mode runs on the posting thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (callbackContext != null)
                        callbackContext.success();
                }
            }, 450);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
            if (callbackContext != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.putOpt("state", RESPONSE_STATE_FAIL);
                    jsonObject.putOpt("msg", "请求支付失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Because this runs in finally, the error is still sent if putOpt throws,
                    // though the object may then lack fields.
                    callbackContext.error(jsonObject);
                }
            }
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {//取消支付
            if (callbackContext != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.putOpt("state", RESPONSE_STATE_CANCEL);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    callbackContext.error(jsonObject);
                }
            }
        }
    }

    private boolean isWechatEnable() {
        if (mIWXAPI == null) {
            // The API object is created lazily on the first pay attempt and then reused.
            mIWXAPI = WXAPIFactory.createWXAPI(cordova.getActivity(), "YOUR_WECHAT_APP_ID");
            // 将应用的appId注册到微信
            mIWXAPI.registerApp("YOUR_WECHAT_APP_ID");
        }
        // 判断是否安装微信app
        if (!mIWXAPI.isWXAppInstalled()) {
            LogEx.showToast(cordova.getActivity(), "请先安装微信应用");
            return false;
        } else if (mIWXAPI.getWXAppSupportAPI() < 0x21020001) {
            LogEx.showToast(cordova.getActivity(), "请先更新微信应用");
            return false;
        }

        return true;
    }

    //*************************建行支付*************************************

    private void ccbPay(String orderData) {
        // The order data goes to another subscriber that performs the CCB payment and answers with
        // a CCBPayResultEvent.
        EventBus.getDefault().post(new CCBPayEvent(orderData));
    }

    @Subscribe
    public void onEventMainThread(CCBPayResultEvent event) {
        String result = event.result;
        // "Y" means success after 450 ms, "N" or "U" means failure with state 1, "B" means cancel
        // with state 2, and any other string sends no reply.
        if (result.equals("Y")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (callbackContext != null)
                        callbackContext.success();
                }
            }, 450);
        } else if (result.equals("N") || result.equals("U")) {
            if (callbackContext != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.putOpt("state", RESPONSE_STATE_FAIL);
                    jsonObject.putOpt("msg", "请求支付失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    callbackContext.error(jsonObject);
                }
            }
        } else if (result.equals("B")) {
            if (callbackContext != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.putOpt("state", RESPONSE_STATE_CANCEL);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    callbackContext.error(jsonObject);
                }
            }
        }
    }
}
