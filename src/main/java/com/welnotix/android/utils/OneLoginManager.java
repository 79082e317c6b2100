/*
 * Drives a one-tap phone-number login through OneLoginHelper and routes the outcome to app
 * screens. init2 or startOneLogin first pre-fetch a token with preGetToken2. When that succeeds
 * with continueLogin set, requestLoginToken registers custom views, opens the auth page styled by
 * buildThemeConfig and stores the SDK's JSON result in loginResult. handleLoginResult then issues
 * a LOGIN_ONE command and registers onLoginFinish for LOGIN_FINISHED, which opens phone
 * verification, the main screen or the third-party login screen. The thirdLogin flag decides
 * whether the agreement view and third-party buttons exist and whether failures fall back to the
 * mobile-login activity.
 */
package com.welnotix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cmic.sso.sdk.AuthRegisterViewConfig;
import com.cmic.sso.sdk.utils.rglistener.CustomInterface;
import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;
import com.welnotix.android.activity.EntryMobileLoginActivity;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.ThridLoginActivity;
import com.welnotix.android.activity.user.account.VeriyPhoneActivity;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.BindNumberGiftResult;
import com.welnotix.android.cloudapi.result.MobileBindStatusResult;
import com.welnotix.android.framework.KeyConfig;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.widget.LoginAgreeView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import org.json.JSONObject;

@Deprecated
public class OneLoginManager implements View.OnClickListener{
    public static final String TAG = "OneLogin";
    public static final int STATUS_OK = 200;
    public static final int TYPE_BAD_USER = -1;
    public static final int TYPE_FREEZE_USER = -2;
    /**
     * Set true only by stop() and false by init2(). reinitIfNeeded and requestLoginToken re-run
     * SDK init only while it is true and the helper reports that init did not succeed.
     */
    public boolean active = false;
    /**
     * Latest JSON from the requestToken callback. It is kept in a field so the agreement listener
     * in addRegisterViews can replay handleLoginResult after the user agrees.
     */
    private JSONObject loginResult;
    private Context context;
    private boolean thirdLogin;
    /**
     * Assigned only in addRegisterViews when thirdLogin is true, so it stays null in the other
     * mode.
     */
    private LoginAgreeView agreeView;

    public OneLoginManager(Context context, boolean thirdLogin) {
        this.context = context;
        this.thirdLogin = thirdLogin;
    }

    /**
     * Acts only in thirdLogin mode, opening the mobile-login screen and then closing the SDK auth
     * page. Without thirdLogin a failed one-tap login leaves navigation as it is.
     */
    private void goToMobileLogin() {
        if(thirdLogin){
            context.startActivity(new Intent(context, EntryMobileLoginActivity.class));
            OneLoginHelper.with().dismissAuthActivity();
        }
    }

    /**
     * This returns true whenever agreeView is null, which is always the case without thirdLogin
     * because only addRegisterViews assigns it. The view is recorded so the agreement flow knows
     * what was tapped; null stands for "continue the pending one-tap login".
     */
    private boolean checkAgreement(View view) {
        // The tapped view is stored before the check so the go-on-login callback can later tell a
        // button tap (non-null) from the pending one-tap result (null).
        if (agreeView != null) {
            agreeView.setClickView(view);
            if (agreeView.checkAgreement()) {
                return true;
            }
        }
        return agreeView == null;
    }

    /**
     * Sends the one-login access token to bind the phone to the current user's token key. On
     * success it records the bound state in the cache, refreshes user info and sends
     * MOBILE_BIND_SUCCESS to the user-system module.
     */
    private void bindMobile(String accessToken) {
        UserSystemAPI.requestBindMobile(UserUtils.getTokenKey(),
                true, accessToken, null)
                .execute(new RequestCallback<BindNumberGiftResult>() {
                    @Override
                    public void onRequestFailure(BindNumberGiftResult bindNumResult) {
                        // handleErrorCode gets the code first. A toast appears only when it
                        // returns false, showing the server message or the fixed fallback text
                        // when that message is empty.
                        if (!AppUtils.handleErrorCode(bindNumResult.getCode())) {
                            if (!TextUtils.isEmpty(bindNumResult.getMessage())) {
                                PromptUtils.showToast(bindNumResult.getMessage());
                            } else {
                                PromptUtils.showToast("验证手机号码失败!");
                            }
                        }
                    }

                    @Override
                    public void onRequestSuccess(BindNumberGiftResult bindNumResult) {
                        PromptUtils.dismissProgressDialog();
                        MobileBindStatusResult mobileBindStatusResult = new MobileBindStatusResult();
                        mobileBindStatusResult.setBind(true);
                        Cache.saveMobileBindStatus(mobileBindStatusResult);
                        UserUtils.refreshUserInfo();
                        CommandCenter.getInstance().executeInModule(new Command(CommandID.MOBILE_BIND_SUCCESS), ModuleID.USER_SYSTEM);
                    }
                });
    }

    /**
     * Returns true only when status is 200 and the login command was dispatched. It returns false
     * for a null result, any other status or a JSON read error, and callers treat false as the cue
     * to fall back to mobile login.
     */
    private boolean handleLoginResult() {
        try {
            if (loginResult == null) {
                return false;
            }
            // optInt lets the log show 0 for a missing status without throwing; the getInt on the
            // next line throws into the catch instead.
            LogUtils.debug(TAG, "取号结果为：" + loginResult.optInt("status"));
            int code = loginResult.getInt("status");
            if (code == STATUS_OK) {
                String processId = loginResult.getString("process_id");
                String accessToken = loginResult.getString("token");
                // Registered before the command runs so onLoginFinish is in place when
                // LOGIN_FINISHED arrives. onLoginFinish and stop() both unregister it.
                CommandMapBuilder.create(this).add(CommandID.LOGIN_FINISHED, "onLoginFinish").register();
                // LOGIN_ONE carries the token first and the process id second.
                CommandCenter.getInstance().execute(new Command(CommandID.LOGIN_ONE, accessToken, processId));
                return true;
            } else if(loginResult.getInt("errorCode") == -20301
                    || loginResult.getInt("errorCode") == -20302) {
                PromptUtils.dismissProgressDialog();
                return false;
            }
        } catch (Exception e) {
            LogUtils.printException("exceptionStackTrace", e, true);
        }
        return false;
    }

    /**
     * Configures the auth page: background, status bar, nav bar, logo, number field, switch link,
     * login button, slogan, privacy checkbox and privacy text. Numeric arguments are colours,
     * sizes and offsets passed straight to the builder.
     */
    private OneLoginThemeConfig buildThemeConfig() {
        return new OneLoginThemeConfig.Builder()
                //授权页背景
                .setAuthBGImgPath("gt_one_login_bg")
                //dialog主题设置
                .setDialogTheme(false, 300, 500,
                        0, 0, false, false)
                //状态栏颜色
                .setStatusBar(Color.TRANSPARENT, Color.TRANSPARENT, false)
                .setAuthNavLayout(0xFF3973FF, 49, true, false)
                .setAuthNavTextView("本机号码一键安全登录", Color.WHITE, 24, false,
                        "服务条款", Color.BLACK, 17)

                .setAuthNavReturnImgView("android_back", 16, 16,
                        false, 31)

                .setLogoImgView("app_icon", 65, 65,
                        false, 90, 0, 0)

                .setNumberView(0xff333333, 15,
                        195, 0, 0)
                .setSwitchView("其他手机号登录", 0xfffe5555, 14,
                        false, 316, 0, 0)
                .setLogBtnLayout("gt_one_login_btn_normal", 220, 44,
                        244, 0, 0)
                .setLogBtnTextView("本机号码一键安全登录", Color.WHITE, 15)
                .setLogBtnLoadingView("umcsdk_load_dot_white", 20, 20, 12)
                .setSloganView(0xff999999, 10, 0, 12, 0)
                .setPrivacyCheckBox("gt_one_login_unchecked",
                        "gt_one_login_checked",
                        true, 9, 9)
                .setPrivacyLayout(256, 0, 47, 0, true)
                .setPrivacyTextView("登录表示您已同意", "",
                        "、", "并使用本机号码登录")
                .build();
    }

    /**
     * requestLoginToken calls this just before requestToken. It always registers a title view and,
     * in thirdLogin mode, a bottom panel of third-party buttons together with the agreement view.
     */
    private void addRegisterViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View title = layoutInflater.inflate(R.layout.layout_one_login_title, null);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        title.setLayoutParams(titleParams);
        // The liveVerif child of the title is made visible only outside thirdLogin mode.
        if(!thirdLogin) {
            title.findViewById(R.id.liveVerif).setVisibility(View.VISIBLE);
        }
        RelativeLayout bottom = null;
        if(thirdLogin) {
            bottom = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_login_thrid, null);
            LinearLayout layout = (LinearLayout) bottom.findViewById(R.id.layout_item);
            agreeView = (LoginAgreeView) bottom.findViewById(R.id.layout_agree);
            agreeView.setDrawables(R.drawable.style2_agree_check,R.drawable.style2_agree_uncheck)
                    .setAgreeTextColor("#ffa3a3a3").setContentColor("#ff292929");
            // After the user accepts the agreement, a null click view means the stored one-tap
            // result should proceed. A button tap leaves a non-null view, and that tap is not
            // resumed here.
            agreeView.setGoOnLoginListener(new LoginAgreeView.GoOnLoginLisener() {
                @Override
                public void onGoOnLogin() {
                    if(agreeView.getClickView() == null) {  // 往下继续登录流程的
                        handleLoginResult();
                    }
                }
            });
            // Each direct child of layout_item sends its clicks to onClick, which passes the
            // child's view id on to ThridLoginActivity.
            int itemCount = layout.getChildCount();
            for (int i = 0; i < itemCount; i++) {
                View view = layout.getChildAt(i);
                view.setOnClickListener(this);
            }
            RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            bottomParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
            bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
            // Converts 107 dp to pixels for the current screen density.
            bottomParams.bottomMargin = DisplayUtils.dpToPx(107);
            bottom.setLayoutParams(bottomParams);
        }

        OneLoginHelper oneLoginHelper = OneLoginHelper.with();
        oneLoginHelper.addOneLoginRegisterViewConfig(
                "title_layout",
                new AuthRegisterViewConfig.Builder()
                        .setView(title)
                        .setCustomInterface(new CustomInterface() {
                            @Override
                            public void onClick(Context context) {

                            }
                        })
                        .setRootViewId(0)
                        .build());
        if(bottom != null) {
            oneLoginHelper.addOneLoginRegisterViewConfig(
                    "bottom_layout",
                    new AuthRegisterViewConfig.Builder()
                            .setView(bottom)
                            .setCustomInterface(new CustomInterface() {
                                @Override
                                public void onClick(Context context) {

                                }
                            })
                            .setRootViewId(0)
                            .build());
        }
    }

    /**
     * The id extra is either a clicked view id or one of the negative TYPE_BAD_USER /
     * TYPE_FREEZE_USER codes from onLoginFinish.
     */
    private void startThirdLogin(int itemId) {
        Intent intent = new Intent(context, ThridLoginActivity.class);
        intent.putExtra("id",itemId);
        context.startActivity(intent);
    }

    /**
     * Calls init2 only when the helper reports no successful init and active is true, which holds
     * between a stop() and the next init2().
     */
    public void reinitIfNeeded() {
        if (!OneLoginHelper.with().isInitSuccess() && active) {
            init2();
        }
    }

    /**
     * Cancels the SDK flow and drops the LOGIN_FINISHED registration. Setting active lets a later
     * reinitIfNeeded or requestLoginToken re-run init.
     */
    public void stop() {
        active = true;
        OneLoginHelper.with().cancel();
        CommandCenter.getInstance().unregister(this);
    }

    /**
     * Clears active, initialises the SDK and pre-fetches with continueLogin false, so the auth
     * page is not opened.
     */
    public void init2() {
        active = false;
        OneLoginHelper.with().init(context);
        preGetToken2(false);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Both paths call trackViewOnClick exactly once; a tap blocked by the agreement check
        // returns without starting third-party login.
        if (!checkAgreement(view)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        startThirdLogin(view.getId());
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Unregisters first so each attempt reaches this handler once. On success it opens
     * VeriyPhoneActivity when PublicAPI reports the phone must be bound, otherwise the main
     * screen. Bad and frozen users get ThridLoginActivity with a negative type id. Any other code
     * shows a retry toast and, in thirdLogin mode, opens mobile login.
     */
    public void onLoginFinish(CommonResult result) {
        CommandCenter.getInstance().unregister(this);
        if (result.getResultCode() == ResultCode.SUCCESS) {
            boolean needBind = PublicAPI.needBindPhone();
            if(needBind) {
                context.startActivity(new Intent(context, VeriyPhoneActivity.class));
            } else {
                MainActivity.startMainActivity(context);
            }
        } else if (result.getResultCode() == ResultCode.BAD_USER_LOGIN) {
            startThirdLogin(TYPE_BAD_USER);
        } else if (result.getResultCode() == ResultCode.FREEZE_USER) {
            startThirdLogin(TYPE_FREEZE_USER);
        } else {
            PromptUtils.showToast(R.string.login_failed_please_retry);
            goToMobileLogin();
        }
    }

    /**
     * If the helper is not initialised and active is set, it initialises and pre-fetches with
     * continueLogin true; a status-200 pre-fetch then calls back into this method. Otherwise it
     * registers the custom views and opens the auth page.
     */
    public void requestLoginToken() {
        if(!OneLoginHelper.with().isInitSuccess() && active) {
            OneLoginHelper.with().init(context);
            preGetToken2(true);
            return;
        }
        addRegisterViews();
        OneLoginHelper.with().requestToken(buildThemeConfig(), new AbstractOneLoginListener() {
            @Override
            public void onPrivacyClick(String name, String url) {
            }

            @Override
            public void onResult(JSONObject jsonObject) {
                // Stored before the agreement check so the go-on-login listener can process this
                // result later.
                loginResult = jsonObject;
                // In thirdLogin mode without an accepted agreement, the method stops here.
                // Accepting the agreement later replays handleLoginResult through the listener.
                if (!checkAgreement(null)) {
                    return;
                }

                if (handleLoginResult()) {
                    return;
                }
                // Any result that handleLoginResult rejects falls back to mobile login, which
                // takes effect only in thirdLogin mode.
                goToMobileLogin();
            }
        });
    }

    /**
     * Pre-fetches with a 5000 timeout in the SDK's unit. On status 200 it either continues to
     * requestLoginToken or returns. On any other status or a JSON error it dismisses the dialog
     * and, only when continueLogin is set, falls back to mobile login.
     */
    private void preGetToken2(final boolean continueLogin) {
        OneLoginHelper.with().preGetToken(KeyConfig.SECRET_KEY_THREE, 5000, new AbstractOneLoginListener() {
            @Override
            public void onResult(JSONObject result) {
                try {
                    LogUtils.debug(TAG, "预取号结果为：" + result.toString());
                    int code = result.getInt("status");
                    if (code == STATUS_OK) {
                        if (continueLogin) {
                            requestLoginToken();
                        }
                        return;
                    }
                } catch (Exception e) {
                    LogUtils.printException("exceptionStackTrace", e, true);
                }
                PromptUtils.dismissProgressDialog();
                if (!continueLogin) {
                    return;
                }
                goToMobileLogin();
            }

            @Override
            public void onPrivacyClick(String privacyClauseName, String privacyClickUrl) {
            }
        });
    }

    /**
     * Opens the auth page directly only when the last pre-fetch succeeded, its access code has not
     * expired and no token has been requested yet. Example: once requestToken has succeeded,
     * isRequestTokenSuccess is true, so the next call pre-fetches again first.
     */
    public void startOneLogin() {
        PromptUtils.dismissProgressDialog();
        if (OneLoginHelper.with().isPreGetTokenSuccess() && !OneLoginHelper.with().isAccessCodeExpired() &&
                !OneLoginHelper.with().isRequestTokenSuccess()){
            requestLoginToken();
        } else {
            preGetToken2(true);
        }
    }

    public void lockOrientation(Activity activity){
        OneLoginHelper.with().setRequestedOrientation(activity, true);
    }
}
