/*
 * Event object wrapping one SendAuth.Resp passed in at construction, exposed as mSendAuth.
 */
package tech.qualabex.gsdl.consumer.event.result;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WechatLoginEvent {

    public SendAuth.Resp mSendAuth;

    public WechatLoginEvent(SendAuth.Resp sendAuth) {
        mSendAuth = sendAuth;
    }

}
