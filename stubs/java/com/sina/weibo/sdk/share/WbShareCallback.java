// Stand-in for the Sina Weibo SDK 4.x (com.sina.weibo.sdk), which no registry here serves (the
// served 11.x has another API): the result callback of a Weibo share.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareFail();

    void onWbShareCancel();
}
