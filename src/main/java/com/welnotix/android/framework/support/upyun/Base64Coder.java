/*
 * Converts text to and from Base64 of its UTF-8 bytes with no line breaks, passing null through.
 * "hi" encodes to "aGk=", and malformed input to decodeString throws IllegalArgumentException.
 */
package com.welnotix.android.framework.support.upyun;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64 编解码（UTF-8 文本，不换行）
 */
public final class Base64Coder {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private Base64Coder() {
    }

    public static String encodeString(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
    }

    public static String decodeString(String base64) {
        if (base64 == null) {
            return null;
        }
        return new String(Base64.decode(base64, Base64.NO_WRAP), UTF_8);
    }
}
