/*
 * Stores ints, longs and strings in the named store FILE_NAME, passing both key and value through
 * SecurityUtils.RC4.encrypt before writing and decrypting values on read; numbers are kept as
 * decimal text. init must run before any get or put, because it opens the store held in the static
 * prefs field that every instance method reads. getInstance hands out one lazily built instance
 * with no state of its own.
 */
package com.welnotix.android.framework.storage.environment;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welnotix.android.sdk.lib.util.SecurityUtils;

public class SecretFileUtil {

    private static SharedPreferences prefs;
    private static Context context;

    public static final String FILE_NAME = "aaa.dat";

    private static SecretFileUtil instance;

    public static SecretFileUtil getInstance() {
        if (null == instance) {
            synchronized (SecretFileUtil.class) {
                if (null == instance) {
                    instance = new SecretFileUtil();
                }
            }
        }
        return instance;
    }


    public static void init(Context context) {
        SecretFileUtil.context = context;
        prefs = Preferences.getNamedPreferences(FILE_NAME);
    }


    public int getInt(String key, int defaultValue) {
        String encodeKey = SecurityUtils.RC4.encrypt(key);
        // A missing key yields the default as text, which the next check turns back into
        // defaultValue: with default 5 and no entry, result is "5", it equals "5", and 5 is
        // returned.
        String result = prefs.getString(encodeKey, defaultValue + "");
        if (result == null || result.equals(defaultValue + "")) {
            return defaultValue;
        }
        String value = SecurityUtils.RC4.decrypt(result);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        // Integer.valueOf throws NumberFormatException if the decrypted text is not a decimal int.
        return Integer.valueOf(value);
    }

    public long getLong(String key, long defaultValue) {
        String encodeKey = SecurityUtils.RC4.encrypt(key);
        String result = prefs.getString(encodeKey, defaultValue + "");
        if (result == null || result.equals(defaultValue + "")) {
            return defaultValue;
        }
        String value = SecurityUtils.RC4.decrypt(result);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        return Long.valueOf(value);
    }

    public String getString(String key, String defaultValue) {
        String encodeKey = SecurityUtils.RC4.encrypt(key);
        // With a null default, an absent key returns null through the null check below.
        String result = prefs.getString(encodeKey, defaultValue);
        if (result == null || result.equals(defaultValue)) {
            return defaultValue;
        }
        return SecurityUtils.RC4.decrypt(result);
    }


    public void putInt(String key, int value) {
        String encodeKey = SecurityUtils.RC4.encrypt(key);
        String encodeValue = SecurityUtils.RC4.encrypt(value + "");
        prefs.edit().putString(encodeKey, encodeValue).commit();
    }

    public void putLong(String key, long value) {

        String encodeKey = SecurityUtils.RC4.encrypt(key);
        String encodeValue = SecurityUtils.RC4.encrypt(value + "");
        prefs.edit().putString(encodeKey, encodeValue).commit();
    }


    public void putString2(String key, String value) {

        String encodeKey = SecurityUtils.RC4.encrypt(key);
        String encodeValue = SecurityUtils.RC4.encrypt(value);
        prefs.edit().putString(encodeKey, encodeValue).commit();

    }
}
