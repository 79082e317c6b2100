package com.welnotix.android.sdk.lib.util;

import android.os.Build;

/**
 * 系统版本判断
 */
public final class SDKVersionUtils {

    private SDKVersionUtils() {
    }

    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Android 5.0 及以上（特效动画、硬解码等需要） */
    public static boolean isHighSdkVersion() {
        return hasLollipop();
    }

    public static boolean isHighVersion() {
        return hasLollipop();
    }

    public static boolean isSupportedVersion() {
        return hasLollipop();
    }

    public static boolean isSdkVersionSupported() {
        return hasLollipop();
    }

    public static boolean isAnimationSupported() {
        return hasLollipop();
    }

    public static boolean g() {
        return hasLollipop();
    }
}
