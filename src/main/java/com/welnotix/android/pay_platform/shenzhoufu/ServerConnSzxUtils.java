package com.welnotix.android.pay_platform.shenzhoufu;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Card data of a 神州付 (prepaid phone card) payment: the card type, amount, card number and
 * password are joined with "@" and DES-encrypted with the merchant key, then Base64-encoded, so
 * the card password never travels in clear.
 */
public class ServerConnSzxUtils {

    public static String encryptFour(String cardType, String amount, String cardNo, String cardPwd, String key) {
        String plain = cardType + "@" + amount + "@" + cardNo + "@" + cardPwd;
        try {
            byte[] keyBytes = key == null ? new byte[8] : key.getBytes(StandardCharsets.UTF_8);
            if (keyBytes.length < 8) {
                byte[] padded = new byte[8];
                System.arraycopy(keyBytes, 0, padded, 0, keyBytes.length);
                keyBytes = padded;
            }
            SecretKey secret = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secret);
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
