/*
 * Runs the phone-number login screen, with third-party sign-in through WeChat, QQ, Weibo and
 * Xiaomi. Typed digits pass through a PhoneTextWatcher that keeps mPhoneNum current and enables
 * the login button under the rules of the chosen country prefix. A mainland number goes to a
 * one-pass phone check and falls back to the SMS code screen; any other number must pass GeeVerify
 * before the SMS screen opens. Every login path ends in a command, and its LOGIN_FINISHED result
 * comes back through onLoginFinish, which moves on to the next screen or shows a dialog or fail
 * banner. Clicks that start a login first need the agreement box ticked.
 */
package com.welnotix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welnotix.android.activity.user.account.SmsCodeActivity;
import com.welnotix.android.activity.user.account.VeriyPhoneActivity;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.framework.KeyConfig;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.AnimationUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.PermissionUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.GeeVerifyUtils;
import com.welnotix.android.utils.PhoneCheckUtils;
import com.welnotix.android.utils.PhoneInfoUtil;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.LoginAgreeView;
import com.welnotix.android.widget.common.PhoneTextWatcher;
import com.welnotix.android.widget.dialog.BadUserTipDlg;
import com.welnotix.android.widget.dialog.PhonePrefixCodeDialog;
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
import java.util.Map;

public class EntryMobileLoginActivity extends BaseActivity implements
        OnClickListener, GeeVerifyUtils.JVerifyListener {

    /**
     * Holds the Weibo token from the last successful authorization; AuthListener writes it and
     * reads it straight back.
     */
    private Oauth2AccessToken mAccessToken;
    /**
     * Created fresh on each Weibo click; onActivityResult passes every request code except 10001
     * to it once it exists.
     */
    private SsoHandler mSsoHandler;// 新浪微博

    private EditText mPhoneEditText;
    /**
     * Its content, not the raw EditText text, is what mPhoneNum holds, so any formatting the
     * watcher adds is left out of the number.
     */
    private PhoneTextWatcher mPhoneTextWatcher;

    private TextView mPrefixCodeTv;
    private View mInputClearBt;
    private View mLoginLayout;
    private View mLoginProgress;
    private TextView mLoginSubmitText;
    //手机号长度
    private int maxPhoneNumLength = 11;

    /**
     * Read from the prefix label text in onCreate. Once a country is picked it holds the bare
     * digits, and the label adds the "+".
     */
    private String mPrefixCode;
    private String mPhoneNum;

    private View mInputNumberHint;
    private View mFialLayout;
    private TextView mFialText;
    /**
     * Changed only when a country is picked. It chooses between the strict length check and the
     * six-digit minimum, both in the watcher and in phoneNumberLogin.
     */
    private boolean isChina = true;//针对国际手机号，国内特殊处理
    /**
     * Posts the delayed frozen-account dialog. onDestroy clears its queue and sets it to null.
     */
    private Handler mHandler = new Handler();
    private LoginAgreeView mLoginAgreeView;//可视化协议控件

    /**
     * 检查协议是否打勾
     */
    private boolean checkAgreement(View view) {
        // With no agreement view, or with the box unticked, the caller stops, so no login path
        // runs.
        if (mLoginAgreeView != null) {
            // The clicked view is handed over before the check, so the agreement view knows which
            // control triggered it.
            mLoginAgreeView.setClickView(view);
            if (mLoginAgreeView.checkAgreement()) {
                return true;

            }
        }
        return false;
    }

    /**
     * Receives the Weibo SSO result that onActivityResult forwards through
     * mSsoHandler.authorizeCallBack.
     */
    class AuthListener implements WbAuthListener {

        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            mAccessToken = token;
            // An invalid session is dropped with no toast and no progress dialog. The token login
            // command and progress dialog run only for a valid one.
            if (mAccessToken.isSessionValid()) {
                CommandCenter.getInstance().execute(new Command(
                        CommandID.SINA_WEIBO_USE_TOKEN_LOGIN,
                        mAccessToken.getToken(), mAccessToken.getUid()
                        , MainActivity.PROMOTER_ID, MainActivity.PROMOTER_USER_ID));
                // Stays up until onLoginFinish dismisses it on LOGIN_FINISHED.
                PromptUtils.showProgressDialog(EntryMobileLoginActivity.this, getString(com.xiaoneng.xnchatui.R.string.doing_login));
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

    private void checkoutNetwork() {
        // Only shows the weak-network banner. The caller goes on with the login either way.
        if (!EnvironmentUtils.Network.isAvailable() || EnvironmentUtils.Network.getNetworkType() == -1
                || EnvironmentUtils.Network.getNetworkType() == 0 || EnvironmentUtils.Network.getNetworkType() == 1) {
            showFailText(getString(R.string.network_signal_weak_please_check_the_network));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_mobile_login);
        // Each third-party login button, the close button, the recovery hint and the agreement
        // link all send clicks to onClick here.
        findViewById(R.id.A082b004).setOnClickListener(this);
        findViewById(R.id.A082b005).setOnClickListener(this);
        findViewById(R.id.A082b006).setOnClickListener(this);
        findViewById(R.id.A082b007).setOnClickListener(this);
        findViewById(R.id.close_btn).setOnClickListener(this);
        if (EnvironmentUtils.Config.isXiaomiLoginDisabled()) {//隐藏小米登录
            // Only the button is hidden. Its click handling stays in onClick.
            findViewById(R.id.A082b007).setVisibility(View.GONE);
        }
        findViewById(R.id.login_old_number_hint).setOnClickListener(this);
        findViewById(R.id.A082b009).setOnClickListener(this);
        mPrefixCodeTv = (TextView) findViewById(R.id.A082b001);
        // The prefix comes from the layout's initial label, so the "+86" comparison below checks
        // that label text.
        mPrefixCode = mPrefixCodeTv.getText().toString();
        mPrefixCodeTv.setOnClickListener(this);
        mInputClearBt = findViewById(R.id.A082b002);
        mInputClearBt.setOnClickListener(this);
        mLoginProgress = findViewById(R.id.login_progress);
        mLoginSubmitText = (TextView) findViewById(R.id.login_submit_text);
        mLoginLayout = findViewById(R.id.A082b003);
        mInputNumberHint = findViewById(R.id.please_input_correct_phone_number_hint);

        mLoginLayout.setOnClickListener(this);
        // Under "+86" the button starts disabled until the watcher sees a valid number. Any other
        // starting prefix leaves it enabled.
        if (StringUtils.isEqual(mPrefixCode, "+86")) {//设置默认登录按钮模式
            mLoginLayout.setEnabled(false);
        } else {
            mLoginLayout.setEnabled(true);
        }
        mFialLayout = findViewById(R.id.login_fail_layout);
        mFialText = (TextView) findViewById(R.id.login_fail_hint_text);

        // Runs after every view the watcher touches has been looked up, because the first text
        // change reads mInputClearBt and mLoginLayout.
        initPhoneEditText();
    }

    private void goSmsCodeLogin() {
        Intent intent = new Intent(this, SmsCodeActivity.class);
        // Passes mPhoneNum and mPrefixCode as they stand, with the SMS screen's login-mode type,
        // so the code sent there is for login.
        intent.putExtra(SmsCodeActivity.Companion.getPHONE_NUMBER_INTENT(), mPhoneNum);
        intent.putExtra(SmsCodeActivity.Companion.getNATION_CODE_INTENT(), mPrefixCode);
        intent.putExtra(SmsCodeActivity.Companion.getTYPE(), SmsCodeActivity.Companion.getKEY_PHONE_LOGING());//进入登录模式
        startActivity(intent);
    }

    private void initPhoneEditText() {
        mPhoneEditText = (EditText) this.findViewById(R.id.login_phone_number);
        //设置默认长度
        setPhoneEditTextMaxLeng(maxPhoneNumLength);

        // Each edit refreshes mPhoneNum, shows the clear button only for a non-empty number, then
        // enables login by country. For example, a five-digit number with a non-86 prefix keeps
        // the button disabled, and a sixth digit enables it.
        mPhoneTextWatcher = new PhoneTextWatcher(mPhoneEditText) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // The watcher is read through the field because the anonymous subclass is the
                // object stored in mPhoneTextWatcher.
                mPhoneNum = mPhoneTextWatcher.getContent();
                if (StringUtils.isEmpty(mPhoneNum)) {
                    mInputClearBt.setVisibility(View.INVISIBLE);
                } else {
                    mInputClearBt.setVisibility(View.VISIBLE);
                }
                if (isChina) {
                    // The maximum length passed in is the selected country's digit count, not the
                    // widened filter length.
                    if (StringUtils.isValidPhoneNumber(mPhoneNum, maxPhoneNumLength)) {
                        mLoginLayout.setEnabled(true);
                    } else {
                        mLoginLayout.setEnabled(false);
                    }
                } else {//其他国家，默认
                    if (mPhoneNum.length() >= 6) {
                        mLoginLayout.setEnabled(true);
                    } else {
                        mLoginLayout.setEnabled(false);
                    }
                }
            }
        };
        mPhoneEditText.addTextChangedListener(mPhoneTextWatcher);
        //电话只能输入0-9
        mPhoneEditText.setKeyListener(new NumberKeyListener() {
            @NonNull
            @Override
            protected char[] getAcceptedChars() {
                char[] numberChars = {'0', '1', '2', '3', '4', '5', '6', '7',
                        '8', '9'};
                return numberChars;
            }

            @Override
            public int getInputType() {
                // 0x0003 is Android's phone input class, so the keyboard offers a dial pad.
                return 0x0003;
            }
        });
        mLoginAgreeView = (LoginAgreeView) this.findViewById(R.id.login_agreement_view);
        // Colors are ARGB hex strings handed straight to the agreement view.
        mLoginAgreeView.setDrawables(R.drawable.style2_agree_check, R.drawable.style2_agree_uncheck)
                .setAgreeTextColor("#ffa3a3a3").setContentColor("#ff292929");
    }

    /**
     * Gets the country the user picks in PhonePrefixCodeDialog and switches the length limit and
     * the domestic rule to match.
     */
    private PhonePrefixCodeDialog.CallBack prefixCodeCallback = new PhonePrefixCodeDialog.CallBack() {
        @Override
        public void onDismiss() {

        }

        @Override
        public void onSelectCode(Map<String, Object> countryMap) {
            String length = "";
            // A missing "prefixcode" or "length" entry throws here and is swallowed. If only
            // "length" is missing, the prefix may already have changed while the limit stays the
            // same.
            try {
                mPrefixCode = countryMap.get("prefixcode").toString();
                length = countryMap.get("length").toString();
            } catch (Exception e) {

            }
            if (!StringUtils.isEmpty(length)) {
                // The length string must be numeric, or parseInt throws out of the callback.
                maxPhoneNumLength = Integer.parseInt(length);
                if (maxPhoneNumLength == 0) {
                    setPhoneEditTextMaxLeng(15);
                } else {
                    setPhoneEditTextMaxLeng(maxPhoneNumLength);
                }
            }
            // Clearing runs the watcher while isChina still has its old value. The empty number
            // then disables the button under either rule.
            mPhoneEditText.setText("");
            mPrefixCodeTv.setText("+" + mPrefixCode);
            // The comparison is against the bare "86" because this callback stores the code
            // without "+".
            if (StringUtils.isEqual("86", mPrefixCode)) {
                isChina = true;
            } else {
                isChina = false;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any one-pass phone check still running, so its callback does not start a command
        // or open the SMS screen after the screen is gone.
        PhoneCheckUtils.getInstance().cancelCheck();
        //释放com.GeeVerify
        GeeVerifyUtils.getInstance().release();
        if (mHandler != null) {
            // Drops a pending frozen-account dialog so it cannot run against a destroyed activity.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mPhoneEditText != null) {
            mPhoneEditText.clearFocus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**初始化com.geetest*/
        GeeVerifyUtils.getInstance().initVerify(this, this);
        // If the permission is already held, the callback fills the number at once. Otherwise the
        // result comes back through onRequestPermissionsResult with the same request code 1001.
        PermissionUtils.requestPermission(this, "android.permission.READ_PHONE_STATE", 1001, new PermissionUtils.PermissionRequestSuccessCallBack() {
            @Override
            public void onHasPermission() {
                initPhoneNumber();
            }
        });
        // Restores the button label and hides the spinner, for example after returning from the
        // SMS code screen.
        resetLoginBt();
    }

    //手机认证：发送验证码之前强验
    private void phoneNumberLogin() {
        // Mainland numbers are checked against the country length and shown the in-button
        // progress. Other numbers only need six digits and go to GeeVerify without progress.
        if (isChina) {
            if (StringUtils
                    .isValidPhoneNumber(mPhoneNum, maxPhoneNumLength)) {
                mInputNumberHint.setVisibility(View.GONE);
                mLoginProgress.setVisibility(View.VISIBLE);
                mLoginSubmitText.setText(R.string.doing_login_just_a_moment_please);
                // The check runs in the background and ends in exactly one of the two callbacks.
                // If it fails, the user gets an SMS code instead.
                PhoneCheckUtils.getInstance().checkPhone(EntryMobileLoginActivity.this, mPhoneNum, new PhoneCheckUtils.CallBack() {
                    @Override
                    public void onSuccess() {
                        // The outcome arrives on LOGIN_FINISHED through onLoginFinish, which
                        // resets the progress state on failure.
                        CommandCenter.getInstance().execute(new Command(
                                CommandID.LOGIN_ONE_PASS,
                                mPhoneNum, MainActivity.PROMOTER_ID, MainActivity.PROMOTER_USER_ID));
                    }

                    @Override
                    public void onFail() {
                        goSmsCodeLogin();
                    }
                });
            } else {
                mInputNumberHint.setVisibility(View.VISIBLE);
            }
        } else {
            if (mPhoneNum.length() >= 6) {
                // The SMS screen opens only from geeVerifySuccess. Here the hint is just hidden at
                // once.
                GeeVerifyUtils.getInstance().verify(EntryMobileLoginActivity.this);
                mInputNumberHint.setVisibility(View.GONE);
            } else {
                mInputNumberHint.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void geeVerifyState(boolean isSuccess) {
        // Only prints the state. The screen does not change.
        System.out.println(isSuccess);
    }

    @Override
    public void geeVerifySuccess(Map<String, Object> result) {
        // Verification result fields are not used. The SMS screen takes its number and prefix from
        // the current fields.
        goSmsCodeLogin();
    }

    @Override
    public void geeVerifyFail() {
        System.out.println("file");
    }

    @Override
    public void userOldVerify() {
        System.out.println("here");
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Runs first, so every click hides the previous fail banner.
        hideFailText();
        switch (v.getId()) {
            case R.id.close_btn://返回
                finish();
                break;
            case R.id.A082b004:   // 微信登录
                if (!checkAgreement(findViewById(R.id.A082b004))) {
                    break;
                }
                // The app id string is passed both when creating the API and when registering it.
                final IWXAPI api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", true);
                if (api.isWXAppInstalled()) {
                    api.registerApp("WECHAT_APP_ID");
                    final SendAuth.Req req = new SendAuth.Req();
                    // The scope asks for user-info authorization, and the state string tags the
                    // request as a login.
                    req.scope = "snsapi_userinfo";
                    req.state = "wx_login";
                    api.sendReq(req);
                    // Shown right after sending the request. onLoginFinish dismisses it once the
                    // login result arrives.
                    PromptUtils.showProgressDialog(this, getString(com.xiaoneng.xnchatui.R.string.doing_login));
                    checkoutNetwork();
                } else {
                    // The banner appears only when WeChat is not installed. No request or progress
                    // dialog is started.
                    showFailText(getString(R.string.wechat_not_detected_please_choose_another_login_mode));
                }
                break;
            case R.id.A082b005:  //QQ登录
                if (!checkAgreement((findViewById(R.id.A082b005)))) {
                    break;
                }
                checkoutNetwork();
                HashMap<String, String> mapQQ = new HashMap<String, String>();
                // The same event name and map keys are used for QQ, Weibo and Xiaomi. Only the
                // user-source value changes.
                mapQQ.put("用户登录状态", "默认操作");
                mapQQ.put("用户来自", UmengConfig.UserSource.QQ.getValue());
                MobclickAgent.onEvent(EntryMobileLoginActivity.this,
                        "用户登录注册状态", mapQQ);
                // The activity goes into the command, so the QQ flow can run against this screen.
                CommandCenter.getInstance().execute(new Command(
                        CommandID.QQ_LOGIN, EntryMobileLoginActivity.this
                        , MainActivity.PROMOTER_ID, MainActivity.PROMOTER_USER_ID));
                PromptUtils.showProgressDialog(EntryMobileLoginActivity.this, getString(com.xiaoneng.xnchatui.R.string.doing_login));
                break;
            case R.id.A082b006: //新浪微博登录
                if (!checkAgreement((findViewById(R.id.A082b006)))) {
                    break;
                }
                checkoutNetwork();
                mSsoHandler = new SsoHandler(this);
                // The authorization result comes back through onActivityResult and then
                // AuthListener.
                mSsoHandler.authorize(new AuthListener());
                HashMap<String, String> mapSina = new HashMap<String, String>();
                mapSina.put("用户登录状态", "默认操作");
                mapSina.put("用户来自", UmengConfig.UserSource.SINA.getValue());
                MobclickAgent.onEvent(EntryMobileLoginActivity.this,
                        "用户登录注册状态", mapSina);
                break;
            case R.id.A082b007: //小米登录
                if (!checkAgreement((findViewById(R.id.A082b007)))) {
                    break;
                }
                checkoutNetwork();
                HashMap<String, String> mapxiaomi = new HashMap<String, String>();
                mapxiaomi.put("用户登录状态", "默认操作");
                mapxiaomi.put("用户来自", UmengConfig.UserSource.XIAOMI.getValue());
                MobclickAgent.onEvent(EntryMobileLoginActivity.this,
                        "用户登录注册状态", mapxiaomi);
                // The last argument 10001 is the request code onActivityResult checks to pick out
                // the Xiaomi result.
                CommandCenter.getInstance().execute(new Command(
                        CommandID.XIAOMI_LOGIN, EntryMobileLoginActivity.this,
                        KeyConfig.XIAOMI_APP_ID, "http://www.site.example", 10001));
                break;
            case R.id.A082b001://国家前缀
                // Picking a country runs prefixCodeCallback, which resets the number field.
                new PhonePrefixCodeDialog(this, prefixCodeCallback).show();
                break;
            case R.id.A082b002://清空手机号
                mPhoneEditText.setText("");
                break;
            case R.id.A082b003://登录
                // The phone login is also gated by the agreement, and only then is the network
                // checked.
                if (!checkAgreement((findViewById(R.id.A082b003)))) {
                    break;
                }
                checkoutNetwork();
                phoneNumberLogin();
                break;
            case R.id.login_old_number_hint:
                // Records the click under the id "A082b008" with no view.
                SensorsAutoTrackUtils.getInstance().trackViewClick(null, "A082b008");//用户点击“找回旧手机号”
                StandardDialog dialog = new StandardDialog(this);
                dialog.setContentText(R.string.contact_the_official_qq_customer_to_retrieve_the_password);
                dialog.setPositiveButtonClickListener(new OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        //打开QQ对话框
                        ShowUtils.contactQqService(EntryMobileLoginActivity.this);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                dialog.show();
                break;
            case R.id.A082b009:
                // Opens the agreement page in BannerActivity using the title and URL string
                // resources.
                Intent intent = new Intent(this, BannerActivity.class);
                intent.putExtra("title", getResources().getString(R.string.agreement_name));
                intent.putExtra("click_url", getResources().getString(R.string.agreement_name_url));
                startActivity(intent);
                break;
            default:
                break;
        }
        // Tracks every click, including those stopped by an unticked agreement.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10001 is the Xiaomi authorization. Any other code goes to the Weibo handler if
        // one was created.
        if (requestCode == 10001) {
            if (data == null) {
                return;
            }
            Bundle extras = data.getExtras();
            // A result that is neither success nor failure, such as a cancel, does nothing.
            if (AuthorizeActivity.RESULT_SUCCESS == resultCode) {
                processXiaoMiAuthResult(extras);
            } else if (AuthorizeActivity.RESULT_FAIL == resultCode) {
                PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.login_fail);
            }
        } else {
            if (mSsoHandler != null) {
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 处理小米授权之后的结果
     */
    private void processXiaoMiAuthResult(Bundle extras) {
        PromptUtils.showProgressDialog(this, getString(com.xiaoneng.xnchatui.R.string.doing_login));
        // The access token and MAC key go into the token login command. A missing key gives null.
        String miAppAcessToken = extras.getString("access_token");
        String macKey = extras.getString("mac_key");
        CommandCenter
                .getInstance()
                .execute(new Command(
                        CommandID.XIAOMI_USE_TOKEN_LOGIN,
                        miAppAcessToken, macKey, MainActivity.PROMOTER_ID, MainActivity.PROMOTER_USER_ID));
    }

    /**
     * 设置手机号码输入框最大允许长度，为分隔空格预留位置
     */
    private void setPhoneEditTextMaxLeng(int maxLeng) {
        // Widens the filter to leave room for separator characters: 11 becomes 13, 5 becomes 6,
        // and 3 or less stays as it is.
        if (maxLeng >= 8) {
            maxLeng = maxLeng + 2;
        } else if (maxLeng > 3) {
            maxLeng = maxLeng + 1;
        }
        mPhoneEditText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxLeng)});
    }

    private void resetLoginBt() {
        // The null check covers a resume before the views are looked up. The label is reset
        // together with the spinner.
        if (mLoginProgress != null) {
            mLoginProgress.setVisibility(View.GONE);
            mLoginSubmitText.setText(R.string.login_and_register);
        }
    }

    private void showBadUserDlg() {
        // Skipped while finishing, so no dialog is attached to a closing window.
        if (!this.isFinishing()) {
            BadUserTipDlg dlg = new BadUserTipDlg(this);
            dlg.setPositiveButtonClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    ShowUtils.contactQqService(EntryMobileLoginActivity.this);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // The dialog can't be closed by tapping outside, so the user has to use one of its
            // buttons.
            dlg.setCanceledOnTouchOutside(false);
            dlg.show();
        }
    }

    /**
     * Registered for LOGIN_FINISHED in onLoadCommandMap. Every login path on this screen ends
     * here.
     */
    public void onLoginFinish(CommonResult result) {
        PromptUtils.dismissProgressDialog();
        if (result.getResultCode() == ResultCode.SUCCESS) {
            // A first-time third-party user is sent to phone binding. Others go to the main
            // screen, and this screen closes either way.
            if (PublicAPI.isThirdPartyFirstLogin()) {//显示手机绑定界面
                startActivity(new Intent(getApplicationContext(), VeriyPhoneActivity.class));
            } else {
                MainActivity.startMainActivity(this);//进入首页
            }
            this.finish();
        } else if (result.getResultCode() == ResultCode.BAD_USER_LOGIN) {
            showBadUserDlg();
            resetLoginBt();
        } else if (result.getResultCode() == ResultCode.FREEZE_USER) {//封号
            // The dialog opens after 200 ms and only while the activity is alive and still
            // registered. This branch leaves the login button state as it is.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && ActivityManager.getInstance().containsActivity(EntryMobileLoginActivity.this)) {
                        StandardDialog dialog = new StandardDialog(EntryMobileLoginActivity.this);
                        dialog.setContentText(R.string.your_account_be_frozen_if_you_have_any_questions_contact_official_customer_service);
                        dialog.setPositiveButtonClickListener(new OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                //打开QQ对话框
                                ShowUtils.contactQqService(EntryMobileLoginActivity.this);
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                        dialog.setPositiveButtonText2(R.string.contact_official_customer);
                        dialog.setCancelButtonText(R.string.just_know_about_text);
                        dialog.show();
                    }
                }
            }, 200);
        } else {
            // Any other result code shows the banner and restores the button so the user can
            // retry.
            showFailText(getString(R.string.login_failed_please_retry));
            resetLoginBt();
        }
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandMap)
            throws NoSuchMethodException {
        // Maps LOGIN_FINISHED to onLoginFinish by its name, so renaming that method breaks the
        // dispatch.
        CommandMapBuilder.create(this, commandMap).add(
                CommandID.LOGIN_FINISHED, "onLoginFinish");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The number is filled only when the request code is 1001 and every permission was
        // granted.
        if (requestCode == 1001 && PermissionUtils.isAllGranted(grantResults)) {
            initPhoneNumber();
        }
    }

    /**
     * 获取手机号码并且，分中国和国外
     */
    private void initPhoneNumber() {
        PhoneInfoUtil phoneinfoutil = new PhoneInfoUtil(this);
        Map<String, String> phnoneinfo = phoneinfoutil.splitPhoneNumber();
        if (phnoneinfo != null) {
            String phone_number = phnoneinfo.get("phone_number");
            String country_code = phnoneinfo.get("country_code");
            if (phone_number != null) {
                // A "86" country code fills only the local number. Any other code is prepended to
                // the number. If either value is missing, nothing is filled.
                if (country_code != null && country_code.contentEquals("86")) {//提取电话号码
                    // Setting the text runs the watcher, so mPhoneNum and the login button update
                    // from the filled number.
                    mPhoneEditText.setText(phone_number);
                } else if (country_code != null) {
                    mPhoneEditText.setText(country_code + phone_number);
                }
            }
        }
    }

    private void hideFailText() {
        // Called only from onClick, so the banner stays visible until the next click.
        if (mFialLayout.getVisibility() == View.VISIBLE) {
            mFialLayout.setVisibility(View.GONE);
        }
    }

    private void showFailText(String text) {
        mFialText.setText(text);
        // The offset is the layout's current height, so a layout that hasn't been measured yet
        // gets no offset.
        Animation animation = AnimationUtils.createTranslateAnimation(0, 0, -mFialLayout.getHeight(), 0, 500, false);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The banner becomes visible as the animation starts, not before, so it never
                // shows unanimated.
                mFialLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        mFialLayout.startAnimation(animation);
    }
}
