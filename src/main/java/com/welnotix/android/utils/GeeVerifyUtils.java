/*
 * A process-wide singleton runs a Geetest captcha check before a user action and reports each
 * outcome to one JVerifyListener. initVerify stores the listener, creates the binding and, unless
 * captcha is already known to be on, fetches the server config and reports the open flag through
 * geeVerifyState. verify then either fetches fresh challenge data or, when captcha is off, tells
 * the listener to use userOldVerify. When a challenge is valid, startVerify runs the captcha flow,
 * and its callbacks post success or failure to the UI thread. The instance, binding, listener and
 * open flag are shared across calls until release clears the binding and listener.
 */
package com.welnotix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.geetest.sdk.Bind.GT3GeetestBindListener;
import com.geetest.sdk.Bind.GT3GeetestUtilsBind;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.GeeTestInfoResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.crash.CrashHelper;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.zallevan.android.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>Description: 验证码接入</p>
 */
public class GeeVerifyUtils {
    /**
     * Created lazily by getInstance, so every caller shares the binding, listener and open flag
     * stored on it.
     */
    private static GeeVerifyUtils instance;
    private GT3GeetestUtilsBind geeTestBind;

    private JVerifyListener listener;
    /**
     * Copied from the server config's open flag. verify branches on it, and once it is true
     * initVerify skips its config request. release does not reset it.
     */
    private boolean geeTestOpen;
    public static final String EMPTY = "";

    /**
     * Synchronized so that two first calls from different threads cannot create two instances.
     */
    public static synchronized GeeVerifyUtils getInstance() {
        if (instance == null)
            instance = new GeeVerifyUtils();
        return instance;
    }

    /**
     * Reuses the binding made by initVerify when one exists. Returns without starting when the
     * context resolves to no activity or to one that is finishing.
     */
    private void startVerify(final Context context, String gt, String challenge, boolean success) {
        if (geeTestBind == null)
            geeTestBind = new GT3GeetestUtilsBind(context);

        Activity activity = ActivityManager.getActivity(context);
        if (activity == null || activity.isFinishing())
            return;

        // Joins the user base URL and "authcode/geetest3" with "/" between the parts.
        String url = StringUtils.join("/", APIConfig.getUserUrl(), "authcode/geetest3");
        geeTestBind.e(activity, url, EMPTY, null, new GT3GeetestBindListener() {
            @Override
            public Map<String, String> j() {
                Map<String, String> params = new HashMap<>();
                params.put("testkey", "12315");
                return params;
            }

            @Override
            public Map<String, String> a() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            public void d() {
                PromptUtils.dismissProgressDialog();
            }

            @Override
            public void h(String result) {
            }

            @Override
            public boolean k() {
                return true;
            }

            @Override
            public void g(JSONObject jsonObject) {
            }

            @Override
            public void f(JSONObject jsonObject) {
            }

            @Override
            public void e(String result) {
                // Only an empty result leads to the k call on the binding. Any non-empty result is
                // ignored.
                if (TextUtils.isEmpty(result))
                    geeTestBind.k();
            }

            @Override
            public void i(boolean status, String result) {
                // Only a true status is handled, and a false status does nothing here. getString
                // throws when any of the three keys is missing, which sends control to the catch
                // block with its toast and geeVerifyFail.
                if (status) {
                    try {
                        JSONObject object = new JSONObject(result);
                        final Map<String, Object> map = new HashMap<>();
                        map.put("geetest_challenge", object.getString("geetest_challenge"));
                        map.put("geetest_validate", object.getString("geetest_validate"));
                        map.put("geetest_seccode", object.getString("geetest_seccode"));
                        // The extras passed to geeVerifySuccess hold the three parsed values plus
                        // this fixed version string.
                        map.put("geetest_v", "3.0");

                        // release may have cleared the listener, or the activity may be closing.
                        // Either case drops the result silently instead of posting it.
                        if (listener == null)
                            return;
                        Activity activity = ActivityManager.getActivity(context);
                        if (activity == null || activity.isFinishing())
                            return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                geeTestBind.l();
                                listener.geeVerifySuccess(map);
                            }
                        });
                    } catch (Exception e) {
                        PromptUtils.showToast("验证信息处理失败");
                        e.printStackTrace();
                        if (listener == null)
                            return;
                        Activity activity = ActivityManager.getActivity(context);
                        if (activity == null || activity.isFinishing())
                            return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.geeVerifyFail();
                            }
                        });
                    }
                }
            }

            @Override
            public void b(int i) {

            }

            // Dismisses the dialog and, under the same listener and activity checks, reports
            // geeVerifyFail on the UI thread.
            @Override
            public void c(String result) {
                PromptUtils.dismissProgressDialog();
                if (listener == null)
                    return;
                Activity activity = ActivityManager.getActivity(context);
                if (activity == null || activity.isFinishing())
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.geeVerifyFail();
                    }
                });
            }
        });
        geeTestBind.p(true);
    }

    /**
     * Shows a progress dialog and fetches the config again. It updates the open flag and starts
     * the captcha only when both gt and challenge are present; otherwise it falls back.
     */
    private void requestGeeTestInfo(final Context context) {
        PromptUtils.showProgressDialog(context, context.getString(R.string.requesting));
        UserSystemAPI.getGeeTestConfig().execute(new RequestCallback<GeeTestInfoResult>() {
            @Override
            public void onRequestSuccess(GeeTestInfoResult data) {
                // result becomes true only when both challenge and gt are non-empty. An exception,
                // such as getData returning null, leaves it false. In that case geeTestOpen keeps
                // its old value if the throw came before the assignment.
                boolean result = false;
                String gt = null;
                String challenge = null;
                int success = 0;
                try {
                    geeTestOpen = data.getData().isOpen();
                    challenge = data.getChallenge();
                    gt = data.getGt();
                    success = data.getSuccess();
                    if (TextUtils.isEmpty(challenge) || TextUtils.isEmpty(gt))
                        result = false;
                    else
                        result = true;
                } catch (Exception ignore) {
                }

                // The current time is stored whether or not the config was usable. commit writes
                // synchronously.
                Preferences.currentEditor().putLong("last_frequent_login_time",
                        System.currentTimeMillis()).commit();

                PromptUtils.dismissProgressDialog();
                if (!result)
                    fallbackToOldVerify();
                else {
                    try {
                        // A success value of 1 becomes true, and any other value becomes false.
                        // Anything thrown while starting is sent to CrashHelper, and the method
                        // then falls back.
                        startVerify(context, gt, challenge, success == 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CrashHelper.reportException(e);
                        fallbackToOldVerify();
                    }
                }
            }

            @Override
            public void onRequestFailure(GeeTestInfoResult error) {
                // 获取不到验证信息切不显示替换验证
                if (!geeTestOpen && listener != null) {
                    listener.userOldVerify();
                } else {
                    PromptUtils.showToast(String.format("获取验证码信息失败(%d)", error.getCode()));
                }
                PromptUtils.dismissProgressDialog();
            }
        });

    }

    /**
     * Applies the same rule as a request failure, but the toast carries no error code.
     */
    private void fallbackToOldVerify() {
        // 获取不到验证信息切不显示替换验证
        if (!geeTestOpen && listener != null) {
            listener.userOldVerify();
        } else {
            PromptUtils.showToast("获取验证信息无效");
        }
    }

    private GeeVerifyUtils() {
    }

    /**
     * After this, pending callbacks find no listener and return, and the next initVerify or
     * startVerify builds a new binding.
     */
    public void release() {
        if (geeTestBind != null) {
            geeTestBind.b();
            geeTestBind = null;
        }
        listener = null;
    }

    public GT3GeetestUtilsBind getGeeTestBind() {
        return geeTestBind;
    }

    /**
     * Replaces any earlier binding. geeVerifyState is reported in both branches, after a network
     * round trip only when the flag is still false.
     */
    public void initVerify(Context context, JVerifyListener listener) {
        this.listener = listener;
        geeTestBind = new GT3GeetestUtilsBind(context);
        if (!geeTestOpen) {
            PromptUtils.showProgressDialog(context, context.getString(R.string.requesting));
            UserSystemAPI.getGeeTestConfig().execute(new RequestCallback<GeeTestInfoResult>() {
                @Override
                public void onRequestSuccess(GeeTestInfoResult data) {
                    try {
                        // When reading the flag throws, geeTestOpen keeps its previous value,
                        // which is false on this path.
                        geeTestOpen = data.getData().isOpen();
                    } catch (Exception e) {
                    }
                    // Reads the field rather than the parameter, so a listener changed by
                    // setListener or cleared by release before the response arrives is the one
                    // that gets notified.
                    if (GeeVerifyUtils.this.listener != null)
                        GeeVerifyUtils.this.listener.geeVerifyState(geeTestOpen);
                    PromptUtils.dismissProgressDialog();
                }

                @Override
                public void onRequestFailure(GeeTestInfoResult error) {
                    geeTestOpen = false;
                    if (GeeVerifyUtils.this.listener != null)
                        GeeVerifyUtils.this.listener.geeVerifyState(geeTestOpen);
                    PromptUtils.dismissProgressDialog();
                }
            });
        } else {
            // Here listener is the parameter, which was just stored in the field.
            if (listener != null)
                listener.geeVerifyState(geeTestOpen);
        }
    }

    public void setListener(JVerifyListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false on every path, and the real outcome arrives later through the listener. A null
     * context returns at once without any callback.
     */
    public boolean verify(Context context) {
        if (context == null)
            return false;
        if (geeTestOpen) {
            requestGeeTestInfo(context);
        } else {
            if (listener != null)
                listener.userOldVerify();
        }
        return false;
    }

    /**
     * geeVerifyState carries the open flag, and geeVerifySuccess receives the challenge, validate,
     * seccode and version map. userOldVerify is called when captcha is off, and geeVerifyFail is
     * called when the captcha flow or result parsing fails.
     */
    public interface JVerifyListener {
        void geeVerifyState(boolean openVerify);

        void geeVerifySuccess(Map<String, Object> extras);

        void userOldVerify();

        void geeVerifyFail();
    }
}
