// Stand-in for the Geetest OneLogin SDK (com.geetest.onelogin), which no registry here serves and
// whose operator hand-shake is native. One-tap sign-in needs the mobile operator's gateway over a
// SIM's data connection, which isn't here: every number pre-fetch and every sign-in request ends
// in onResult with a non-200 status (posted to the main thread, as the SDK answers later), so no
// number is read and no one is signed in. cancel() drops answers not yet delivered.
package com.geetest.onelogin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cmic.sso.sdk.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class OneLoginHelper {
    private static final OneLoginHelper INSTANCE = new OneLoginHelper();

    private Handler mHandler;
    private final Map<String, AuthRegisterViewConfig> mRegisterViews = new HashMap<>();
    private Context mContext;
    private boolean mLogEnable;

    private OneLoginHelper() {
    }

    public static OneLoginHelper with() {
        return INSTANCE;
    }

    public OneLoginHelper init(Context context) {
        synchronized (this) {
            mContext = context == null ? null : context.getApplicationContext();
        }
        return this;
    }

    public OneLoginHelper setLogEnable(boolean logEnable) {
        mLogEnable = logEnable;
        return this;
    }

    public synchronized boolean isInitSuccess() {
        return mContext != null;
    }

    public boolean isPreGetTokenSuccess() {
        return false;
    }

    public boolean isRequestTokenSuccess() {
        return false;
    }

    /** No access code is ever fetched, so there is none that is still fresh. */
    public boolean isAccessCodeExpired() {
        return true;
    }

    public void preGetToken(String appId, int timeout, AbstractOneLoginListener listener) {
        answerFailed(listener, "pre-get token failed: no operator network");
    }

    public void requestToken(AbstractOneLoginListener listener) {
        requestToken(null, listener);
    }

    public void requestToken(OneLoginThemeConfig themeConfig, AbstractOneLoginListener listener) {
        answerFailed(listener, "request token failed: no operator network");
    }

    public synchronized void addOneLoginRegisterViewConfig(String viewId, AuthRegisterViewConfig config) {
        mRegisterViews.put(viewId, config);
    }

    /** Closes the sign-in page; it is never opened here. */
    public void dismissAuthActivity() {
        synchronized (this) {
            mRegisterViews.clear();
        }
    }

    public void setRequestedOrientation(Activity activity, boolean isPortrait) {
    }

    public void cancel() {
        handler().removeCallbacksAndMessages(null);
    }

    private void answerFailed(final AbstractOneLoginListener listener, final String msg) {
        if (listener == null) {
            return;
        }
        handler().post(new Runnable() {
            @Override
            public void run() {
                JSONObject result = new JSONObject();
                try {
                    result.put("status", 500);
                    result.put("msg", msg);
                } catch (Exception ignore) {
                }
                listener.onResult(result);
            }
        });
    }

    private synchronized Handler handler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }
}
