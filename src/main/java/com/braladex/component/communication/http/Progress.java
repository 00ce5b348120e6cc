/*
 * Reports one transfer's state: bytes moved, expected total, percentage and speed.
 */
package com.braladex.component.communication.http;

/**
 * 描述上传/下载进度的接口。
 */
public interface Progress {

    /**
     * 百分比（0-100）。
     */
    int percentage();

    /**
     * 速度（KB/s）。
     */
    float speed();

    long bytes();

    long totalBytes();
}
