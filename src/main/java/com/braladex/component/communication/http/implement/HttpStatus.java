/*
 * Holds a response's status code and message; HttpCommunicator fills the public fields, and only
 * this package can construct it.
 */
package com.braladex.component.communication.http.implement;

import com.braladex.component.communication.http.Status;

/**
 * 描述HTTP响应状态的类。
 */
public class HttpStatus implements Status {
    public int _code;
    public String _message;

    HttpStatus() {
    }

    @Override
    public int code() {
        return _code;
    }

    @Override
    public String message() {
        return _message;
    }
}
