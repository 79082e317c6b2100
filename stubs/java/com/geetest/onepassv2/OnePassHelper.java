// Stand-in for the Geetest OnePass SDK (com.geetest.onepassv2), which no registry here serves and
// whose operator hand-shake is native. Checking that a phone number belongs to this device needs
// the mobile operator's gateway over a SIM's data connection, which isn't here: every check ends
// in onTokenFail (posted to the main thread, as the SDK answers later), so no number is verified.
// cancel() drops answers not yet delivered.
package com.geetest.onepassv2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.geetest.onepassv2.listener.OnePassListener;

import org.json.JSONObject;

public class OnePassHelper {
    private static final OnePassHelper INSTANCE = new OnePassHelper();

    private Handler mHandler;
    private Context mContext;
    private String mApiServer;

    private OnePassHelper() {
    }

    public static OnePassHelper with() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        mContext = context == null ? null : context.getApplicationContext();
    }

    public synchronized void setApiServer(String apiServer) {
        mApiServer = apiServer;
    }

    public void getToken(final String phone, String appId, final OnePassListener listener) {
        if (listener == null) {
            return;
        }
        handler().post(new Runnable() {
            @Override
            public void run() {
                JSONObject result = new JSONObject();
                try {
                    result.put("status", 500);
                    result.put("msg", "number check failed: no operator network");
                } catch (Exception ignore) {
                }
                listener.onTokenFail(result);
            }
        });
    }

    public void cancel() {
        handler().removeCallbacksAndMessages(null);
    }

    private synchronized Handler handler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }
}
