/*
 * Event object holding one BaseResp, exposed through the public mBaseResp field.
 */
package tech.qualabex.gsdl.consumer.event.result;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WechatShareEvent {

    public BaseResp mBaseResp;

    public WechatShareEvent(BaseResp baseResp) {
        mBaseResp = baseResp;
    }

}
