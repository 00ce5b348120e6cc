/*
 * Returns a file's length in bytes from its path; 0 covers both a missing file and an empty one.
 */
package com.dramerix.androidwidget.utils;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * 获取文件大小(字节)，文件不存在返回0
     */
    public static long getFileSizes(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.length();
        }
        return 0;
    }
}
