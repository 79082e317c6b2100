/*
 * Runs a transparent full-screen login step: it reads a login type id from the launching intent,
 * starts the matching sign-in flow and waits for the outcome. The flows are third-party SDK
 * authorization, stored credentials, a cached session, phone or SMS code, and a one-tap token.
 * Most flows end in a Command sent to CommandCenter, and onLoadCommandMap routes the
 * LOGIN_FINISHED result to onLoginFinish. SDK results arrive through onActivityResult and
 * AuthListener. The isLogin flag marks an attempt in progress; notifications handled in
 * onDataChanged can close the screen or clear that flag, and onNewIntent runs handleData again
 * with the new intent.
 */
package com.welnotix.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welnotix.android.activity.user.account.SmsCodeActivity;
import com.welnotix.android.aidl.RemoteBinderPool;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.result.LoginInfo;
import com.welnotix.android.fragment.login.QuickVerifySmsActivity;
import com.welnotix.android.fragment.login.QuickVerifySmsActivityKt;
import com.welnotix.android.framework.KeyConfig;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.service.ToolsPreloadingervice;
import com.welnotix.android.utils.OneLoginUtils;
import com.welnotix.android.utils.PreferenceUtil;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.dialog.BadUserTipDlg;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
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

/**
 * The numeric ID_ constants are the values read from the ID extra, and the string constants are
 * the extra keys that individual flows read from the intent.
 */
public class ThridLoginActivity extends BaseActivity implements OnDataChangeObserver {

    public static final String           ID             = "id";

    public static final int              ID_QQ          = 1000;

    public static final int              ID_WEIBO       = 1001;

    public static final int              ID_MI          = 1004;

    public static final int              ID_WECHAT      = 1005;

    public static final int               ID_ONELOGIN    = 1006;

    public static final int              ID_WECHAT_MAIN = 10051;

    public static final int              ID_MEME_LOGIN  = 10031;

    public static final int              ID_CACHELOGIN  = 1007;

    public static final int               ID_SMSCODE_LOGIN  = 1008;

    public static final int               ID_PHONESMS_LOGIN  = 1009;

    public static final int               ID_PHONE_LOGIN  = 10021;

    public static final String             PHONE_NUM  = "phone_number";

    public static final String             SMS_CODE  = "sms_code";

    public static final String             ISCHAIN  = "isChina";

    public static final String             USERNAME  = "username";

    public static final String             PASSWORD  = "password";

    public static final String             RequestTokenBean = "RequestTokenBean";

    public static final String             CACHE_LOGIN = "cache_login";

    /**
     * Milliseconds after which the runnable posted in handleData hides the progress dialog,
     * whether or not a result has arrived.
     */
    public static final long loadMaxTime = 5000;

    /**
     * Minimum gap in milliseconds between two launches through IntentToLogin; any call within this
     * gap after the last accepted launch is dropped.
     */
    private static final long                       MIN_ENTER_ROOM_INTERVAL = 1500;

    private int                id;

    private SsoHandler                 mSsoHandler;

    private Oauth2AccessToken          mAccessToken;

    /**
     * Static, so the throttle covers every instance and both IntentToLogin overloads; it is
     * updated only when a launch is accepted.
     */
    private static long mLastEnterTime = 0;

    /**
     * Owned by this activity; onDestroy clears its callbacks so the delayed dialog dismissal
     * cannot run after the screen is gone.
     */
    private Handler handler = new Handler();

    /**
     * Set by onLogin and cleared by onLoginFinish, onDestroy and the token-refresh failure
     * notification; while it is true, a touch on the background does not close the screen.
     */
    private boolean isLogin = false;

    /**
     * Starts this screen with the login type in the ID extra. Example: a call at 10000 ms after a
     * launch accepted at 9000 ms gives a gap of 1000, which is not above 1500, so nothing starts
     * and the timestamp is kept. A null context does nothing.
     */
    public static void IntentToLogin(Context context, int id) {
        if (context != null) {
            long mcurrentTime = System.currentTimeMillis();
            if(mcurrentTime - mLastEnterTime > MIN_ENTER_ROOM_INTERVAL) {
                Intent intent = new Intent(context, ThridLoginActivity.class);
                intent.putExtra(ID, id);
                context.startActivity(intent);
                mLastEnterTime = mcurrentTime;
            }
        }
    }

    /**
     * Uses the same throttle as the id overload but starts the caller's intent as given, so the
     * caller must set the target component, the ID extra and any extras the chosen flow reads.
     */
    public static void IntentToLogin(Context context, Intent intent) {
        if (context != null) {
            long mcurrentTime = System.currentTimeMillis();
            if (mcurrentTime - mLastEnterTime > MIN_ENTER_ROOM_INTERVAL) {
                context.startActivity(intent);
                mLastEnterTime = mcurrentTime;
            }
        }
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature and full-screen flag are requested before setContentView, because
        // requestWindowFeature only takes effect before content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_thrid_login);
        // The first intent takes the same path as intents later delivered to onNewIntent.
        handleData(getIntent());

    }

    private void handleData(Intent intent) {
        if(isLogin) {
            finish();
        }
        // 0 is the default when the extra is missing, so an intent without an id closes the screen
        // at once.
        id = intent.getIntExtra(ID, 0);
        if (id == 0) {
            finish();
            return;
        }
        // One-tap login shows no progress dialog; every other id gets one, with the 5000 ms safety
        // dismissal.
        if(id != ID_ONELOGIN){
            PromptUtils.showProgressDialog(this, getString(com.xiaoneng.xnchatui.R.string.doing_login), false, false, false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                   PromptUtils.dismissProgressDialog();
                }
            }, loadMaxTime);
        }

        // Negative ids are not login types: -1 shows the bad-user dialog and -2 the frozen-account
        // dialog, whose close ends the screen. Only the other ids go to onLogin.
        if(id == -1) {
            showBadUserDlg();
        }else if(id == -2){
            showdialog();
        }else {
            onLogin(id);
        }
        // A touch-down on the background closes the screen only when no attempt is running;
        // returning false leaves the event unconsumed.
        findViewById(R.id.frameBg).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if(!isLogin) {
                        finish();
                    }
                }
                return false;
            }
        });
        // These registrations run on every handleData call, including those from onNewIntent;
        // onDestroy calls removeObserver for this activity.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_WECHAT_SHARE_FINISH, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LOGINDFAILED_DIALOG_CLOSE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_REFRESHTOKEN_FAILED, this);
    }

    /**
     * 当 SSO 授权 Activity 退出时，该函数被调用。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three sources share this callback. Request code 10001 is the one passed in the Xiaomi
        // command, ID_SMSCODE_LOGIN is the one used by toSmsCodeActivity, and any other code goes
        // to the Weibo SsoHandler when one was created.
        if(requestCode == 10001){
            // Without a result intent there is no token bundle to read, so the screen closes.
            if(data == null) {
                finish();
                return;
            }

            Bundle res = data.getExtras();

            // A result code other than success or fail falls through and leaves the screen open.
            if(AuthorizeActivity.RESULT_SUCCESS == resultCode) {
                this.processXiaoMiAuthResult(res);
            } else if(AuthorizeActivity.RESULT_FAIL == resultCode) {
                PromptUtils.showToast(getString(com.xiaoneng.xnchatui.R.string.login_fail));
                finish();
            }
        }else if(requestCode == ID_SMSCODE_LOGIN){
            // Returning from the SMS code screen closes this one, whatever the result code.
            finish();
        }else{
            if (mSsoHandler != null) {
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 处理小米一键登录认证结果
     * @param authResult
     */
    private void processXiaoMiAuthResult(Bundle authResult) {
        // 取得 AccessToken
        String accessToken = authResult.getString("access_token");
        // 取得 MacKey
        String macKey = authResult.getString("mac_key");
        //相当于发送给Service层处理
        Command command = new Command(CommandID.XIAOMI_USE_TOKEN_LOGIN, accessToken,macKey,
                MainActivity.PROMOTER_ID, MainActivity.PROMOTER_USER_ID);
        // The token and mac key are sent together with the promoter ids; onLoginFinish handles the
        // LOGIN_FINISHED result.
        CommandCenter.getInstance().execute(command);
    }

    /**
     * Receives the Weibo authorization outcome started in onLogin. Only a token with a valid
     * session leads to a login command; an invalid token, a cancel or a failure closes the screen.
     */
    class AuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            mAccessToken = token;
            if (mAccessToken.isSessionValid()) {
                //相当于发送给Service层处理
                Command command = new Command(CommandID.SINA_WEIBO_USE_TOKEN_LOGIN, mAccessToken.getToken(), mAccessToken.getUid(),
                        MainActivity.PROMOTER_ID, MainActivity.PROMOTER_USER_ID);
                CommandCenter.getInstance().execute(command);
            } else {
                finish();
            }
        }

        @Override
        public void cancel() {
            finish();
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            // On failure the progress dialog is hidden before the error toast; cancel relies on
            // finish and onDestroy to hide it.
            PromptUtils.dismissProgressDialog();
            PromptUtils.showToast(errorMessage.getErrorMessage());
            finish();
        }
    }

    /**
     * The target method is looked up by its name string, so renaming onLoginFinish requires
     * changing this string too.
     */
    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
        CommandMapBuilder.create(this, map)
                .add(CommandID.LOGIN_FINISHED,"onLoginFinish");
    }

    /**
     * 检测网络
     */
    private void checkoutNetwork() {
        //检测网络
        if (!(EnvironmentUtils.Network.isAvailable()&&(EnvironmentUtils.Network.getNetworkType()!=-1&&EnvironmentUtils.Network.getNetworkType()!=0&&EnvironmentUtils.Network.getNetworkType()!=1))){
            // This only warns: the toast shows when no network is available or the type is -1, 0
            // or 1, and the login carries on in every case.
            PromptUtils.showToast(getString(R.string.network_signal_weak_please_check_the_network));
        }
    }
    /**
     * Marks an attempt as running before dispatch, so the background tap is ignored even for types
     * that then finish at once. Any type not listed in the switch closes the screen.
     */
    public void onLogin(int type) {
        isLogin = true;
        switch (type) {
            case ID_QQ: {
                SensorsAutoTrackUtils.getInstance().trackViewClick(null, "A141b003");
                checkoutNetwork();
                // Each social flow also sends an analytics event tagged with its user source.
                HashMap<String,String> hashMap = new HashMap<>();
                hashMap.put("用户登录状态", "默认操作");
                hashMap.put("用户来自",UmengConfig.UserSource.QQ.getValue());
                MobclickAgent.onEvent(this,"用户登录注册状态",hashMap);
                Command command = new Command(CommandID.QQ_LOGIN, this, MainActivity.PROMOTER_ID, MainActivity.PROMOTER_USER_ID);
                CommandCenter.getInstance().execute(command);
            }
            break;
            case ID_WEIBO: {
                SensorsAutoTrackUtils.getInstance().trackViewClick(null, "A141b006");
                checkoutNetwork();
                WbSdk.install(getApplication(),new AuthInfo(getApplication(), "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
                // Kept in a field because onActivityResult must forward the SDK's activity result
                // to this handler.
                mSsoHandler = new SsoHandler(this);
                mSsoHandler.authorize(new AuthListener());
                HashMap<String,String> hashMap = new HashMap<>();
                hashMap.put("用户登录状态", "默认操作");
                hashMap.put("用户来自",UmengConfig.UserSource.SINA.getValue());
                MobclickAgent.onEvent(this,"用户登录注册状态",hashMap);
            }
            break;
            case ID_WECHAT:
            // Both WeChat ids share one flow and differ only in the tracked event code.
            case ID_WECHAT_MAIN: {
                if (type == ID_WECHAT) {
                    SensorsAutoTrackUtils.getInstance().trackViewClick(null, "A141b005");
                } else {
                    SensorsAutoTrackUtils.getInstance().trackViewClick(null, "A141b002");
                }
                // 通过WXAPIFactory工厂，获取IWXAPI的实例
                IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
                // The auth request goes to the WeChat app only when it is installed; otherwise the
                // user is told, the dialog is hidden and the screen closes.
                if (api.isWXAppInstalled()) {
                    // 将该app注册到微信
                    api.registerApp("YOUR_WECHAT_APP_ID");

                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "2339";
                    api.sendReq(req);
                    checkoutNetwork();
                } else {
                    PromptUtils.showToast(getString(R.string.wechat_not_detected_please_choose_another_login_mode));
                    PromptUtils.dismissProgressDialog();
                    finish();
                }
            }
            break;
            case ID_MI: {
                SensorsAutoTrackUtils.getInstance().trackViewClick(null, "A141b004");
                checkoutNetwork();
                HashMap<String,String> hashMap = new HashMap<>();
                hashMap.put("用户登录状态", "默认操作");
                hashMap.put("用户来自",UmengConfig.UserSource.XIAOMI.getValue());
                MobclickAgent.onEvent(this,"用户登录注册状态",hashMap);
                //调用单点登录，返回accessToken，macKey
                Command command = new Command(CommandID.XIAOMI_LOGIN, this, KeyConfig.XIAOMI_APP_ID, "http://www.login.example", 10001);
                CommandCenter.getInstance().execute(command);
            }
            break;
            case ID_MEME_LOGIN: {
                SensorsAutoTrackUtils.getInstance().trackViewClick(null, "A141t01b005");
                String username = this.getIntent().getStringExtra(USERNAME);
                String password = this.getIntent().getStringExtra(PASSWORD);
                // Both stored credentials must be non-empty, or the screen closes without sending
                // a request.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    finish();
                } else {
                    Command command = new Command(CommandID.LOGIN, username, password);
                    CommandCenter.getInstance().execute(command);
                }
            }
            break;
            case ID_ONELOGIN:
                OneLoginUtils.RequestTokenBean requestTokenBean = (OneLoginUtils.RequestTokenBean) getIntent().getSerializableExtra(RequestTokenBean);
                // With no token bean in the intent, nothing is sent and the screen stays open.
                if(requestTokenBean != null) {
                    Command command = new Command(CommandID.LOGIN_ONE, requestTokenBean.getToken(),requestTokenBean.getProcessId(),requestTokenBean.getAuthcode(),requestTokenBean.getNumber());
                    CommandCenter.getInstance().execute(command);
                }
                break;
            case ID_CACHELOGIN:
                LoginInfo loginInfo = (LoginInfo) getIntent().getSerializableExtra(CACHE_LOGIN);
                if(loginInfo != null) {
                    // The cached user's id is copied into UserUtils.lastTime before the cached
                    // login command is sent.
                    UserUtils.lastTime = loginInfo.getUserInfoResult().getData().getId();
                    Command command = new Command(CommandID.LOGIN_BY_CACHE, loginInfo);
                    CommandCenter.getInstance().execute(command);
                }else {
                    finish();
                }
                break;
            case ID_PHONESMS_LOGIN:
                String phone = this.getIntent().getStringExtra(PHONE_NUM);
                String smsCode = this.getIntent().getStringExtra(SMS_CODE);
                // The region flag defaults to true when absent; the phone and code are passed as
                // read, even when null, and this flow uses the EntryActivity promoter ids.
                boolean isChina = this.getIntent().getBooleanExtra(ISCHAIN, true);
                Command command = new Command(CommandID.LOGIN_SMS_CODE, isChina, phone, smsCode, EntryActivity.PROMOTER_ID, EntryActivity.PROMOTER_USER_ID);
                CommandCenter.getInstance().execute(command);
                break;
            case ID_SMSCODE_LOGIN:
                SensorsAutoTrackUtils.getInstance().trackViewClick(null, "A141t01b005");
                // The SMS screen is started for a result, and its return closes this screen in
                // onActivityResult.
                toSmsCodeActivity();
                break;
            case ID_PHONE_LOGIN:
                SensorsAutoTrackUtils.getInstance().trackViewClick(null, "A141t01b005");
                String phoneNumber = this.getIntent().getStringExtra(PHONE_NUM);
                // Without a phone number no request is sent.
                if(!TextUtils.isEmpty(phoneNumber)) {
                    Command command1 = new Command(CommandID.LOGIN_ONE_PASS, phoneNumber,MainActivity.PROMOTER_ID, MainActivity.PROMOTER_USER_ID);
                    CommandCenter.getInstance().execute(command1);
                }
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Copies the three extras from the current intent to the SMS code screen unchanged; an absent
     * extra is passed on as null.
     */
    private void toSmsCodeActivity() {
        String phone = getIntent().getStringExtra(SmsCodeActivity.Companion.getPHONE_NUMBER_INTENT());
        String noUser = getIntent().getStringExtra(SmsCodeActivity.Companion.getKEY_NO_USER());
        String type = getIntent().getStringExtra(SmsCodeActivity.Companion.getTYPE());

        Intent intent = new Intent(this, SmsCodeActivity.class);
        intent.putExtra(SmsCodeActivity.Companion.getPHONE_NUMBER_INTENT(), phone);
        intent.putExtra(SmsCodeActivity.Companion.getKEY_NO_USER(), noUser);
        intent.putExtra(SmsCodeActivity.Companion.getTYPE(), type);
        startActivityForResult(intent, ID_SMSCODE_LOGIN);
    }


    /**
     * Clears the running flag and the progress dialog first, then branches on the result code.
     * Most branches close the screen, but the bad-user and frozen cases leave that to their
     * dialogs, and a generic failure during SMS-code login keeps the screen open.
     */
    public void onLoginFinish(CommonResult result) {
        isLogin = false;
        PromptUtils.dismissProgressDialog();
        if (result.getResultCode() == ResultCode.SUCCESS) {

            // A successful login without a bound mobile number opens the bind-phone verification
            // screen instead of the main screen.
            if(!UserUtils.isMobileBound()) {
                Intent intent = new Intent(this, QuickVerifySmsActivity.class);
                intent.putExtra(QuickVerifySmsActivityKt.showJumpKey, false);
                intent.putExtra(QuickVerifySmsActivityKt.showBackKey, false);
                intent.putExtra(QuickVerifySmsActivityKt.bindMobileBackToMainKey, true);
                intent.putExtra(SmsCodeActivity.Companion.getTYPE(), SmsCodeActivity.Companion.getKEY_VERIFY_BIND());
                startActivity(intent);
            } else {
                // The first_time_login preference is written on the first success that reaches
                // this branch and keeps that timestamp afterwards.
                String last_time = PreferenceUtil.getInstance().getString("first_time_login",null);
                if(last_time == null) {
                    MainActivity.startMainActivity(this);
                    PreferenceUtil.getInstance().putString("first_time_login", String.valueOf(System.currentTimeMillis()));
                }
                MainActivity.startMainActivity(this);

            }
            // After a success the tools process is killed and its service connected again, and a
            // notification is broadcast before this screen closes.
            RemoteBinderPool.getInstance(getApplicationContext()).killToolsProcess();
            RemoteBinderPool.getInstance(getApplicationContext()).connectService(ToolsPreloadingervice.class);
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LOGIN_FINISH_TO_MAIN);
            finish();
        } else if (result.getResultCode() == ResultCode.BAD_USER_LOGIN){
            showBadUserDlg();
        } else if(result.getResultCode() == ResultCode.FREEZE_USER){
            showdialog();
        } else if(result.getResultCode() == ResultCode.ERROR_CODE_QQCANCEL || result.getResultCode() == ResultCode.ERROR_CODE_WECHATERROR) {
            finish();
        } else if(result.getResultCode() == ResultCode.ERROR_CODE_4002){
            // For this code only the server message is shown, and only when the data is a
            // BaseResult; the screen closes either way.
            if(result.getData()!=null) {
                if(result.getData() instanceof BaseResult) {
                    BaseResult baseResult = (BaseResult) result.getData();
                    PromptUtils.showToast(baseResult.getServerMsg());
                }
            }
            finish();
        }else{
            // Message priority is server message, then general message, then the fallback string.
            // Example: an empty server message with message "x" shows "x".
            if(result.getData() instanceof BaseResult) {
                BaseResult baseResult = (BaseResult) result.getData();
                String errorMsg = getString(R.string.login_failed_please_retry);
                if (!TextUtils.isEmpty(baseResult.getServerMsg())) {
                    errorMsg = baseResult.getServerMsg();
                }else if (!TextUtils.isEmpty(baseResult.getMessage())) {
                    errorMsg = baseResult.getMessage();
                }
                PromptUtils.showToast(errorMsg);
            }else{
                PromptUtils.showToast(getString(R.string.login_failed_please_retry));
            }
            // A failure while the current id is the SMS-code type keeps this screen open after the
            // toast.
            if(id == ID_SMSCODE_LOGIN){
                return;
            }
            finish();
        }
    }

    /**
     * Does nothing once the activity is finishing. Otherwise the positive button opens the
     * customer-service contact, and any dismissal of the dialog closes the screen.
     */
    private void showBadUserDlg(){
        if (isFinishing()) {
            return;
        }
        BadUserTipDlg dlg = new BadUserTipDlg(ThridLoginActivity.this);
        dlg.setPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ShowUtils.contactQqService(ThridLoginActivity.this);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ThridLoginActivity.this.finish();
            }
        });
        // Touching outside the dialog does not close it, so the user must use its buttons.
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();

    }

    private void showdialog() {
        // A new Handler is used here, so onDestroy's removeCallbacksAndMessages does not cancel
        // this post; the isFinishing and ActivityManager checks guard the 200 ms delay instead.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isFinishing()){
                    return;
                }
                if(!ActivityManager.getInstance().containsActivity(ThridLoginActivity.this)){
                    return;
                }
                // The positive button contacts customer service and finishes, and any other
                // dismissal also finishes the screen.
                StandardDialog dialog = new StandardDialog(ThridLoginActivity.this);
                dialog.setContentText(R.string.your_account_be_frozen_if_you_have_any_questions_contact_official_customer_service);
                dialog.setPositiveButtonClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        ShowUtils.contactQqService(ThridLoginActivity.this);
                        finish();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ThridLoginActivity.this.finish();
                    }
                });
                dialog.setPositiveButtonText2(R.string.contact_official_customer);
                dialog.setCancelButtonText(R.string.just_know_about_text);
                dialog.show();
            }
        },200);
    }


    /**
     * Closes the screen on a non-zero WeChat result or when the login-failed dialog closes. A
     * token-refresh failure only clears isLogin, so background taps close the screen again.
     */
    @Override
    public void onDataChanged(IssueKey key, Object data) {
        if (IssueKey.ISSUE_WECHAT_SHARE_FINISH == key) {
            // The data is cast to Integer, so this notification must carry an Integer value.
            if (((Integer) data) != 0) {
                finish();
            }
        } else if (IssueKey.ISSUE_LOGINDFAILED_DIALOG_CLOSE == key) {
            finish();
        } else if (IssueKey.ISSUE_REFRESHTOKEN_FAILED == key) {
            isLogin = false;
        }
    }
    /**
     * Clears pending delayed dismissals, hides any dialog left by an unfinished attempt and
     * unregisters from notifications.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isLogin = false;
        handler.removeCallbacksAndMessages(null);
        PromptUtils.dismissProgressDialog();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    /**
     * Back is ignored, so the screen closes only through the finish calls in the flows above or a
     * background tap.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because onLogin and the helpers read extras through getIntent(), not
        // from the intent passed to handleData.
        setIntent(intent);
        handleData(intent);
    }
}
