package com.belvirix.frwe.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 加解密。密文为 DES/ECB/PKCS5Padding 的结果再做 Base64（不换行）。
 */
public class DESEncoder {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    /**
     * DES takes an 8-byte key. Changing it makes every value stored before unreadable.
     */
    private static final byte[] KEY = "fRwE#k3y".getBytes(UTF_8);

    /**
     * 加密。null 和 "" 都返回 ""。
     */
    public static String encrypt(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(UTF_8));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            // DES is part of every Java and Android platform, so this is not expected.
            throw new IllegalStateException("DES encrypt failed", e);
        }
    }

    /**
     * 解密。null、"" (an absent key) return null; text that is not this class's cipher text
     * returns "". Neither throws.
     */
    public static String decrypt(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            byte[] data = Base64.decode(text, Base64.NO_WRAP);
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), UTF_8);
        } catch (Exception e) {
            // Bad Base64, a wrong block length or bad padding: not our cipher text.
            L.w("DESEncoder: not cipher text, returning \"\"");
            return "";
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(KEY, "DES"));
        return cipher;
    }
}
