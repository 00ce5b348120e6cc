package com.braladex.component.communication.http;

/**
 * 描述响应状态的接口。
 */
public interface Status {

    /**
     * HTTP状态码。
     */
    int code();

    /**
     * HTTP状态描述。
     */
    String message();
}
