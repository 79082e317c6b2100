/*
 * Wraps Html.fromHtml so callers can pass flags on any API level. A null string becomes an empty
 * one, and the flags are used from Android N onward but dropped on older releases.
 */
package com.welnotix.android.framework.utils;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

/**
 * Html.fromHtml 的版本兼容封装，null 按空串处理
 */
public final class MemeHtml {

    private MemeHtml() {
    }

    public static Spanned fromHtml(String html, int flags) {
        String source = html == null ? "" : html;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, flags);
        }
        return Html.fromHtml(source);
    }

    public static Spanned fromHtmlLegacy(String html) {
        // FROM_HTML_MODE_LEGACY matches the behaviour of the pre-N one-argument form, so both
        // branches render the same.
        return fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
