// Stand-in for the Sina Weibo SDK 4.x (com.sina.weibo.sdk), which no registry here serves (the
// served 11.x has another API). A share is handed to the Weibo client or Weibo's web page, neither of which is here, so
// every share fails: the sharing activity, when it is a WbShareCallback, gets onWbShareFail()
// (posted to the main thread, as the result comes back after the caller returns). No result
// intent ever comes back, so doResultIntent has nothing to report.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private final Activity mActivity;
    private boolean mRegistered;

    public WbShareHandler(Activity activity) {
        this.mActivity = activity;
    }

    public void registerApp() {
        mRegistered = true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!(mActivity instanceof WbShareCallback)) {
            return;
        }
        final WbShareCallback callback = (WbShareCallback) mActivity;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onWbShareFail();
            }
        });
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
    }
}
