/*
 * Holds the BaseResp passed to the constructor in a public field, mPayResp.
 */
package tech.qualabex.gsdl.consumer.event.result;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Event wrapping a WeChat response.
 */
public class WechatPayEvent {
    public BaseResp mPayResp;

    public WechatPayEvent(BaseResp resp) {
        mPayResp = resp;
    }
}
