/*
 * Describes one HTTP exchange as a single object: the request's address, headers, query
 * parameters, method, encoding and body, then the response status, with data() holding the
 * response body once done. Attribute lists what set(Attribute, value) may change, and set(Context)
 * takes its values from another context.
 */
package com.braladex.component.communication.http;

import java.util.Map;

/**
 * 描述通信参数（请求与响应）的接口。
 */
public interface Context {

    /**
     * 请求方法。
     */
    enum Method {
        Get, Post
    }

    /**
     * 可通过 set(Attribute, value) 修改的属性。
     */
    enum Attribute {
        Uri, Headers, Parameters, Method, Encoding, Data, Annoation
    }

    String uri();

    Map<Integer, Map<String, String>> headerGroups();

    Map<String, String> headers();

    Map<Integer, Map<String, String>> parameterGroups();

    Map<String, String> parameters();

    /**
     * 参数拼接成的查询字符串。
     */
    String parameter();

    Method method();

    String encoding();

    /**
     * 请求体，完成后为响应体。
     */
    byte[] data();

    /**
     * 响应状态。
     */
    Status status();

    /**
     * 发送的请求对象。
     */
    Object annotation();

    String parameterize(Map<String, String> parameters);

    void set(Context context);

    <TAttribute> void set(Attribute attribute, TAttribute value);
}
