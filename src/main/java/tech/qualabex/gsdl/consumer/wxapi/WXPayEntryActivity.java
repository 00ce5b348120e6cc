/*
 * Receives payment results from WeChat and rebroadcasts them on EventBus. It extends plain
 * Activity: onCreate creates the API and passes the launching intent, and onNewIntent does the
 * same for later intents. onResp posts a WechatPayEvent only for pay responses, then finishes.
 */
package tech.qualabex.gsdl.consumer.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dramerix.androidwidget.utils.LogEx;

import org.greenrobot.eventbus.EventBus;

import tech.qualabex.gsdl.consumer.event.result.WechatPayEvent;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI mWxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * init, initUI and bindListener are plain protected methods here, not overrides, and only
     * onCreate calls init.
     */
    protected void init() {
        initUI();
        bindListener();
    }

    protected void initUI() {
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        mWxApi.handleIntent(getIntent(), this);
    }

    protected void bindListener() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mWxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogEx.d(TAG, "onReq");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogEx.d(TAG, "onResp");

        // Non-pay responses are dropped. Pay responses are forwarded whatever their errCode.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // 微信支付的回调
            EventBus.getDefault().post(new WechatPayEvent(baseResp));
        }

        // Finishing runs for every response type.
        finish();
    }
}
