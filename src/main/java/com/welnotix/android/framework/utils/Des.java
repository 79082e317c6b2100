/*
 * Encrypts a string with DES in CBC mode with PKCS5 padding and returns Base64 without line
 * breaks. The key and the text are both read as UTF-8. Every crypto failure propagates to the
 * caller as a checked exception.
 */
package com.welnotix.android.framework.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES 加密（CBC，IV 取密钥前 8 字节），结果为 Base64
 */
public final class Des {

    private Des() {
    }

    public static String encrypt(String text, String key) throws Exception {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        // DESKeySpec reads the first 8 key bytes and throws InvalidKeyException when fewer than 8
        // are given.
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
        byte[] iv = new byte[8];
        System.arraycopy(keyBytes, 0, iv, 0, Math.min(8, keyBytes.length));
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
        // NO_WRAP keeps the output on a single line.
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
