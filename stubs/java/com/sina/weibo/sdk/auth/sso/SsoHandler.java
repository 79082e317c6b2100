// Stand-in for the Sina Weibo SDK 4.x (com.sina.weibo.sdk), which no registry here serves (the
// served 11.x has another API). Sign-in goes through the Weibo client or Weibo's web page, neither of which is here:
// authorize() always ends in WbAuthListener.cancel() (posted to the main thread, as the result
// comes back after the caller returns), so no one is signed in.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WbAuthListener;

public class SsoHandler {
    private final Activity mActivity;
    private WbAuthListener mAuthListener;

    public SsoHandler(Activity activity) {
        this.mActivity = activity;
    }

    public void authorize(final WbAuthListener listener) {
        this.mAuthListener = listener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.cancel();
            }
        });
    }

    /** Hands the sign-in activity's result on; no sign-in activity is ever started here. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
