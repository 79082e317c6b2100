/*
 * Provides two string transforms that both end in lowercase hex through the shared toHex: a
 * symmetric RC4 cipher keyed by one fixed byte array, and an MD5 digest. RC4 rebuilds its state
 * from the key on every call, so encrypt and decrypt run the same byte operation and each call
 * stands alone. Strings go through UTF-8 in both directions. Failures come back as null from RC4
 * and as an empty string from MD5.
 */
package com.welnotix.android.sdk.lib.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加解密工具
 */
public final class SecurityUtils {

    private SecurityUtils() {
    }

    /**
     * RC4 加解密：加密结果为小写十六进制字符串。
     * 用于本地保存的数据（如记住的密码、加密存储的键值）。
     */
    public static final class RC4 {
        /** 本地数据的密钥 */
        private static final byte[] KEY = "welnotix.local.store".getBytes();

        private RC4() {
        }

        /**
         * Key scheduling fills and shuffles the 256-entry state, then each output byte is the
         * input byte XOR one keystream byte; since the state is rebuilt from KEY every call,
         * running crypt twice restores the input, and an empty array gives an empty array.
         */
        private static byte[] crypt(byte[] data) {
            int[] s = new int[256];
            for (int i = 0; i < 256; i++) {
                s[i] = i;
            }
            int j = 0;
            for (int i = 0; i < 256; i++) {
                // The & 0xff masks keep indexes inside 0..255 and read key bytes as unsigned, so a
                // byte of -56 counts as 200.
                j = (j + s[i] + (KEY[i % KEY.length] & 0xff)) & 0xff;
                int t = s[i];
                s[i] = s[j];
                s[j] = t;
            }
            byte[] out = new byte[data.length];
            int i = 0;
            j = 0;
            for (int k = 0; k < data.length; k++) {
                i = (i + 1) & 0xff;
                j = (j + s[i]) & 0xff;
                int t = s[i];
                s[i] = s[j];
                s[j] = t;
                out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 0xff]);
            }
            return out;
        }

        /** 加密，null 返回 null */
        public static String encrypt(String plain) {
            if (plain == null) {
                return null;
            }
            try {
                // Each UTF-8 byte becomes two hex characters, so "ab" (2 bytes) encrypts to 4
                // characters.
                return toHex(crypt(plain.getBytes("UTF-8")));
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }

        /** 解密 encrypt 的结果，不是合法的十六进制时返回 null */
        public static String decrypt(String hex) {
            // An odd length cannot be whole hex pairs; a non-hex pair later makes parseInt throw,
            // and the catch turns that into null.
            if (hex == null || hex.length() % 2 != 0) {
                return null;
            }
            try {
                byte[] data = new byte[hex.length() / 2];
                for (int i = 0; i < data.length; i++) {
                    // parseInt gives 0..255, and the cast to byte wraps values over 127, so "ff"
                    // becomes -1.
                    data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
                }
                return new String(crypt(data), "UTF-8");
            } catch (Exception e) {
                return null;
            }
        }
    }

    /** MD5 摘要，结果为32位小写十六进制 */
    public static final class MD5 {
        private MD5() {
        }

        public static String encode(String text) {
            // null gives "", the same as a failure, not the digest of an empty string.
            if (text == null) {
                return "";
            }
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                // An MD5 digest is always 16 bytes, which becomes 32 hex characters.
                return toHex(digest.digest(text.getBytes("UTF-8")));
            } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                return "";
            }
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking after the shift stops sign extension, so byte -1 becomes "ff", and byte 10
            // becomes "0a" with its leading zero kept.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
