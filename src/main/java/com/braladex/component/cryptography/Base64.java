/*
 * Wraps the JDK's MIME Base64 codec, whose encoder breaks output into lines and whose decoder
 * skips characters outside the alphabet, such as line breaks.
 */
package com.braladex.component.cryptography;

import java.nio.charset.StandardCharsets;

/**
 * 描述按行（MIME）编码的Base64操作类。
 */
public class Base64 {

    public static byte[] decodeLines(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }

    public static String encodeLines(byte[] data) {
        return java.util.Base64.getMimeEncoder().encodeToString(data);
    }

    /**
     * 把Base64文本解码为UTF-8文本。
     */
    public static String decodeString(String text) {
        return new String(decodeLines(text), StandardCharsets.UTF_8);
    }
}
