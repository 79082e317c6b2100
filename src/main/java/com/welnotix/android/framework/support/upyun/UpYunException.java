/*
 * Checked exception carrying a numeric code beside its message; getCode returns the same value as
 * the public code field.
 */
package com.welnotix.android.framework.support.upyun;

/**
 * 又拍云表单上传失败：code 为 HTTP 状态码或服务端返回的 code（网络错误时为 -1）
 */
public class UpYunException extends Exception {
    private static final long serialVersionUID = 1L;

    public final int code;

    public UpYunException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
