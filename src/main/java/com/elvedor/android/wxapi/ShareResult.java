/*
 * Carries the outcome of a share as a code and a message, and only CODE_SUCCESS counts as success.
 * Unless set, code starts at CODE_DEFAULT and message at an empty string.
 */
package com.elvedor.android.wxapi;

/**
 * 分享的结果代码
 */
public class ShareResult {

    /**
     * 默认
     */
    public static final int CODE_DEFAULT = 0;
    /**
     * 成功
     */
    public static final int CODE_SUCCESS = 1;
    /**
     * 失败
     */
    public static final int CODE_FAILURE = 2;
    /**
     * 当前的错误码
     */
    private int code = 0;
    /**
     * 当前的错误信息
     */
    private String message = "";

    /**
     * 获得错误码
     */
    public int getCode() {
        return code;
    }

    /**
     * 获得错误信息
     */
    public String getMessage() {
        return message;
    }

    /**
     * 获得是否成功
     *
     * @return true成功,false不成功
     */
    public boolean isSuccess() {
        // CODE_DEFAULT, CODE_FAILURE and any other value all give false here.
        return code == CODE_SUCCESS;
    }

    /**
     * 设置错误码
     */
    public void setCode(int code) {
        this.code = code;
    }

    /**
     * 设置错误信息
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 初始化信息
     *
     * @param code    错误码
     * @param message 错误信息
     */
    public ShareResult(int code, String message) {
        // The code is stored as given, with no check against the three constants.
        this.code = code;
        this.message = message;
    }

    public ShareResult() {
    }
}
