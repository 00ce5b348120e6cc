/*
 * Encrypts and decrypts strings with AES in CBC mode, taking the key and IV as Base64 text and
 * returning the ciphertext as Base64. The one-argument methods use the static key and IV, and main
 * runs one round trip and prints each step. On any failure, such as a key that does not decode to
 * a valid AES length, both directions print the stack trace and return null.
 */
package com.braladex.component.cryptography;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 描述使用AES加密算法的类。
 */
public class AES {
    // 加密密钥
    private static String aesKey = "AES_KEY_BASE64_PLACEHOLDER";
    private static String aesKeyIv = "AES_IV_BASE64_PLACEHOLDER";

    public static void main(String[] args) throws Exception {
        String data = "我是谁";
        System.out.println("要加密的字符串:" + data);
        String encryptedStr = encrypt(data, aesKey, aesKeyIv);
        System.out.println("生成的密文:" + encryptedStr);
        String decryptedStr = decrypt(encryptedStr, aesKey, aesKeyIv);
        System.out.println("解密密文:" + decryptedStr);
    }

    public static String encrypt(String data) {
        return encrypt(data, aesKey, aesKeyIv);
    }

    public static String decrypt(String data) {
        return decrypt(data, aesKey, aesKeyIv);
    }

    /**
     * AES 加密操作
     *
     * @param data 待加密内容
     * @return 返回Base64转码后的加密数据
     */
    public static String encrypt(String data, String key, String keyIv) {
        try {
            //创建加密对象,并指定算法和提供的格式
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            //获取块的大小,128个bit,16个字节
            int blockSize = cipher.getBlockSize();
            // getBytes() here and new String(...) in decrypt both use the platform default
            // charset, so both ends need the same default for text to survive the round trip.
            byte[] dataBytes = data.getBytes();
            int plaintextLength = dataBytes.length;
            // Zero-pads the plaintext up to a whole block before the cipher adds its own PKCS5
            // padding. A 9-byte input becomes 16 bytes here and 32 bytes of ciphertext; a 16-byte
            // input is not zero-padded but still gains a full PKCS5 block, also giving 32.
            if (plaintextLength % blockSize != 0) {
                plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
            }

            byte[] plainBytes = new byte[plaintextLength];
            System.arraycopy(dataBytes, 0, plainBytes, 0, dataBytes.length);

            //将数据加密成bytes数组,并使用BASe64将其转码
            SecretKeySpec skeySpec = new SecretKeySpec(Base64.decodeLines(key), "AES");
            // The key and IV are Base64-decoded on every call; the IV must decode to 16 bytes or
            // init throws, and decrypt needs the same key and IV.
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(Base64.decodeLines(keyIv)));
            byte[] encrypted = cipher.doFinal(plainBytes);
            return Base64.encodeLines(encrypted);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * AES 解密操作
     */
    public static String decrypt(String data, String key, String keyIv) {
        try {
            //将Base64字符串解码为字节数组
            byte[] encrypted = Base64.decodeLines(data);
            //创建加密对象,并指定算法和提供的格式
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            //初始化解密
            SecretKeySpec skeySpec = new SecretKeySpec(Base64.decodeLines(key), "AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(Base64.decodeLines(keyIv)));
            // The cipher removes the PKCS5 padding, and the regex then strips every trailing zero
            // character, including any zeros that really ended the original text.
            byte[] original = cipher.doFinal(encrypted);
            //将解密后的byte数组转化为字符串,去掉加密时补的0
            return new String(original).replaceAll("\\x00+$", "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
