/*
 * Holds the app ids and their 32-byte sign keys for the live-room SDK, and converts keys to and
 * from comma-separated "0x.." text. getSignKeyForId picks a key by checking the main, dev and
 * backup ids in that order. toHexString and parseSignKey are inverse conversions: the output of
 * one, for 32 bytes, parses back to the same bytes.
 */
package com.welnotix.android.utils;

/**
 * 即构 appID 与 signKey 管理
 */
public class ZegoAppHelper {
    /**
     * All three id constants hold the same value, so the main check matches first for each of
     * them.
     */
    public static final long appIdMain = 2999925240L;

    public static final long appIdBackup = 2999925240L;

    public static final long appIdDev = 2999925240L;

    // signKey 占位，使用前替换为实际的 32 字节 key
    private static final byte[] testSignKey = {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };
    private static final byte[] releaseSignKey = {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };
    private static final byte[] backupSignKey = {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    /**
     * Private constructor plus this eagerly built instance keep the class to one object.
     */
    private static ZegoAppHelper instance = new ZegoAppHelper();
    byte[] signKey = new byte[]{
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
    };


    private ZegoAppHelper() {
    }

    /**
     * bytes must be non-empty: for an empty array setLength gets -1 and throws. OR-ing with
     * 0xffffff00 gives an eight-digit hex string whose last two digits are the byte, so -1 becomes
     * "ff" and 10 becomes "0a"; the trailing comma is removed at the end.
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();

        for (byte b : bytes) {
            builder.append("0x")
                    .append(Integer.toHexString(0xffffff00 | b).substring(6))
                    .append(",");
        }
        builder.setLength(builder.length() - 1);
        return builder.toString();
    }

    public static boolean isKnownAppId(long appId) {
        if (isMainAppId(appId)) {
            return true;
        }
        if (isDevAppId(appId)) {
            return true;
        }
        if (isBackupAppId(appId)) {
            return true;
        }
        return false;
    }

    /**
     * Needs exactly 32 comma-separated tokens, or it throws NumberFormatException. Each token is
     * trimmed, its "0x" is removed, and it is parsed as hex; "0xff" parses to 255, which the cast
     * turns into the byte -1. A bad hex token also throws NumberFormatException.
     */
    public static byte[] parseSignKey(String str) throws NumberFormatException {
        String[] numbers = str.split(",");
        if (numbers.length != 32) {
            throw new NumberFormatException("App Sign Key Illegal");
        }
        byte[] result = new byte[32];
        for (int i = 0; i < 32; i++) {
            result[i] = (byte) (int) Integer.valueOf(numbers[i].trim().replace("0x", ""), 16);
        }
        return result;
    }

    /**
     * Returns null for an id that matches none of the three; the first check that matches decides
     * which key is returned.
     */
    public static byte[] getSignKeyForId(long appId) {
        if (isMainAppId(appId)) {
            return releaseSignKey;
        }
        if (isDevAppId(appId)) {
            return testSignKey;
        }
        if (isBackupAppId(appId)) {
            return backupSignKey;
        }
        return null;
    }

    public static boolean isBackupAppId(long appId) {
        return appId == appIdBackup;
    }

    public static boolean isMainAppId(long appId) {
        return appId == appIdMain;
    }

    public static boolean isDevAppId(long appId) {
        return appId == appIdDev;
    }

}
