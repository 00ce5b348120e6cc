package tech.qualabex.gsdl.consumer.event.result;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Event wrapping a WeChat response. mPayReq holds a BaseResp, not a request.
 */
public class WechatPayEvent {
    public BaseResp mPayReq;

    public WechatPayEvent(BaseResp resp) {
        mPayReq = resp;
    }
}
