// Stand-in for the QQ open SDK (com.tencent.tauth), which no registry here serves. Shares go
// through the QQ client, which isn't here: every share ends in IUiListener.onError (QQ not
// installed), so nothing is shared and no QQ account is signed in.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
    /** The error code a share reports when there is no QQ client to hand it to. */
    static final int ERROR_QQ_NOT_INSTALLED = -7;

    private final String mAppId;
    private final Context mContext;

    private Tencent(String appId, Context context) {
        this.mAppId = appId;
        this.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Tencent createInstance(String appId, Context context) {
        if (appId == null || context == null) {
            return null;
        }
        return new Tencent(appId, context);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    private static void notInstalled(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed"));
        }
    }
}
