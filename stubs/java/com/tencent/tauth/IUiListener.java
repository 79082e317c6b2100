// Stand-in for the QQ open SDK (com.tencent.tauth), which no registry here serves: the result
// callback of a QQ sign-in or share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
