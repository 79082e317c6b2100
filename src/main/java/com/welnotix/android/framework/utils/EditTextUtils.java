/*
 * Turns an EditText into a numeric field capped at six characters for SMS codes.
 */
package com.welnotix.android.framework.utils;

import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

/**
 * 输入框设置
 */
public final class EditTextUtils {

    private static final int SMS_CODE_LENGTH = 6;

    private EditTextUtils() {
    }

    /** 短信验证码输入框：只能输入数字，最多 6 位 */
    public static void setupEditText(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces any existing filters, leaving the length cap as the only one.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(SMS_CODE_LENGTH)});
    }
}
