/*
 * Holds the WeChat Pay order fields as plain public strings, with no behaviour.
 */
package tech.qualabex.gsdl.consumer.model;

/**
 * 微信支付下单参数(订单JSON中"payment"的内容)
 */
public class WechatPayResult {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

}
