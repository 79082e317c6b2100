/*
 * Wraps OneLoginHelper in static methods that pre-fetch the device's phone number and run a
 * one-key login, sending results to registered OneLoginResult listeners through four callback
 * types. preGetPhoneNumber and oneKeyLogin each keep a running flag, so a second call while one is
 * in flight returns at once. A successful pre-fetch stores the number in preferences and in a
 * static field. oneKeyLogin then requests the token and packs process id, token, authcode and that
 * number into a RequestTokenBean. Failures go to the analytics helper with the status code, or
 * with -110 when the JSON cannot be read.
 */
package com.welnotix.android.utils;

import android.app.Activity;
import android.content.Context;

import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.listener.AbstractOneLoginListener;
import com.welnotix.android.framework.KeyConfig;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.xiaoneng.xnchatui.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OneLoginUtils {

    public static final String TAG = "OneLogin";

    public static final String RESULT_URL = "https://onepass.geetest.com/onelogin/result";

    public static final String CM_CONTRACT_URL = "https://wap.cmpassport.com/resources/html/contract.html";//中国移动认证服务协议
    public static final String CU_CONTRACT_URL = "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?"; //联通认证服务协议
    public static final String CT_CONTRACT_URL = "https://e.189.cn/sdk/agreement/detail.do?hidetop=true";//中国电信认证服务协议

    public static final int STATUS_OK = 200;
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_FAILED = -2;

    /**
     * These values decide which listener method notifyListeners calls and which payload class it
     * expects.
     */
    public static final int CALLBACK_PRE_GET_SUCCESS = 1;//预取号成功
    public static final int CALLBACK_PRE_GET_FAILED = 2;//预取号失败
    public static final int CALLBACK_REQUEST_SUCCESS = 3;//取号成功
    public static final int CALLBACK_REQUEST_FAILED = 4;//取号失败

    /**
     * Shared by every caller in the process. addListener skips duplicates, and entries stay until
     * removeListener is called.
     */
    private static List<OneLoginResult> listeners = new ArrayList<>();
    /**
     * Cleared as the first step of the pre-fetch callback, so later calls are allowed whatever the
     * result.
     */
    private static boolean preGetRunning = false;
    /**
     * Reset on every result branch of oneKeyLogin, including each failure and catch path.
     */
    private static boolean loginRunning = false;
    /**
     * Number from the most recent successful pre-fetch; oneKeyLogin copies it into
     * RequestTokenBean after the token step.
     */
    private static String lastPhoneNumber = "";

    /**
     * Pre-fetch result holding the number and an operator code; the agreement title and URL are
     * derived from that code on each getter call.
     */
    public static class PreGetTokenBean implements Serializable {
        String number;
        String operatorType;
        private String operatorTitle = "运营商认证服务协议";
        private String operatorTypeUrl = CM_CONTRACT_URL;

        public String getNumber() {
            return number;
        }

        /**
         * Maps the codes "CM", "CU" and "CT" to agreement titles. Any other code keeps the last
         * stored title, which starts as the generic text. A null operatorType throws
         * NullPointerException in the switch.
         */
        public String getOperatorTitle() {
            switch (operatorType) {
                case "CM":
                    operatorTitle = "《中国移动认证服务协议》";
                    break;
                case "CU":
                    operatorTitle = "《中国联通认证服务协议》";
                    break;
                case "CT":
                    operatorTitle = "《中国电信认证服务协议》";
                    break;
            }
            return operatorTitle;
        }

        public String getOperatorType() {
            return operatorType;
        }

        /**
         * Same mapping for the agreement URL. An unknown code keeps the previous URL, which starts
         * as CM_CONTRACT_URL, and a null code throws like getOperatorTitle.
         */
        public String getOperatorUrl() {
            switch (operatorType) {
                case "CM":
                    operatorTypeUrl = CM_CONTRACT_URL;
                    break;
                case "CT":
                    operatorTypeUrl = CT_CONTRACT_URL;
                    break;
                case "CU":
                    operatorTypeUrl = CU_CONTRACT_URL;
                    break;
            }
            return operatorTypeUrl;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setOperatorType(String operatorType) {
            this.operatorType = operatorType;
        }
    }

    /**
     * Payload for CALLBACK_REQUEST_SUCCESS. authcode may be empty, because it is read with
     * optString.
     */
    public static class RequestTokenBean implements Serializable {
        String authcode;
        String token;
        String process_id;
        String number;

        public String getAuthcode() {
            return authcode;
        }

        public String getNumber() {
            return number;
        }

        public String getProcessId() {
            return process_id;
        }

        public String getToken() {
            return token;
        }

        public void setAuthcode(String authcode) {
            this.authcode = authcode;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setProcessId(String process_id) {
            this.process_id = process_id;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }

    /**
     * contains uses equals, so an equal listener is added at most once.
     */
    public static void addListener(OneLoginResult listener) {
        if (listeners != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Returns the number saved by the last successful pre-fetch, or the given default when none is
     * stored.
     */
    public static String getRecordedPhoneNumber() {
        return Preferences.getString("RECORD_PHONE_NUM", "");
    }

    /**
     * Initialises the helper and turns on its logging.
     */
    public static void init3(Context context) {
        OneLoginHelper.with().init(context).setLogEnable(true);
    }

    public static boolean isAccessCodeExpired2(){
        return OneLoginHelper.with().isAccessCodeExpired();
    }
    /**
     * Dismisses the progress dialog only when hide is true; a null Boolean throws on unboxing.
     */
    public static void hideLoading(final Boolean hide) {
        if(hide) {
            PromptUtils.dismissProgressDialog();
        }
    }

    /**
     * Each listener gets the call matching type. A success payload of the wrong class is skipped,
     * and a pre-get failure carries no payload. Listeners must not add or remove entries inside a
     * callback, because changing the ArrayList during this loop throws
     * ConcurrentModificationException.
     */
    private static void notifyListeners(int type, Object obj) {
        if (listeners != null) {
            for (OneLoginResult listener : listeners) {
                if(type == CALLBACK_PRE_GET_SUCCESS) {
                    if (obj instanceof OneLoginUtils.PreGetTokenBean) {
                        listener.onPreGetTokenSuccess((OneLoginUtils.PreGetTokenBean) obj);
                    }
                } else if(type == CALLBACK_PRE_GET_FAILED) {
                    listener.onPreGetTokenFailed();
                } else if(type == CALLBACK_REQUEST_SUCCESS) {
                    if (obj instanceof OneLoginUtils.RequestTokenBean) {
                        listener.onRequestTokenSuccess((OneLoginUtils.RequestTokenBean) obj);
                    }
                } else if(type == CALLBACK_REQUEST_FAILED) {
                    if (obj instanceof JSONObject) {
                        listener.onRequestTokenFailed((JSONObject) obj);
                    }
                }
            }
        }
    }

    /**
     * Pre-fetch only; it never requests the login token.
     */
    public static void preGetPhoneNumber() {
        if(preGetRunning) {
            return;
        }
        preGetRunning = true;
        OneLoginHelper.with().preGetToken(KeyConfig.SECRET_KEY_THREE, 5000, new AbstractOneLoginListener() {
            @Override
            public void onResult(JSONObject result) {
                preGetRunning = false;
                LogUtils.debug(TAG, "预取号结果为：" + result.toString());
                int code = STATUS_ERROR;
                try {
                    code = result.getInt("status");
                    if (code == STATUS_OK) {
                        // commit writes the number synchronously before listeners are notified.
                        lastPhoneNumber = result.getString("number");
                        Preferences.getEditor().putString("RECORD_PHONE_NUM", lastPhoneNumber).commit();
                        PreGetTokenBean preGetTokenBean = new PreGetTokenBean();
                        preGetTokenBean.setOperatorType(result.getString("operatorType"));
                        preGetTokenBean.setNumber(lastPhoneNumber);
                        notifyListeners(CALLBACK_PRE_GET_SUCCESS, preGetTokenBean);
                    } else {
                        notifyListeners(CALLBACK_PRE_GET_FAILED, null);
                        SensorsUtils.getCurrentInstance().reportPreGetTokenFailed(code, result.toString());
                    }
                } catch (JSONException e) {
                    SensorsUtils.getCurrentInstance().reportPreGetTokenFailed(-110, e.toString());
                    notifyListeners(CALLBACK_PRE_GET_FAILED, null);
                }
            }
        });
    }

    private void onPrivacyClick(String privacyClauseName, String privacyClickUrl, String privacyUrl) {
    }

    /**
     * hide controls whether the dialog is dismissed after a successful token request; failure
     * paths always dismiss it. A progress dialog is shown on the current activity unless one is
     * already showing.
     */
    public static void oneKeyLogin(final Boolean hide) {
        if(loginRunning) {
            return;
        }
        loginRunning = true;

        Activity activity = ActivityManager.getInstance().getCurrentActivity();
        if(activity != null && !PromptUtils.isProgressDialogShowing()) {
            PromptUtils.showProgressDialog(activity, activity.getString(R.string.doing_login), false, false, false);
        }
        OneLoginHelper.with().preGetToken(KeyConfig.SECRET_KEY_THREE, 5000, new AbstractOneLoginListener() {
            @Override
            public void onResult(JSONObject result) {
                LogUtils.debug(TAG, "预取号结果为：" + result.toString());
                int code = STATUS_ERROR;
                try {
                    code = result.getInt("status");
                    if (code == STATUS_OK) {
                        lastPhoneNumber = result.getString("number");
                        Preferences.getEditor().putString("RECORD_PHONE_NUM", lastPhoneNumber).commit();
                        PreGetTokenBean preGetTokenBean = new PreGetTokenBean();
                        preGetTokenBean.setOperatorType(result.getString("operatorType"));
                        preGetTokenBean.setNumber(lastPhoneNumber);
                        OneLoginHelper.with().requestToken(new AbstractOneLoginListener() {
                            @Override
                            public void onResult(JSONObject result) {
                                loginRunning = false;
                                LogUtils.debug(TAG, "取号结果为：" + result.optInt("status"));
                                int code = STATUS_ERROR;
                                try {
                                    code = result.getInt("status");
                                    if (code == STATUS_OK) {
                                        String processId = result.getString("process_id");
                                        String token = result.getString("token");
                                        // optString gives an empty value for a missing authcode
                                        // instead of sending it to the catch branch.
                                        String authCode = result.optString("authcode");

                                        RequestTokenBean requestTokenBean = new RequestTokenBean();
                                        requestTokenBean.setProcessId(processId);
                                        requestTokenBean.setToken(token);
                                        requestTokenBean.setAuthcode(authCode);
                                        requestTokenBean.setNumber(lastPhoneNumber);

                                        notifyListeners(CALLBACK_REQUEST_SUCCESS, requestTokenBean);
                                        hideLoading(hide);
                                    } else {
                                        loginRunning = false;
                                        notifyListeners(CALLBACK_REQUEST_FAILED, result);
                                        hideLoading(true);
                                        SensorsUtils.getCurrentInstance().reportRequestTokenFailed(code, result.toString());
                                    }
                                } catch (JSONException e) {
                                    loginRunning = false;
                                    notifyListeners(CALLBACK_REQUEST_FAILED, result);
                                    hideLoading(true);
                                    SensorsUtils.getCurrentInstance().reportRequestTokenFailed(-110, e.toString());
                                }
                            }
                        });
                    } else {
                        // Here a failed pre-fetch reaches listeners as CALLBACK_REQUEST_FAILED
                        // with the raw result, while analytics records it as a pre-get failure.
                        loginRunning = false;
                        hideLoading(true);
                        notifyListeners(CALLBACK_REQUEST_FAILED, result);
                        SensorsUtils.getCurrentInstance().reportPreGetTokenFailed(code, result.toString());
                    }
                } catch (JSONException e) {
                    loginRunning = false;
                    hideLoading(true);
                    notifyListeners(CALLBACK_REQUEST_FAILED, result);
                    SensorsUtils.getCurrentInstance().reportPreGetTokenFailed(-110, e.toString());
                }
            }
        });
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    public static void removeListener(OneLoginResult listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Instance-level entry point to the static pre-fetch; it shares the same running flag and
     * listener list.
     */
    public void preloadToken(){
        preGetPhoneNumber();
    }
}
