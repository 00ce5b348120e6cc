package tech.qualabex.gsdl.consumer.utils.wxlogin;

/**
 * 微信常量定义
 */
public interface WechatConstants {

    /** 第三方授权相关广播Action **/
    String BROADCAST_ACTION_WECHAT_COMMON = "tech.qualabex.gsdl.consumer.wechat.broadcast.common";
    String BROADCAST_ACTION_WECHAT_AUTH = "tech.qualabex.gsdl.consumer.wechat.broadcast.auth";
    String BROADCAST_ACTION_WECHAT_SHARE = "tech.qualabex.gsdl.consumer.wechat.broadcast.share";
    /** 广播数据部分Key **/
    String BROADCAST_DATA_WECHAT_ERRCODE = "errCode";
    String BROADCAST_DATA_WECHAT_AUTH_CODE = "authCode";
}
