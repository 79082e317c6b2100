/*
 * Lists the purposes a verification code can be requested for. getValue returns the fixed integer
 * sent with the request, 1 for LOGIN up to 5 for VERIFY_STAR_MOBILE.
 */
package com.welnotix.android.cloudapi.config;

/**
 * 短信验证码类型，作为发送验证码请求的 "type" 参数
 */
public enum SmsCodeType {

    LOGIN(1),               // 验证码登录
    FIND_PASSWORD(2),       // 找回密码
    BIND_MOBILE(3),         // 绑定手机号
    VERIFY_MOBILE(4),       // 验证手机号
    VERIFY_STAR_MOBILE(5);  // 验证主播手机号

    private final int mValue;

    private SmsCodeType(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
