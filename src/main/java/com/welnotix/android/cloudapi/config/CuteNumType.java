/*
 * Limits cute-number listing to four, five or six digits; getValue returns the digit count sent as
 * the digit parameter.
 */
package com.welnotix.android.cloudapi.config;

/**
 * 萌号类型，值为萌号位数
 */
public enum CuteNumType {

    FOUR(4),    // 四位萌号
    FIVE(5),    // 五位萌号
    SIX(6);     // 六位萌号

    private final int mValue;

    private CuteNumType(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
