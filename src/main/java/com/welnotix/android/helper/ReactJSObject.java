/*
 * Exposes a JavaScript bridge to a web view under the name mm_android_native. Page scripts send a
 * JSON command whose action field selects a query or UI effect, and they get back a JSON string
 * holding a result code and optional data. callNativeImpl handles each action by reading user,
 * token, room and version details from app-wide helpers, or by acting on the host activity or web
 * view. setJSObject must register the object before scripts can call it and before the refresh
 * action can reach the web view. The inner model classes only shape the serialized reply.
 */
package com.welnotix.android.helper;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.UserInfo;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.utils.VersionUtils;
import com.tencent.smtt.sdk.WebView;
import com.zallevan.android.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReactJSObject {

    public static final String JSOBJECT_NAME = "mm_android_native";
    public static final String ACTION_GET_SYS_INFO = "get_system_info";
    public static final String ACTION_GET_USER_INFO = "get_user_info";
    public static final String ACTION_GET_ACCESS_TOKEN = "get_token";
    public static final String ACTION_GET_STAR_INFO = "get_star_info";
    public static final String ACTION_GOTO_SHARE = "open_share";
    public static final String ACTION_SHOW_MESSAGE = "show_message";
    public static final String ACTION_REFRESH = "refresh";
    public static final String ACTION_CLOSE = "close";
    public static final String ACTION_IS_LOGIN = "is_login";
    public static final String ACTION_GOTO_LOGIN = "redirect_login";
    public static final String ACTION_ANDROID_CLOSE = "android://close";

    /**
     * Result codes: 1 for success, 500 for an action not handled below, 501 when no user is signed
     * in, 502 when the message payload fails, and 503 when room data is absent.
     */
    public static final int RESULT_CODE_SUCCESS = 1;
    public static final int RESULT_CODE_UNSUPPORT_CMD = 500;
    public static final int RESULT_CODE_UNLOGIN = 501;
    public static final int RESULT_CODE_BAD_PARAM = 502;
    public static final int RESULT_CODE_NO_DATA = 503;

    private Activity mHostActivity;
    /**
     * Set only by setJSObject and used by the refresh action.
     */
    private WebView mWebView;

    public ReactJSObject(Activity act) {
        mHostActivity = act;
    }

    /**
     * API17以后注入JS必须加入@JavascriptInterface注解
     */
    @JavascriptInterface
    public String callNative(String param) {
        // Scripts reach only this annotated method. It delegates so that callNativeImpl, which is
        // public, can also be called from native code.
        return callNativeImpl(param);
    }

    public String callNativeImpl(String param) {
        // Starts as success, and the branches below only change it to an error code. Data stays
        // null when no branch sets it.
        ReactDataModel result = new ReactDataModel();
        result.setCode(RESULT_CODE_SUCCESS);
        String cmd = null;
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(param);
            cmd = jsonObject.optString("action");
        } catch (JSONException e) {
            // Malformed JSON leaves cmd null, which matches no action and returns 500. jsonObject
            // also stays null.
            LogUtils.logException("exceptionStackTrace", e, true);
        }

        // A call with action get_system_info returns code 1 with the app version, type android,
        // the OS release and the channel id.
        if (ACTION_GET_SYS_INFO.equals(cmd)) {
            SystemInfoModel sysInfo = new SystemInfoModel();
            sysInfo.setAppVersion(VersionUtils.getVersionName(BaseApplication.getApplication()));
            sysInfo.setType("android");
            sysInfo.setOsVersion(Build.VERSION.RELEASE);
            sysInfo.setChannelId(EnvironmentUtils.Config.getChannelId());
            result.setData(sysInfo);
        } else if (ACTION_GET_USER_INFO.equals(cmd)) {
            UserInfo info = UserUtils.getUserInfoResult().getData();
            // A missing user or a non-positive id counts as not signed in.
            if (info == null || info.getId() <= 0) {
                result.setCode(RESULT_CODE_UNLOGIN);
            } else {
                result.setData(info);
            }
        } else if (ACTION_GET_ACCESS_TOKEN.equals(cmd)) {
            AccessTokenModel tokenModel = new AccessTokenModel();
            String tokenKey = UserUtils.getTokenKey();
            // An empty or null token counts as not signed in.
            if (TextUtils.isEmpty(tokenKey)) {
                result.setCode(RESULT_CODE_UNLOGIN);
            } else {
                tokenModel.setAccessToken(tokenKey);
                result.setData(tokenModel);
            }
        } else if (ACTION_GET_STAR_INFO.equals(cmd)) {
            RoomStarResult.Data data = LiveCommonData.getRoomStarResult().getData();
            if (data == null) {
                result.setCode(RESULT_CODE_NO_DATA);
            } else {
                result.setData(data);
            }
        } else if (ACTION_SHOW_MESSAGE.equals(cmd)) {
            // With no host activity nothing is shown, and the result stays success.
            if (mHostActivity != null) {
                try {
                    // The data field is re-read as a JSON string and parsed into the message
                    // model. Any failure while parsing or showing the dialog maps to 502.
                    ShowMessageParamModel paramModel = JSONUtils.fromJson(jsonObject.optString("data"), ShowMessageParamModel.class);
                    StandardPromptDialog dialog = new StandardPromptDialog(mHostActivity, null);
                    dialog.setBuyingPromptText(paramModel.getMessage());
                    dialog.setSureButtonText(R.string.ok);
                    dialog.show();
                } catch (Exception e) {
                    result.setCode(RESULT_CODE_BAD_PARAM);
                }
            }
        } else if (ACTION_GOTO_LOGIN.equals(cmd)) {
            // Opens login from the topmost activity rather than the host, and the reply is still
            // success.
            AppUtils.showLogin(ActivityManager.getInstance().getTopActivity());
        } else if (ACTION_REFRESH.equals(cmd)) {
            // Posts the reload to the web view instead of reloading inside the bridge call. Needs
            // setJSObject to have set mWebView.
            mWebView.post(new Runnable() {

                @Override
                public void run() {
                    mWebView.reload();
                }
            });
        } else if (ACTION_CLOSE.equals(cmd)) {
            if (mHostActivity != null) {
                // Finishes the host activity that owns the page, and the reply string is still
                // returned.
                mHostActivity.finish();
            }
        } else if (ACTION_IS_LOGIN.equals(cmd)) {
            // Success carries no data, so only the code tells the page whether a token exists.
            String tokenKey = UserUtils.getTokenKey();
            if (TextUtils.isEmpty(tokenKey)) {
                result.setCode(RESULT_CODE_UNLOGIN);
            }
        } else {
            // Any action not matched above ends here.
            result.setCode(RESULT_CODE_UNSUPPORT_CMD);
        }

        // The reply is always a JSON string, even for errors.
        return JSONUtils.toJson(result);
    }

    public void setJSObject(WebView wv) {
        // Registration happens only on API 17 and later. On older systems the bridge is not added,
        // and mWebView stays unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView = wv;
            // Removing first replaces any earlier binding under the same name.
            wv.removeJavascriptInterface(JSOBJECT_NAME);
            wv.addJavascriptInterface(this, JSOBJECT_NAME);
        }
    }

    //Model Define

    public class ReactDataModel implements Serializable {
        /**
         * Envelope for every reply: the code plus any data object.
         */
        @SerializedName("code")
        private int code;
        @SerializedName("data")
        private Object data;

        public void setCode(int code) {
            this.code = code;
        }

        public void setData(Object data) {
            this.data = data;
        }
    }

    public class SystemInfoModel implements Serializable {
        /**
         * The SerializedName values set the JSON keys the page reads, such as app_version.
         */
        @SerializedName("app_version")
        private String appVersion;
        @SerializedName("channel_id")
        private String channelId;
        @SerializedName("os_version")
        private String osVersion;
        @SerializedName("type")
        private String type;

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    public class AccessTokenModel implements Serializable {
        /**
         * Carries the token under access_token for the get_token action.
         */
        @SerializedName("access_token")
        private String accessToken;

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }
    }

    public class ShowMessageParamModel implements Serializable {
        /**
         * Filled from the action's data object, of which only message is read.
         */
        @SerializedName("message")
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
