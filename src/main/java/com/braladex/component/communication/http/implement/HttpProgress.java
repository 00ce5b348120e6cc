/*
 * Immutable snapshot of a transfer's speed, bytes done and total bytes, constructed only from
 * within this package.
 */
package com.braladex.component.communication.http.implement;

import com.braladex.component.communication.http.Progress;

/**
 * 描述上传文件和下载文件进度的类。
 */
public class HttpProgress implements Progress {
    private float _speed;
    private long _bytes;
    private long _totalBytes;

    HttpProgress(float speed, long bytes, long totalBytes) {
        _speed = speed;
        _bytes = bytes;
        _totalBytes = totalBytes;
    }

    @Override
    public int percentage() {
        return (int) (((double) _bytes / (double) _totalBytes) * 100);
    }

    @Override
    public float speed() {
        return _speed;
    }

    @Override
    public long bytes() {
        return _bytes;
    }

    @Override
    public long totalBytes() {
        return _totalBytes;
    }
}
