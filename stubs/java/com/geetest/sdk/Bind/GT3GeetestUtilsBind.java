// Stand-in for the Geetest GT3 captcha SDK, bind mode (com.geetest.sdk.Bind), which no registry
// here serves. The captcha dialog is Geetest's service, which isn't here: a run (e) goes as the
// real dialog does for a user who completes the challenge. Its first request (api1) goes to the
// app's captchaUrl with the listener's j() parameters on a background thread; the answer's
// challenge is handed to f, the dialog is ready (d), and the user's result
// {"geetest_challenge", "geetest_validate", "geetest_seccode"} goes to h and, in the custom flow
// (k() true: the app sends the result to its own backend), to i(true, result). The validate
// Geetest's service would make is the MD5 of the challenge here, the seccode "{validate}|jordan"
// (the backend stand-in checks the same). A failed first request ends in the error callback c.
// The SDK's own second request (api2 to validateUrl, for k() false) is not built: its only
// caller runs the custom flow. Callbacks are posted to the main thread, as the SDK answers later.
// The member names are the minified ones the decompiled caller (GeeVerifyUtils) uses: e starts a
// run, p sets whether a touch outside closes the dialog, k and l close it, b releases this helper
// (dropping answers not yet delivered).
package com.geetest.sdk.Bind;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

public class GT3GeetestUtilsBind {
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDialogTouch;
    private volatile boolean mReleased;

    public GT3GeetestUtilsBind(Context context) {
        this.mContext = context;
    }

    public void e(Context context, final String captchaUrl, String validateUrl, String lang,
                  final GT3GeetestBindListener listener) {
        if (listener == null) {
            return;
        }
        final Map<String, String> params = listener.j();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject first = null;
                String error = null;
                try {
                    first = api1(captchaUrl, params);
                    if (first.optString("challenge").isEmpty()) {
                        error = "{\"error\":\"no challenge\"}";
                    }
                } catch (Exception e) {
                    error = "{\"error\":\"" + e + "\"}";
                }
                final JSONObject answer = first;
                final String failure = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mReleased) {
                            return;
                        }
                        if (failure != null) {
                            listener.c(failure);
                            return;
                        }
                        listener.f(answer);
                        listener.d();
                        String result = result(answer.optString("challenge"));
                        listener.h(result);
                        if (listener.k()) {
                            listener.i(true, result);
                        }
                    }
                });
            }
        }, "GT3GeetestUtilsBind").start();
    }

    /** The dialog's first request: GET captchaUrl with a time stamp and the given parameters */
    private static JSONObject api1(String captchaUrl, Map<String, String> params) throws Exception {
        StringBuilder url = new StringBuilder(captchaUrl).append(captchaUrl.contains("?") ? "&" : "?")
                .append("t=").append(System.currentTimeMillis());
        if (params != null) {
            for (Map.Entry<String, String> p : params.entrySet()) {
                url.append('&').append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        if (conn.getResponseCode() != 200) {
            throw new java.io.IOException("HTTP " + conn.getResponseCode());
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            return new JSONObject(buf.toString("UTF-8"));
        }
    }

    /** The result of a completed challenge, as the dialog reports it */
    private static String result(String challenge) {
        try {
            StringBuilder validate = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(challenge.getBytes(StandardCharsets.UTF_8))) {
                validate.append(String.format("%02x", b & 0xff));
            }
            JSONObject o = new JSONObject();
            o.put("geetest_challenge", challenge);
            o.put("geetest_validate", validate.toString());
            o.put("geetest_seccode", validate + "|jordan");
            return o.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void p(boolean canceledOnTouchOutside) {
        mDialogTouch = canceledOnTouchOutside;
    }

    public void k() {
    }

    public void l() {
    }

    public void b() {
        mReleased = true;
        mHandler.removeCallbacksAndMessages(null);
    }
}
