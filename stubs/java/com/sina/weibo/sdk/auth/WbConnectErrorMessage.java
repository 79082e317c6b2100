// Stand-in for the Sina Weibo SDK 4.x (com.sina.weibo.sdk), which no registry here serves (the
// served 11.x has another API): the error a failed Weibo sign-in reports.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
    private String errorCode;
    private String errorMessage;

    public WbConnectErrorMessage(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
