/*
 * Runs a sign-in screen where the user enters an account number and password, or picks another
 * sign-in route (WeChat, QQ, Weibo, Xiaomi, mobile, or a cached account). onCreate wires the views
 * and decides from intent extras and a stored timestamp whether an extra verification step is
 * required. onResume asks for the phone-state permission and then fills the fields from cached
 * logins. Login requests go out as Commands through CommandCenter, either directly or after
 * GeeVerifyUtils reports back through the JVerifyListener callbacks. Every path reports back
 * through LOGIN_FINISHED, which is routed to onLoginFinish; mNeedAuthCode and verifyType carry the
 * verification state between the click handler, the result handler and the verify callbacks.
 */
package com.welnotix.android.activity.user.account;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.EntryMobileLoginActivity;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.data.LoginCheckFlint;
import com.welnotix.android.cloudapi.result.LoginInfo;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.AnimationUtils;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.PermissionUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.PropertiesUtils;
import com.welnotix.android.sdk.lib.util.SecurityUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.GeeVerifyUtils;
import com.welnotix.android.utils.LoginUtils;
import com.welnotix.android.utils.PhoneInfoUtil;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.AuthLayout;
import com.welnotix.android.widget.FastLoginPopWindow;
import com.welnotix.android.widget.LoginAgreeView;
import com.welnotix.android.widget.common.IFontTextView;
import com.welnotix.android.widget.dialog.BadUserTipDlg;
import com.welnotix.android.widget.dialog.LoginMessageDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.account.openauth.AuthorizeActivity;
import com.zallevan.android.R;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登陆页面
 */
@Deprecated
public class EntryMemeNumLoginActivity extends BaseActivity implements
        GeeVerifyUtils.JVerifyListener, View.OnClickListener {

    /**
     * Intent extra keys read in onCreate: whether another account is being added (this hides the
     * fast-login arrow), a user name to prefer when prefilling from the cache, and whether
     * verification is required from the start.
     */
    public static final String INTENT_IS_ADD_ACCOUNT = "is_add_account";
    public static final String INTENT_WITH_USER_NAME = "with_user_name";
    public static final String INTENT_NEED_AUTH = "need_auth";

    private final String TAG = EntryMemeNumLoginActivity.class.getSimpleName();
    // UI references.
    private EditText mUserEmailView;
    private EditText mPasswordView;
    /**
     * Holds the last token returned by Weibo authorization; AuthListener only proceeds when its
     * session is valid.
     */
    private Oauth2AccessToken mAccessToken;
    /**
     * Created on each Weibo button tap and kept so onActivityResult can forward results to it;
     * stays null until that button is used.
     */
    private SsoHandler mSsoHandler;
    private AuthLayout mAuthLayout;

    /**
     * Banner that showFailText slides in from above; its measured height sets where the slide
     * starts.
     */
    private View mFialLayout;
    private TextView mFialText;
    private TextView mPassError;    //提示密码错误
    private TextView mVisibleCheckBtn;      //显示和隐藏密码的按钮
    private View mLoginButton;
    /**
     * When true, updateFastLoginArrow hides the cached-account arrow whatever the cache holds.
     */
    private boolean mIsAddAccount = false;   //非当前账号登录
    private boolean mPassVisibile = false;   //密码显示状态
    private View mUserClearBt;
    private View mPassClearBt;
    private TextView mEncounterError;      //遭遇登录问题

    /**
     * Starts from the INTENT_NEED_AUTH extra and is forced true in onCreate or after an
     * AUTH_CODE_ERROR result; nothing in this class sets it back to false.
     */
    private boolean mNeedAuthCode;
    /**
     * Records why verification was started: "LOGIN_VERIFY" from the login button, "AUTH_ERROR"
     * from a failed result; userOldVerify sends an auth-code login only for the first.
     */
    private String verifyType;

    /**
     * Preferred user name from the intent; fillInputWithLocalCache uses it to choose which cached
     * login to prefill.
     */
    private String mExceptUserName;
    //梅号，密码
    private int memeNumberMinLength = 1;
    private int memePasswordMinLength = 6;
    private View edit_circle_bg1;

    /**
     * A new popup is built each time it is opened, and the field is set to null when a tap closes
     * it.
     */
    private FastLoginPopWindow mFastLoginPopupWindow;

    private IFontTextView mFastLoginArrow;

    private LoginAgreeView mLoginAgreeView;

    /**
     * Shared click dispatcher for most buttons. Branches that return early call trackViewOnClick
     * themselves, so each click is tracked exactly once.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.close_btn:
                    finish();
                    break;
                case R.id.fast_login_arrow:    //快捷登录弹窗
                    // Toggle: if no popup exists or it is hidden, a fresh one is built, anchored
                    // at edit_circle_bg1 and shown; if it is showing, it is dismissed and dropped.
                    if (mFastLoginPopupWindow == null || !mFastLoginPopupWindow.isShowing()) {
                        mFastLoginPopupWindow = new FastLoginPopWindow(EntryMemeNumLoginActivity.this, mOnItemSelectedListener, mOnWindowDismissListener);
                        //需要显示弹窗
                        mFastLoginPopupWindow.update();
                        mFastLoginPopupWindow.show(edit_circle_bg1);
                    } else {
                        mFastLoginPopupWindow.dismiss();
                        mFastLoginPopupWindow = null;
                    }
                    break;
                case R.id.password_visible_btn: {
                    // mPassVisibile describes the state before the tap. Example: with false
                    // (masked), HideReturnsTransformationMethod reveals the text, the "visible"
                    // icon is set, and the flag becomes true.
                    TransformationMethod method;
                    String resText = null;
                    if (mPassVisibile) {   //当前是显示状态
                        method = PasswordTransformationMethod.getInstance();
                        resText = EntryMemeNumLoginActivity.this.getResources().getString(R.string.icon_password_invisible);
                    } else {
                        method = HideReturnsTransformationMethod.getInstance();
                        resText = EntryMemeNumLoginActivity.this.getResources().getString(R.string.icon_password_visible);

                    }
                    mPasswordView.setTransformationMethod(method);
                    // Changing the transformation resets the cursor, so it is put back at the end
                    // of the text.
                    mPasswordView.setSelection(mPasswordView.getText().length());
                    mVisibleCheckBtn.setText(resText);
                    mPassVisibile = !mPassVisibile;
                    break;
                }
                case R.id.login_btn: {
                    // checkAgreement returns false if the agreement view is missing or not
                    // accepted; the clicked view is passed in so the agreement view knows which
                    // control asked.
                    if (!checkAgreement(findViewById(R.id.login_btn))) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    String userName = mUserEmailView.getText().toString();
                    String password = mPasswordView.getText().toString();
                    //提交数据之前检测一下账号和密码
                    //密码合法性检测
                    if (StringUtils.isEmpty(userName) || !LoginUtils.checkPassword(password, true, memePasswordMinLength)
                            || !mAuthLayout.checkInput()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    // When verification is required, no command is sent here; geeVerifySuccess or
                    // userOldVerify sends the login once GeeVerifyUtils answers. The progress
                    // dialog below is shown on both paths.
                    if (mNeedAuthCode) {  //需要身份验证码
                        verifyType = "LOGIN_VERIFY";
                        GeeVerifyUtils.getInstance().verify(EntryMemeNumLoginActivity.this);
                    } else { //不需要身份验证码，直接登录
                        Command command = new Command(CommandID.LOGIN, userName, password);
                        CommandCenter.getInstance().execute(command);
                    }
                    PromptUtils.showProgressDialog(EntryMemeNumLoginActivity.this, EntryMemeNumLoginActivity.this.getString(com.xiaoneng.xnchatui.R.string.doing_login));

                    //用户登录
                    Map<String, String> map = new HashMap<String, String>();
                    // Analytics event marking a default-action login from the official source; the
                    // QQ and Weibo branches send the same event with their own source value.
                    map.put("用户登录状态", "默认操作");
                    map.put("用户来自", UmengConfig.UserSource.OFFICIAL.getValue());
                    MobclickAgent.onEvent(EntryMemeNumLoginActivity.this, "用户登录注册状态", map);
                    break;

                }
                case R.id.encounter_error_text:
                    startActivity(new Intent(EntryMemeNumLoginActivity.this, GetDifficultActivity.class));
                    break;
                case R.id.wechat_login_btn: {
                    if (!checkAgreement(findViewById(R.id.wechat_login_btn))) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    IWXAPI api;
                    String WECHAT_KEY = "YOUR_WECHAT_APP_ID";
                    api = WXAPIFactory.createWXAPI(EntryMemeNumLoginActivity.this, WECHAT_KEY, true);
                    // The auth request is sent only when the WeChat app is installed; otherwise
                    // the fail banner explains this and no progress dialog appears.
                    if (api.isWXAppInstalled()) {
                        api.registerApp(WECHAT_KEY);
                        SendAuth.Req request = new SendAuth.Req();
                        request.scope = "snsapi_userinfo";
                        request.state = "2339";
                        api.sendReq(request);
                        PromptUtils.showProgressDialog(EntryMemeNumLoginActivity.this, EntryMemeNumLoginActivity.this.getString(com.xiaoneng.xnchatui.R.string.doing_login));
                        // checkoutNetwork only warns; the request above has already been sent.
                        checkoutNetwork();
                    } else {
                        showFailText(getResources().getString(R.string.wechat_not_detected_please_choose_another_login_mode));
                    }
                    break;
                }
                case R.id.mobile_login_btn:
                    startActivity(new Intent(EntryMemeNumLoginActivity.this, EntryMobileLoginActivity.class));
                    break;
                case R.id.qq_login_btn: {
                    if (!checkAgreement(findViewById(R.id.qq_login_btn))) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    // The network warning never blocks the QQ login command sent below.
                    checkoutNetwork();
                    //用户登录
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("用户登录状态", "默认操作");
                    map.put("用户来自", UmengConfig.UserSource.QQ.getValue());
                    MobclickAgent.onEvent(EntryMemeNumLoginActivity.this, "用户登录注册状态", map);
                    // The QQ command carries this activity plus the promoter ids held by
                    // MainActivity.
                    CommandCenter.getInstance().execute(new Command(CommandID.QQ_LOGIN, EntryMemeNumLoginActivity.this, MainActivity.PROMOTER_ID, MainActivity.PROMOTER_USER_ID));
                    PromptUtils.showProgressDialog(EntryMemeNumLoginActivity.this, EntryMemeNumLoginActivity.this.getString(com.xiaoneng.xnchatui.R.string.doing_login));
                    break;
                }
                case R.id.weibo_login_btn: {
                    if (!checkAgreement(findViewById(R.id.weibo_login_btn))) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    checkoutNetwork();
                    /* 新浪微博授权登录 */
                    mSsoHandler = new SsoHandler(EntryMemeNumLoginActivity.this);
                    mSsoHandler.authorize(new AuthListener());
                    //用户登录
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("用户登录状态", "默认操作");
                    map.put("用户来自", UmengConfig.UserSource.SINA.getValue());
                    MobclickAgent.onEvent(EntryMemeNumLoginActivity.this, "用户登录注册状态", map);
                    break;
                }
                case R.id.agreement_text:
                    // Opens the agreement page in BannerActivity, using the title and URL taken
                    // from string resources.
                    Intent intent = new Intent(EntryMemeNumLoginActivity.this, BannerActivity.class);
                    intent.putExtra("title", EntryMemeNumLoginActivity.this.getResources().getString(R.string.agreement_name)).putExtra("click_url", EntryMemeNumLoginActivity.this.getResources().getString(R.string.agreement_name_url));
                    startActivity(intent);
                    break;

            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    /**
     * Shows the weak-network banner when the network is unavailable or reports type -1, 0 or 1. It
     * returns nothing and never stops the caller.
     */
    private void checkoutNetwork() {
        if (!EnvironmentUtils.Network.isAvailable()
                || (EnvironmentUtils.Network.getNetworkType() == -1 || EnvironmentUtils.Network.getNetworkType() == 0 || EnvironmentUtils.Network.getNetworkType() == 1)) {
            showFailText(getResources().getString(R.string.network_signal_weak_please_check_the_network));
        }
    }

    /**
     * Returns true only when the agreement view exists and reports acceptance; in every other case
     * the caller aborts its login.
     */
    private boolean checkAgreement(View clickView) {
        if (mLoginAgreeView != null) {
            mLoginAgreeView.setClickView(clickView);
            if (mLoginAgreeView.checkAgreement()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Receives Weibo authorization results. Only a valid session sends the token login command
     * with uid and promoter ids; cancel does nothing, and failure shows the SDK's message as a
     * toast.
     */
    class AuthListener implements WbAuthListener {
        @Override
        public void onSuccess(Oauth2AccessToken token) {
            mAccessToken = token;
            if (mAccessToken.isSessionValid()) {
                CommandCenter.getInstance().execute(new Command(CommandID.SINA_WEIBO_USE_TOKEN_LOGIN, mAccessToken.getToken(), mAccessToken.getUid(), MainActivity.PROMOTER_ID, MainActivity.PROMOTER_USER_ID));
                PromptUtils.showProgressDialog(EntryMemeNumLoginActivity.this, EntryMemeNumLoginActivity.this.getString(com.xiaoneng.xnchatui.R.string.doing_login));
            }
        }

        @Override
        public void cancel() {
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            PromptUtils.showToast(errorMessage.getErrorMessage());
        }
    }

    /**
     * Chooses the cached login whose name equals mExceptUserName, otherwise the first entry.
     * Example: with cache [a, b], extra "b" picks b, while extra "c" or no extra picks a. If the
     * chosen entry lacks a name or stored password, the fields are left unchanged.
     */
    private void fillInputWithLocalCache() {
        List<LoginInfo> cacheLogins = Cache.getLoginInfos();
        if (cacheLogins != null && cacheLogins.size() > 0) {
            LoginInfo userInfo = null;
            if (!TextUtils.isEmpty(mExceptUserName)) {
                for (LoginInfo loginInfo : cacheLogins) {
                    if (mExceptUserName.equals(loginInfo.getUserName())) {
                        userInfo = loginInfo;
                        break;
                    }
                }
            }
            if (userInfo == null) {
                userInfo = cacheLogins.get(0);
            }

            if (StringUtils.isEmpty(userInfo.getUserName()) || StringUtils.isEmpty(userInfo.getEncreptPassword())) {
                return;
            }
            mUserEmailView.setText(userInfo.getUserName());
            // The stored password is decrypted with SecurityUtils.RC4 before display.
            mPasswordView.setText(SecurityUtils.RC4.decrypt(userInfo.getEncreptPassword()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_meme_num_login);


        mUserEmailView = (EditText) findViewById(R.id.et_login_user_name);
        mUserEmailView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                mUserEmailView.setCursorVisible(true);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // The name field's cursor stays hidden until the user taps the field, which turns it on in
        // the listener above.
        mUserEmailView.setCursorVisible(false);

        Intent intent = getIntent();
        mIsAddAccount = intent.getBooleanExtra(INTENT_IS_ADD_ACCOUNT, false);
        mUserClearBt = findViewById(R.id.login_input_user_clear);
        mPassClearBt = findViewById(R.id.login_input_pass_clear);

        // Only the two clear buttons use the activity's own onClick; every other button uses
        // mClickListener.
        mUserClearBt.setOnClickListener(this);
        mPassClearBt.setOnClickListener(this);

        mExceptUserName = intent.getStringExtra(INTENT_WITH_USER_NAME);

        mPasswordView = (EditText) findViewById(R.id.id_user_password);

        edit_circle_bg1 = findViewById(R.id.edit_circle_bg1);

        mVisibleCheckBtn = (TextView) findViewById(R.id.password_visible_btn);
        mLoginButton = findViewById(R.id.login_btn);

        //密码显示和隐藏
        mVisibleCheckBtn.setOnClickListener(mClickListener);

        mAuthLayout = (AuthLayout) findViewById(R.id.layout_login_auth);
        mAuthLayout.setVisibility(View.GONE);
        mFialLayout = findViewById(R.id.login_fail_layout);
        mFialText = (TextView) findViewById(R.id.login_fail_hint_text);
        mNeedAuthCode = getIntent().getBooleanExtra(INTENT_NEED_AUTH, false);
        // Example: 86400000 ms is 24*60*60*1000. A stored time two hours ago gives a delta of
        // 7,200,000, which is below that, so verification becomes required. The default of 0 gives
        // a huge delta, so no verification is forced.
        long lastTime = Preferences.getLong("last_frequent_login_time", 0L);
        long deltaTime = System.currentTimeMillis() - lastTime;
        // 一天内登录过于频繁则需要验证
        if (deltaTime < 86400000L) {
            mNeedAuthCode = true;
        }

        mEncounterError = (TextView) findViewById(R.id.encounter_error_text);
        mEncounterError.setOnClickListener(mClickListener);
        mPassError = (TextView) findViewById(R.id.login_pass_error_hint);

        //登录
        findViewById(R.id.login_btn).setOnClickListener(mClickListener);
        //协议
        findViewById(R.id.agreement_text).setOnClickListener(mClickListener);
        //微信登录
        findViewById(R.id.wechat_login_btn).setOnClickListener(mClickListener);
        //qq登录
        findViewById(R.id.qq_login_btn).setOnClickListener(mClickListener);
        //微博登录
        findViewById(R.id.weibo_login_btn).setOnClickListener(mClickListener);
        //手机号登录
        findViewById(R.id.mobile_login_btn).setOnClickListener(mClickListener);
        //关闭页面
        findViewById(R.id.close_btn).setOnClickListener(mClickListener);

        mFastLoginArrow = (IFontTextView) findViewById(R.id.fast_login_arrow);
        mFastLoginArrow.setOnClickListener(mClickListener);

        // Runs on every change, including the setText calls from cache prefill and the clear
        // buttons. It shows the clear button only for non-empty text and re-evaluates whether
        // login is enabled.
        mUserEmailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() > 0) {
                    //如果不为空，展示删除按钮
                    mUserClearBt.setVisibility(View.VISIBLE);
                } else {
                    //为空不显示
                    mUserClearBt.setVisibility(View.GONE);
                }
                resetButtonStyle(mLoginButton);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Same behaviour as the name watcher, applied to the password field and its clear button.
        mPasswordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() > 0) {
                    //如果不为空，展示删除按钮
                    mPassClearBt.setVisibility(View.VISIBLE);
                } else {
                    //为空不显示
                    mPassClearBt.setVisibility(View.GONE);
                }
                resetButtonStyle(mLoginButton);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mLoginAgreeView = findViewById(R.id.layout_login_agree);
        // Sets the checked and unchecked drawables and the two text colours of the agreement row.
        mLoginAgreeView.setDrawables(R.drawable.style2_agree_check, R.drawable.style2_agree_uncheck)
                .setAgreeTextColor("#ffa3a3a3").setContentColor("#ff292929");

        // Loaded last in onCreate. Prefilling happens later in onResume, so the watchers' first
        // checks already use these loaded values.
        LoginCheckFlint checkFlint = PropertiesUtils.getLoginCheckFlint();
        memeNumberMinLength = checkFlint.getMemeNumberMinLength();
        memePasswordMinLength = checkFlint.getMemePasswordMinLength();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the verification helper; it is initialised again on every onResume, but released
        // only here.
        GeeVerifyUtils.getInstance().release();
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> maps)
            throws NoSuchMethodException {
        // Routes LOGIN_FINISHED results to onLoginFinish by method name, so renaming that method
        // requires changing this string too.
        CommandMapBuilder.create(this, maps).add(CommandID.LOGIN_FINISHED, "onLoginFinish");
    }

    /**
     * Clears both fields before refilling them, so a cache entry that lacks data leaves them empty
     * rather than stale. It runs from the permission callbacks, which replace any typed text when
     * the screen resumes.
     */
    private void initNumberAndPassword() {
        mUserEmailView.setText("");
        mPasswordView.setText("");
        fillInputWithLocalCache();
    }

    /**
     * Handles every login result routed here. Results that arrive while finishing are ignored, and
     * an old password-error hint is hidden before the new code is handled.
     */
    public void onLoginFinish(CommonResult result) {
        if (isFinishing()) {
            return;
        }
        if (mPassError.getVisibility() == View.VISIBLE) {
            mPassError.setVisibility(View.GONE);
        }
        ResultCode resultCode = result.getResultCode();
        if (result.getResultCode() == ResultCode.SUCCESS) {
            //隐藏键盘
            InputMethodUtils.hideSoftInputForActivity(EntryMemeNumLoginActivity.this);
            // A third-party first login goes to phone verification; otherwise the main screen
            // opens. This screen finishes 250 ms later.
            if (PublicAPI.isThirdPartyFirstLogin()) {
                startActivity(new Intent(getApplicationContext(),VeriyPhoneActivity.class));
            } else {
                MainActivity.startMainActivity(this);
            }
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, 250);
        } else if (result.getResultCode() == ResultCode.ERROR_CODE_1000) {//提示未注册
            LoginMessageDialog dlg = new LoginMessageDialog(this);
            dlg.setTitle(getString(R.string.account_not_exists));
            dlg.setHint(getResources().getString(R.string.login_not_found_hint));
            dlg.show();
        } else if (result.getResultCode() == ResultCode.ERROR_CODE_1101) {//提示未设置密码
            LoginMessageDialog dlg = new LoginMessageDialog(this);
            dlg.setTitle(getString(R.string.password_not_set_for_this_cell_meme_number));
            dlg.setHint(getResources().getString(R.string.login_no_password_hint));
            dlg.show();
        } else if (result.getResultCode() == ResultCode.ERROR_CODE_1005) {//梅号或密码错误
            // A wrong number or password only shows the inline hint; no dialog or toast appears.
            mPassError.setVisibility(View.VISIBLE);
        } else if (result.getResultCode() == ResultCode.FREEZE_USER) {//用户被冻结
            // The frozen-account dialog is delayed 200 ms. It is shown only if this activity is
            // still alive and on top, and its positive button opens QQ customer service.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing() || !ActivityManager.getInstance().isTopActivity(EntryMemeNumLoginActivity.this)) {
                        return;
                    }
                    StandardDialog dialog = new StandardDialog(EntryMemeNumLoginActivity.this);
                    dialog.setContentText(R.string.your_account_be_frozen_if_you_have_any_questions_contact_official_customer_service);
                    dialog.setPositiveButtonClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            ShowUtils.contactQqService(EntryMemeNumLoginActivity.this);
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    dialog.setPositiveButtonText2(R.string.contact_official_customer);
                    dialog.setCancelButtonText(R.string.just_know_about_text);
                    dialog.show();
                }
            }, 200);
        } else if (resultCode == ResultCode.BAD_USER_LOGIN) {
            showBadUserDlg();
        } else {
            // The first AUTH_CODE_ERROR while verification is off turns it on permanently and
            // starts GeeVerifyUtils with type "AUTH_ERROR". The toast appears only when this
            // screen is on top.
            if (!mNeedAuthCode && resultCode == ResultCode.AUTH_CODE_ERROR) {
                if (ActivityManager.getInstance().isTopActivity(this)) {
                    PromptUtils.showToast(R.string.login_too_frequent);
                }
                mNeedAuthCode = true;
                verifyType = "AUTH_ERROR";
                GeeVerifyUtils.getInstance().verify(this);
            } else if ((result.getData() instanceof UserInfoResult && AppUtils.handleFreezeUser(result.getResultCode().getCode(), ((UserInfoResult)result.getData()).getFreezeTime()))
                    || AppUtils.handleBadUser(result.getResultCode().getCode())) {
                //用户被封号，此处无需再提示
            } else {
                PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.login_fail);
            }

            // After any failure in this final branch, a visible auth code is refreshed so the next
            // attempt gets a new one.
            if (mAuthLayout.isAuthVisible()) {
                mAuthLayout.refreshAuthCode();
            }
        }
    }

    private void initPhoneNumber() {
        PhoneInfoUtil infoUtil = new PhoneInfoUtil(this);
        Map<String, String> map = infoUtil.splitPhoneNumber();
        if (map != null) {
            String phoneNumber = map.get("phone_number");
            String countryNumber = map.get("country_code");
            if (phoneNumber != null) {
                if (countryNumber != null && countryNumber.contentEquals("86")) {
                    mUserEmailView.setText(phoneNumber);
                } else {
                    if (countryNumber != null) {
                        mUserEmailView.setText(countryNumber + phoneNumber);
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 1001 matches the request made in onResume. Results for other request codes are ignored.
        if (requestCode == 1001) {
            if (PermissionUtils.isAllGranted(grantResults)) {
                initNumberAndPassword();
            } else {
                PromptUtils.showToast(R.string.please_go_to_settings_and_set_relevant_permissions_to_allow);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The verify helper is initialised on every resume, with this activity acting as both
        // context and listener.
        GeeVerifyUtils.getInstance().initVerify(this, this);
        PermissionUtils.PermissionRequestSuccessCallBack callBack = new PermissionUtils.PermissionRequestSuccessCallBack() {
            @Override
            public void onHasPermission() {
                initNumberAndPassword();
            }
        };

        // When the permission is already held, the callback refills the fields; a later grant
        // reaches onRequestPermissionsResult instead. The arrow is refreshed afterwards because
        // the cache may have changed while the screen was away.
        PermissionUtils.requestPermission(this, Manifest.permission.READ_PHONE_STATE, 1001, callBack);
        updateFastLoginArrow();
    }


    private void showFailText(String msg) {
        mFialText.setText(msg);
        // Slides the banner from one banner-height above its place to its place over 500 ms. If it
        // has not been laid out yet, its height is 0 and it appears without sliding.
        Animation anim = AnimationUtils.createTranslateAnimation(0, 0, -mFialLayout.getHeight(), 0, 500, false);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible when the animation starts; nothing in this class hides it again.
                mFialLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        mFialLayout.startAnimation(anim);
    }

    //重置按钮状态
    private void resetButtonStyle(View v) {
        String userName = mUserEmailView.getText().toString();
        String password = mPasswordView.getText().toString();
        // Both fields are compared with memeNumberMinLength. Example: with a minimum of 1, "a"
        // with an empty password disables the button, and "a" with "b" enables it.
        v.setEnabled(userName.length() >= memeNumberMinLength && password.length() >= memeNumberMinLength);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Clearing a field goes through its text watcher, which hides that clear button and
        // re-evaluates the login button.
        switch (v.getId()) {
            //删除梅号
            case R.id.login_input_user_clear:
                mUserEmailView.setText("");
                break;
            //删除密码
            case R.id.login_input_pass_clear:
                mPasswordView.setText("");
                break;

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 接受activity结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResults
        if (requestCode == 10001) {
            if (data == null) {
                return;
            }
            final Bundle extras = data.getExtras();

            if (AuthorizeActivity.RESULT_SUCCESS == resultCode) {// 授权框返回的数据
                processXiaoMiAuthResult(extras);

            } else if (AuthorizeActivity.RESULT_FAIL == resultCode) {// 授权框返回的数据

                PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.login_fail);

            }
        } else {
            // Every other request code is passed to the Weibo SSO handler, but only if a Weibo
            // sign-in has created one.
            if (mSsoHandler != null) {
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Shows progress, then sends the Xiaomi token login with the access_token and mac_key read
     * from the result bundle, plus the promoter ids.
     */
    private void processXiaoMiAuthResult(Bundle bundle) {

        PromptUtils.showProgressDialog(this, getString(com.xiaoneng.xnchatui.R.string.doing_login));

        String access_token = bundle.getString("access_token");
        String mac_key = bundle.getString("mac_key");
        CommandCenter.getInstance().execute(new Command(CommandID.XIAOMI_USE_TOKEN_LOGIN, access_token, mac_key, MainActivity.PROMOTER_ID, MainActivity.PROMOTER_USER_ID));
    }

    //将弹窗中选中的对象中的内容写入到输入框中
    private FastLoginPopWindow.OnItemSelectListener mOnItemSelectedListener = new FastLoginPopWindow.OnItemSelectListener() {

        @Override
        public void onItemSelect(LoginInfo loginInfo) {
            if (loginInfo.getUserInfoResult().getData().getId() == UserUtils.getUserId()) {
                PromptUtils.showToast(R.string.you_have_logged_in_this_account);
            } else {
                PromptUtils.showProgressDialog(EntryMemeNumLoginActivity.this, com.xiaoneng.xnchatui.R.string.doing_login);

                //使用选中的对象进行登录
                CommandCenter.getInstance().execute(new Command(CommandID.LOGIN_BY_CACHE, loginInfo));
            }

            if (StringUtils.isEmpty(loginInfo.getUserName()) || StringUtils.isEmpty(loginInfo.getEncreptPassword())) {
                return;
            }

            mUserEmailView.setText(loginInfo.getUserName());


            TranslateAnimation animation = new TranslateAnimation(0f, 0f, 0f, -60f);
            animation.setDuration(4);
            animation.setFillAfter(true);
            animation.startNow();
            mPasswordView.setText(SecurityUtils.RC4.decrypt(loginInfo.getEncreptPassword()));
        }

    };

    /**
     * Refreshes the arrow on every dismiss, whatever dataChanged says, since entries may have been
     * removed from the cache.
     */
    private FastLoginPopWindow.OnWindowDismissListener mOnWindowDismissListener = new FastLoginPopWindow.OnWindowDismissListener() {

        @Override
        public void onDismiss(boolean dataChanged) {

            updateFastLoginArrow();
        }

    };

    /**
     * The arrow is hidden when an account is being added or the cache is null or empty; otherwise
     * it is shown.
     */
    private void updateFastLoginArrow() {

        List<LoginInfo> cacheLogins = Cache.getLoginInfos();
        if (mFastLoginArrow != null) {
            mFastLoginArrow.setVisibility(mIsAddAccount || cacheLogins == null || cacheLogins.size() <= 0 ? View.GONE : View.VISIBLE);
        }

    }

    /**
     * When GeeVerifyUtils reports that it needs no verification, AuthLayout takes over according
     * to mNeedAuthCode and loads a fresh code when one is needed. A true value is ignored here.
     */
    @Override
    public void geeVerifyState(boolean isNeedVerify) {
        if (!isNeedVerify) {
            mAuthLayout.setNeedAuth(mNeedAuthCode);
            if (mNeedAuthCode) {
                mAuthLayout.refreshAuthCode();
            }
        }
    }

    /**
     * Sends the verified login using the field text at callback time together with the
     * verification data map.
     */
    @Override
    public void geeVerifySuccess(Map<String, Object> userInfo) {
        String email = mUserEmailView.getText().toString();
        String password = mPasswordView.getText().toString();
        PromptUtils.showProgressDialog(this, getString(R.string.requesting));

        Command command = new Command(CommandID.LOGIN_WITH_GEETEST, email, password, userInfo);
        CommandCenter.getInstance().execute(command);
    }

    @Override
    public void geeVerifyFail() {

    }

    /**
     * For "LOGIN_VERIFY", sends the login with the AuthLayout key and typed code. For any other
     * type, including "AUTH_ERROR" or none, it only reveals the auth input for the next attempt.
     */
    @Override
    public void userOldVerify() {
        if (!TextUtils.isEmpty(verifyType) && verifyType.equals("LOGIN_VERIFY")) {
            String email = mUserEmailView.getText().toString();
            String password = mPasswordView.getText().toString();
            Command command = new Command(CommandID.LOGIN_WITH_AUTH_CODE, email, password,
                    mAuthLayout.getAuthKey(), mAuthLayout.getInputAuthCode());
            CommandCenter.getInstance().execute(command);
        } else {
            mAuthLayout.setNeedAuth(true);
        }
    }

    /**
     * Does nothing while finishing. The dialog cannot be dismissed by touching outside it, and its
     * positive button opens QQ customer service.
     */
    private void showBadUserDlg() {
        if (isFinishing()) {
            return;
        }
        BadUserTipDlg dlg = new BadUserTipDlg(this);

        dlg.setPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ShowUtils.contactQqService(EntryMemeNumLoginActivity.this);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

}
