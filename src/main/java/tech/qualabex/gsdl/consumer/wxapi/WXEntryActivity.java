/*
 * Receives share and login callbacks from the WeChat app, turns each response into an EventBus
 * event and then closes. onCreate runs init, which creates the API object and passes the launching
 * intent to it with this activity as the handler. onNewIntent repeats that for intents delivered
 * to an existing instance, relying on mWxApi having been set in onCreate. onResp logs a
 * string-resource ID for the error code, posts a share or login event depending on the response
 * type, and finishes.
 */
package tech.qualabex.gsdl.consumer.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dramerix.androidwidget.utils.LogEx;

import org.greenrobot.eventbus.EventBus;

import tech.qualabex.gsdl.consumer.R;
import tech.qualabex.gsdl.consumer.event.result.WechatLoginEvent;
import tech.qualabex.gsdl.consumer.event.result.WechatShareEvent;
import tech.qualabex.gsdl.consumer.ui.activity.BaseActivity;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static String TAG = "WXEntryActivity";

    private IWXAPI mWxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void init() {
        initUI();
        bindListener();
    }

    @Override
    protected void initUI() {
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // The SDK reads the launching intent and calls back onReq or onResp on this handler.
        mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void bindListener() {
    }

    @Override
    public void onReq(BaseReq req) {
        LogEx.d(TAG, "onReq");
    }

    @Override
    public void onResp(BaseResp resp) {
        // result is only used for logging and holds a resource ID, not text. For example, a user
        // cancel logs the ID of errcode_cancel.
        int result;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = R.string.errcode_unsupported;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }
        LogEx.d(TAG, "onResp result=" + result);

        // Responses of any other type post no event but still reach finish.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // 微信分享的回调
            EventBus.getDefault().post(new WechatShareEvent(resp));
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // 微信登录或授权的回调
            SendAuth.Resp loginResp = (SendAuth.Resp)resp;
            // The event is posted whatever the errCode, so subscribers must check for success
            // themselves.
            EventBus.getDefault().post(new WechatLoginEvent(loginResp));
        }

        // The activity closes after every response, so it only relays results and never stays on
        // screen.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this one.
        setIntent(intent);
        mWxApi.handleIntent(intent, this);
    }

}
