/*
 * Parses Alipay's raw result string into its status. It splits the string on semicolons and, from
 * each part starting with resultStatus, takes the text between "resultStatus={" and the last "}".
 * A null or empty input leaves the status null.
 */
package com.welnotix.android.pay_platform.alipay;

import android.text.TextUtils;

/**
 * What the Alipay payment returned, as "resultStatus={9000};result={...};memo={...}". Status
 * 9000 is paid, 8000 is being confirmed, anything else failed.
 */
public class PayResult {

    private String resultStatus;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // When several parts start with resultStatus, the last one wins.
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            }
        }
    }

    private static String valueOf(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        int end = content.lastIndexOf("}");
        // "resultStatus={9000}" gives "9000"; a part without the prefix, or with its last } before
        // the value, gives null.
        if (start < 0 || end < start + prefix.length()) {
            return null;
        }
        return content.substring(start + prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
