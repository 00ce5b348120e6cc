package com.braladex.component.communication.http;

/**
 * 描述把请求对象编码为请求体的接口；HttpPortal 以 Encoder.class 表示不编码。
 */
public interface Encoder {

    /**
     * 把请求对象编码进上下文：请求体（Data）和相应的请求头（Headers）。
     */
    void encode(Object request, Context context) throws Exception;
}
