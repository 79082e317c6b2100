/*
 * Provides static helpers that read app and device facts: a lowercase hex SHA-1 of the app's first
 * signing certificate, the "value" column from a cursor's first row, and a system property fetched
 * by reflection through a class the caller names. The signature and property lookups catch
 * failures and return an empty string or null instead of throwing. The cursor helper returns null
 * for a null, closed or empty cursor, or one without a "value" column.
 */
package com.reyun.tracking.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;

import java.lang.reflect.Method;
import java.security.MessageDigest;

public class SystemInfoUtils {
    private static String TAG = "OAIDInfo";

    static String getTag() {
        return TAG;
    }

    /**
     * 获取app的SHA1签名信息
     */
    @SuppressLint("WrongConstant")
    public static String getSignatureSha1(Context context) {
        String packageName = context.getPackageName();
        PackageInfo packageInfo = null;
        Signature[] signatures = null;
        try {
            // Only the first entry of the signatures array is hashed, even if the package reports
            // several.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            signatures = packageInfo.signatures;
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = "";
        if (signatures != null && signatures.length > 0) {
            Signature signature = signatures[0];
            byte[] publicKey = signature.toByteArray();
            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance("SHA1");
                if (digest != null) {
                    byte[] digestBytes = digest.digest(publicKey);
                    StringBuilder hexString = new StringBuilder();
                    for (byte currentByte : digestBytes) {
                        // Adding 0x100 forces three hex digits, and substring keeps the last two,
                        // so every byte becomes exactly two characters. For example, byte 0x0A
                        // gives 10 + 256 = 266 = "10a", which yields "0a". Byte -1 gives 255 + 256
                        // = 511 = "1ff", which yields "ff".
                        String shaHex = Integer.toHexString(0x0100 + (currentByte & 0x00ff)).substring(1, 3);
                        hexString.append(shaHex);
                    }
                    return hexString.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached when there are no signatures or when the digest throws, so callers get "" rather
        // than null.
        return result;
    }

    public static String getCursorValue(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        String value = null;
        // This moves the caller's cursor to its first row as a side effect.
        boolean hasRow = cursor.moveToFirst();
        // getColumnIndex returns -1 for a missing column, which the check below turns into a null
        // result.
        int columnIndex = cursor.getColumnIndex("value");
        if (hasRow && columnIndex >= 0) {
            value = cursor.getString(columnIndex);
        }

        return value;
    }


    /**
     * 通过反射获取系统属性
     */
    public static String getSystemProperty(String propName, String className) {
        if (propName == null) {
            return null;
        }
        String value;
        try {
            Class<?> c = Class.forName(className);
            Method get = c.getMethod("get", String.class, String.class);
            // The Class object is passed as the receiver, so only a static get(String, String) can
            // succeed. "unknown" is the default argument handed to it. A missing class or method,
            // or a non-String result, ends in the catch and yields null.
            value = (String) (get.invoke(c, propName, "unknown"));
        } catch (Exception ignored) {
            value = null;
        }
        return value;
    }
}
