// Stand-in for the Geetest GT3 captcha SDK, bind mode (com.geetest.sdk.Bind), which no registry
// here serves. The captcha is served and checked by Geetest's servers, which aren't here: a run
// (e) ends in the listener's error callback c (posted to the main thread, as the SDK answers
// later), so nothing is verified. The member names are the minified ones the decompiled caller
// (GeeVerifyUtils) uses: e starts a run, p sets whether a touch outside closes the dialog,
// k and l close it, b releases this helper (dropping answers not yet delivered).
package com.geetest.sdk.Bind;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GT3GeetestUtilsBind {
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDialogTouch;

    public GT3GeetestUtilsBind(Context context) {
        this.mContext = context;
    }

    public void e(Context context, String captchaUrl, String validateUrl, String lang,
                  final GT3GeetestBindListener listener) {
        if (listener == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.c("{\"error\":\"captcha service unavailable\"}");
            }
        });
    }

    public void p(boolean canceledOnTouchOutside) {
        mDialogTouch = canceledOnTouchOutside;
    }

    public void k() {
    }

    public void l() {
    }

    public void b() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
