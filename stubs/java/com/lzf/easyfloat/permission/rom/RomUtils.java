/*
 * Stand-in for EasyFloat 2.x (JitPack com.github.princekin-f:EasyFloat, not served): tells which vendor ROM the device runs, from the build's manufacturer and brand.
 */
package com.lzf.easyfloat.permission.rom;

import android.os.Build;

import java.util.Locale;

public class RomUtils {

    private static boolean is(String... names) {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.ROOT);
        for (String name : names) {
            if (manufacturer.contains(name) || brand.contains(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkIsHuaweiRom() {
        return is("huawei", "honor");
    }

    public static boolean checkIsMiuiRom() {
        return is("xiaomi", "redmi");
    }

    public static boolean checkIsOppoRom() {
        return is("oppo", "realme", "oneplus");
    }

    public static boolean checkIsVivoRom() {
        return is("vivo");
    }
}
