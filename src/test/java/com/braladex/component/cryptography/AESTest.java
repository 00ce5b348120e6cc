/*
 * Tests AES from this package through round trips with a fixed 16-byte key and IV given as Base64
 * text. Data must come back unchanged under the same key, a wrong key must not give back the plain
 * text, and a key of illegal length makes encrypt return null instead of throwing.
 */
package com.braladex.component.cryptography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class AESTest {

    /**
     * 16 ASCII bytes, a 128-bit key, encoded with this package's Base64.encodeLines; the IV below
     * is also 16 bytes.
     */
    private static final String Key = Base64.encodeLines("0123456789abcdef".getBytes(StandardCharsets.UTF_8));
    private static final String Iv = Base64.encodeLines("fedcba9876543210".getBytes(StandardCharsets.UTF_8));

    @Test
    public void decryptsWhatItEncrypts() {
        String data = "会员卡号 6222 0000 1234";
        String encrypted = AES.encrypt(data, Key, Iv);
        // The encrypted text must differ from the input, so a pass-through encrypt fails here.
        assertNotEquals(data, encrypted);
        assertEquals(data, AES.decrypt(encrypted, Key, Iv));
    }

    @Test
    public void wrongKeyOrIllegalKeyGivesNull() {
        String encrypted = AES.encrypt("data", Key, Iv);
        String otherKey = Base64.encodeLines("abcdef0123456789".getBytes(StandardCharsets.UTF_8));
        // Only inequality is asserted, so the test accepts either null or a different string from
        // a wrong key.
        assertNotEquals("data", AES.decrypt(encrypted, otherKey, Iv));
        // a 5 byte key is no AES key
        assertNull(AES.encrypt("data", Base64.encodeLines(new byte[5]), Iv));
    }
}
