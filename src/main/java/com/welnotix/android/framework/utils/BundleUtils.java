/*
 * Builds a readable string of a Bundle's entries for logging, recursing into nested Bundles.
 */
package com.welnotix.android.framework.utils;

import android.os.Bundle;

/**
 * Bundle 的调试输出
 */
public final class BundleUtils {

    private BundleUtils() {
    }

    /** 形如 Bundle{key=value, ...}，嵌套的 Bundle 递归展开 */
    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("Bundle{");
        boolean first = true;
        for (String key : bundle.keySet()) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            Object value = bundle.get(key);
            // Non-Bundle values go through StringBuilder.append(Object), so null prints as null
            // and any other value prints through its toString.
            sb.append(key).append('=').append(value instanceof Bundle ? bundleToString((Bundle) value) : value);
        }
        return sb.append('}').toString();
    }
}
