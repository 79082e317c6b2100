// Stand-in for the QQ open SDK (com.tencent.tauth), which no registry here serves: the error a
// QQ sign-in or share reports through IUiListener.onError.
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
