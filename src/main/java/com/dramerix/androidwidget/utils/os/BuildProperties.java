/*
 * Loads build.prop from the system root directory into a Properties table once, when built through
 * newInstance, and answers lookups from that snapshot. Construction throws IOException when the
 * file can't be opened or read.
 */
package com.dramerix.androidwidget.utils.os;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 读取系统属性文件 /system/build.prop
 */
public class BuildProperties {
    private final Properties properties = new Properties();

    private BuildProperties() throws IOException {
        FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
        try {
            properties.load(in);
        } finally {
            // Closing in finally releases the stream even when load throws.
            in.close();
        }
    }

    public static BuildProperties newInstance() throws IOException {
        return new BuildProperties();
    }

    /**
     * 属性不存在时返回null
     */
    public String getProperty(String key) {
        return properties.getProperty(key);
    }
}
