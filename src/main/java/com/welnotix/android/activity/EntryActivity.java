/*
 * Runs the app's launch screen. Start-up waits until the user accepts the personal information
 * dialog, and runtime permissions are requested only once. It then starts deferred initialisation
 * through LauncherController and routes to the main screen or to the login screen. When a cached
 * launch image exists, it fades in with a skip countdown that decides when navigation happens;
 * without one, navigation waits for the launch-complete notification. All timed steps go through
 * one Handler whose message codes pick the action, and finish() and onDestroy() clear that Handler
 * so no delayed step fires after the screen closes.
 */
package com.welnotix.android.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welnotix.android.Application;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.data.LaunchImageData;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.fragment.login.LoginRecommFragment;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PermissionUtils;
import com.welnotix.android.framework.utils.TimeStatisticsUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.baseUi.UiAlertDialog;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.helper.LauncherController;
import com.welnotix.android.sdk.core.download.Manager;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.utils.SpanUtilKt;
import com.welnotix.android.widget.AgreementPopHelper;
import com.welnotix.android.widget.LinkMovementClickMethod;
import com.welnotix.android.widget.window.FloatWindowManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.taobao.sophix.SophixManager;
import com.zallevan.android.R;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registered as an observer for ISSUE_PREPARE_LAUNCH_COMPLETE in init() and removed in
 * onDestroy(). Login completion reaches it through the command map set up in onLoadCommandMap().
 */
@Deprecated
public class EntryActivity extends BaseActivity implements OnDataChangeObserver {

    private static final long CLEAR_CACHE_INTERVAL = 2592000000L;
    private static final String TAG = "EntryActivity";
    private static final int MESSAGE_DELAY_LAUNCH = 16;
    private static final int MESSAGE_DELAY_LAUNCH_TIME = 1000;
    private static final int MESSAGE_DELAY_LAUNCH_TIME_3 = 3000;
    private static final int MESSAGE_DELAY_FINISH = 32;
    private static final int MESSAGE_DELAY_UPDATE = 48;
    /**
     * Delay in ms before the launch image is shown. It is 0 for the first run of
     * setBackgroundSafely() and becomes 3000 once the image has been shown.
     */
    private int realDelayTime = 0;
    public static final String SENSORSDATAAPI_KEY = "com.sensorsdata.analytics.android.sdk.SensorsDataAPI";
    private boolean mImageClicked = false;
    /**
     * When true, onLoginFinished() enters room mRoomID instead of going to the normal next page.
     */
    private boolean toRoom = false;
    /**
     * Room id parsed from the image's goto value for type 1 targets.
     */
    private long mRoomID = 0;
    public static String PROMOTER_ID = "";
    public static String PROMOTER_USER_ID = "";
    /**
     * Created during construction, so its messages and posted runnables run on the main thread.
     * The what codes 16, 32 and 48 choose navigation, closing, or showing the launch image.
     * onDestroy() sets it to null after clearing it.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (MESSAGE_DELAY_LAUNCH == what) {
                //延迟进入
                toNextPage();
            } else if (MESSAGE_DELAY_FINISH == what) {
                // 延时关闭页面
                EntryActivity.this.finish();
            } else if (MESSAGE_DELAY_UPDATE == what) {
                // Once the image is shown, the countdown drives navigation, so any queued direct
                // launch is dropped; otherwise the screen could leave before the image is seen.
                mHandle.removeMessages(MESSAGE_DELAY_LAUNCH);
                // Later runs of setBackgroundSafely() will wait three seconds before showing the
                // image again.
                realDelayTime = MESSAGE_DELAY_LAUNCH_TIME_3;
                showTime();
                // Loads the image from its cached local file with disk caching off; the theme
                // background is the placeholder.
                ImageUtils.loadUrlWithCacheStrategy(mImageView, mImageData.getLocalPath(), R.drawable.img_entry_theme_bg, DiskCacheStrategy.NONE);
                LogUtils.info(TAG, "loadImageCenterCrop");
                // Only images with a goto value get a click handler, while both branches make the
                // image visible.
                if (StringUtils.isEmpty(mImageData.getGotoVal())) {
                    mImageView.setVisibility(View.VISIBLE);
                } else {
                    mImageView.setVisibility(View.VISIBLE);
                    mImageView.setOnClickListener(new View.OnClickListener() {
                        @SensorsDataInstrumented
                        @Override
                        public void onClick(final View v) {
                            mImageClicked = true;
                            touchAdvertisement();
                            gotoConfigActivity(mImageData);
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                }
                // The overlay fades in over the 1200 ms animation built in setBackgroundSafely().
                mAdvertisingLayout.setVisibility(View.VISIBLE);
                mAdvertisingLayout.startAnimation(appearAnimation);
            }
        }

    };

    private void showUserAgreement(View view) {
        AgreementPopHelper.showUserAgreement(this);
    }

    /**
     * Builds the agreement text with two clickable blue spans: one opens the user agreement popup
     * and the other opens the privacy policy popup. The spans react to taps only because
     * showDialog() gives the TextView LinkMovementClickMethod.
     */
    private SpannableStringBuilder buildMessage() {
        SpannableStringBuilder span = new SpannableStringBuilder();
        span.append("感谢您使用此APP，欢迎您点击查看");
        span.append(SpanUtilKt.createClickableText(
                "《用户协议》",
                "#17a6ea",
                false,
                v -> showUserAgreement(v)
        ));
        span.append("和");
        span.append(SpanUtilKt.createClickableText(
                "《隐私政策》",
                "#17a6ea",
                false,
                v -> showPrivacyPolicy(v)
        ));
        span.append("，如您同意，请点击“同意\"并接受我们的服务，感谢您的信任！我们非常重视隐私和个人信息保护。" +
                "在您使用的过程中，我们可能会对您部分个人信息进行收集、使用和共享。\n" +
                "1、我们可能会申请系统设备权限收集设备信息、日志信息、用户信息推送和安全风控，并申请存储权限用户下载及缓存相关文件。\n" +
                "2、我们可能会申请位置权限、用于帮助你在发布的信息中展示位置。\n" +
                "3、上述权限以及摄像头、麦克风、相册、存储空间、GPS等敏感权限均不会默认或强制开启收集信息。\n" +
                "4、未经您同意，我们不会出售或出租您的任何信息。\n" +
                "5、您可以访问、更正、删除个人信息，我们也提供账号注销、投诉方式。");
        return span;
    }

    private void showPrivacyPolicy(View view) {
        AgreementPopHelper.showPrivacyPolicy(this);
    }

    /**
     * Stores acceptance with a synchronous commit before init(), so on later starts showDialog()
     * skips the dialog and calls init() directly.
     */
    @SensorsDataInstrumented
    private void onAgreementAccepted(DialogInterface dialog, int which) {
        Preferences.currentEditor()
                .putBoolean("USER_AGREE_AGREEMENT", true)
                .commit();
        init();
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }

    private ImageView mImageView;
    private RelativeLayout mAdvertisingLayout;
    private LaunchImageData mImageData;
    private AlphaAnimation appearAnimation;
    private LauncherController launcherController;
    private TextView tvTime;

    /**
     * Must run before showDialog(), because the handler, showTime() and toNextPage() all use these
     * views.
     */
    private void findView() {
        mImageView = (ImageView) findViewById(R.id.entry_background_image);
        mAdvertisingLayout = (RelativeLayout) findViewById(R.id.avertising_layout);
        tvTime = (TextView) findViewById(R.id.time_line);
    }

    /**
     * 动态权限
     */
    private void getLaunchPermisstion() {
        // Permissions are asked only once. onRequestPermissionsResult() stores this flag whatever
        // the answer, and later starts go straight to prepareLaunch().
        boolean hasRequest = Preferences.getBoolean("LAUNCH_HAS_REQUEST_PERMISSION", false);//是否已请求过权限
        LogUtils.error("Permission", "hasRequest:" + hasRequest);
        TimeStatisticsUtils.markElapsed("getLaunchPermisstion", "startApp");
        if (hasRequest) {
            prepareLaunch();
        } else {
            //申请权限
            PermissionUtils.requestPermissions(this, new String[]{
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_EXTERNAL_STORAGE
            }, 1000, new PermissionUtils.PermissionRequestSuccessCallBack() {
                @Override
                public void onHasPermission() {
                    prepareLaunch();
                }
            });
        }
    }

    /**
     * Chooses the target by goto type. Type 0 opens BannerActivity with the title and the goto
     * value as its URL, 1 treats the value as a room id, 3 opens the value as a URI with
     * ACTION_VIEW, and 2 does nothing. Each opened target drops the pending launch message and
     * sends MESSAGE_DELAY_FINISH, so this screen closes instead of going to the next page.
     * Example: type 1 with value "12345" parses to room 12345 and, for a logged-in user, enters
     * it.
     */
    private void gotoConfigActivity(LaunchImageData imageData) {
        mImageClicked = false;
        if (imageData.getGotoType() == 0) {
            if (!StringUtils.isEmpty(imageData.getGotoVal())) {
                Intent intent = new Intent(EntryActivity.this, BannerActivity.class);
                intent.putExtra("title", imageData.getTitle());
                intent.putExtra("click_url", imageData.getGotoVal());
                startActivity(intent);
                mHandle.removeMessages(MESSAGE_DELAY_LAUNCH);
                mHandle.sendEmptyMessage(MESSAGE_DELAY_FINISH);
                mImageClicked = true;
            }
        } else if (imageData.getGotoType() == 1) {
            // A type 1 target needs a logged-in user; otherwise the tap is ignored and the
            // countdown carries on.
            if (!UserUtils.isLoggedIn()) {
                return;
            }
            mImageClicked = true;
            // A value that is not a valid room id opens no room.
            try {
                mRoomID = Long.parseLong(imageData.getGotoVal());
            } catch (NumberFormatException e) {
                mImageClicked = false;
                return;
            }

            if (!UserUtils.isLoggedIn()) {
                toRoom = true;
            } else {
                enterLiveRoom(mRoomID);
                mHandle.removeMessages(MESSAGE_DELAY_LAUNCH);
                mHandle.sendEmptyMessage(MESSAGE_DELAY_FINISH);
            }
        } else if (imageData.getGotoType() == 2) {
            if (!StringUtils.isEmpty(imageData.getGotoVal())) {

            }
        } else if (imageData.getGotoType() == 3) {
            if (!StringUtils.isEmpty(imageData.getGotoVal())) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(imageData.getGotoVal())));
                mImageClicked = true;
                mHandle.removeMessages(MESSAGE_DELAY_LAUNCH);
                mHandle.sendEmptyMessage(MESSAGE_DELAY_FINISH);
            }
        }
    }

    /**
     * Closes again when the launching intent only brought an existing task to the front; by then
     * showDialog() has already run.
     */
    private void handleData() {
        LogUtils.info(TAG, "handleData");
        findView();
        TimeStatisticsUtils.markElapsed("handleData", "startApp");
        showDialog();
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        }
    }

    /**
     * Runs only after the agreement is accepted. The observer is added before
     * setBackgroundSafely() starts the launch work, so a completion notice sent during that work
     * is received.
     */
    private void init() {
        TimeStatisticsUtils.markElapsed("init", "startApp");
        launcherController = new LauncherController(this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PREPARE_LAUNCH_COMPLETE, this);
        reportInfo();
        setBackgroundSafely();
    }

    /**
     * Starts the application's deferred initialisation and the launcher controller, after which
     * the screen waits for ISSUE_PREPARE_LAUNCH_COMPLETE. If either call throws, onDataChanged()
     * is called directly so the screen still moves on without that notice.
     */
    private void prepareLaunch() {
        try {
            Application.application.startDeferredInit();
            launcherController.start();

            // Runs on the main thread. Only when this screen is not the task root, every other
            // activity tracked by ActivityManager that is not already finishing is closed, leaving
            // the EntryActivity instances open.
            Manager.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (EntryActivity.this.isTaskRoot()) {
                        return;
                    }

                    for (Activity activity : ActivityManager.getInstance().getActivities()) {
                        if (!(activity instanceof EntryActivity) && !activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onDataChanged(IssueKey.ISSUE_PREPARE_LAUNCH_COMPLETE, null);
        }
    }

    /**
     * Runs on a calculation thread, keeping the package lookup and preference writes off the main
     * thread. Any failure is printed and the start_app event is then skipped.
     */
    private void reportInfo() {
        Manager.getInstance().executeOnCalculation(new Runnable() {
            @Override
            public void run() {
                try {
                    // Stays 0 when the package cannot be found, and the guide key then ends in 0.
                    int versionCode = 0;
                    try {
                        PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
                        versionCode = pi.versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // Sets the main page guide flag for this version code to false; for example,
                    // version code 120 gives the key show_main_page_new_guide120.
                    String sign = "show_main_page_new_guide" + versionCode;
                    if (Preferences.getBoolean(sign, true)) {
                        Preferences.currentEditor().putBoolean(sign, false).commit();
                    }
                    JSONObject mProperties = new JSONObject();
                    // A missing first_start value in the SensorsData preferences marks this start
                    // as a new user.
                    if (Preferences.getNamedPreferences(SENSORSDATAAPI_KEY).getString("first_start", "").equals("")) {
                        mProperties.put(SensorsConfig.NewUser, SensorsConfig.ResultType.YES.getValue());
                    } else {
                        mProperties.put(SensorsConfig.NewUser, SensorsConfig.ResultType.NO.getValue());
                    }

                    long mId = UserUtils.getUserId();
                    // Only a positive user id is attached to the event.
                    if (mId > 0) {
                        mProperties.put("user_memeid", String.valueOf(mId));
                    }
                    SensorsUtils.track2("start_app", mProperties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * When a cached launch image with a local file exists, schedules MESSAGE_DELAY_UPDATE after
     * realDelayTime to show it; on the first run that delay is 0, so the message is queued at
     * once. Permissions are requested in every case, so launch work goes on whether or not an
     * image is shown.
     */
    private void setBackgroundSafely() {
        mImageData = LauncherController.loadCachedLaunchImage();
        LogUtils.info(TAG, "setBackgroundSafely");
        if (mImageData != null && !TextUtils.isEmpty(mImageData.getLocalPath())) {
            LogUtils.info(TAG, "mImageData:" + mImageData.getLocalPath() + " url = " + mImageData.getPicUrl());
            appearAnimation = new AlphaAnimation(0, 1);
            appearAnimation.setDuration(1200);
            mHandle.sendEmptyMessageDelayed(MESSAGE_DELAY_UPDATE, realDelayTime);
        }
        getLaunchPermisstion();
    }

    /**
     * Shown when any permission was denied. The positive button opens this app's system settings
     * page and sets goRequestPermissions so onResume() resumes the flow. The negative button
     * starts the launch without the permissions.
     */
    private void showRequestDialog() {
        StandardDialog dialog = new StandardDialog(this);
        dialog.setContentText(R.string.request_permission_title);
        dialog.setPositiveButtonText2(R.string.request_permission_enter);
        dialog.setPositiveButtonClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                Intent i = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                i.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                startActivity(i);
                // Read in onResume() on return from settings. The request flag is already stored
                // by then, so getLaunchPermisstion() goes straight to prepareLaunch().
                goRequestPermissions = true;
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.setNegativeButtonClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                prepareLaunch();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.show();
    }

    /**
     * Runs a countdown kept in the TextView's tag and ticked every 1000 ms by a runnable on
     * mHandle. Trace: the tag starts at 3, the ticks at 1 s, 2 s and 3 s set it to 2, 1 and 0, and
     * the tick at 4 s sees 0 and calls toNextPage(). While the tag is above 0, toNextPage()
     * returns early, so other navigation attempts wait for the countdown.
     */
    private void showTime() {
        tvTime.setVisibility(View.VISIBLE);
        tvTime.setText("跳过".concat(" 3"));
        tvTime.setTag(3);
        tvTime.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Setting the tag to 0 first lets toNextPage() pass its countdown check. Clearing
                // the handler afterwards stops the ticks and any queued launch.
                tvTime.setTag(0);
                toNextPage();
                mHandle.removeCallbacksAndMessages(null);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        final Runnable TEAMRunnable = new Runnable() {
            @Override
            public void run() {
                int time = (int) tvTime.getTag();
                if (time == 0) {
                    toNextPage();
                    // Clears the remaining ticks and messages so no second navigation is queued.
                    mHandle.removeCallbacksAndMessages(null);
                } else {
                    time--;
                    tvTime.setText(getResources().getString(R.string.entry_time_line).concat(" ").concat(String.valueOf(time)));
                    tvTime.setTag(time);
                    mHandle.postDelayed(this, MESSAGE_DELAY_LAUNCH_TIME);
                }
            }
        };
        mHandle.postDelayed(TEAMRunnable, MESSAGE_DELAY_LAUNCH_TIME);
    }

    /**
     * Set by the settings button and read in onResume().
     */
    private volatile boolean goRequestPermissions = false;

    /**
     * Points the SensorsData SDK at the configured server URL before leaving. In debug mode it may
     * enable the floating window, and it returns without navigating while LauncherController shows
     * a dialog. In any mode it also returns early while the skip countdown is visible and above 0.
     * Otherwise, a logged-in user with a valid access token goes to MainActivity; every other case
     * goes to EntryLoginActivity with the recommended login fragment. This screen then finishes.
     */
    private void toNextPage() {
        SensorsDataAPI.sharedInstance().setServerUrl(APIConfig.getSaUrl());
        if (EnvironmentUtils.Config.isDebugMode()) {
            boolean openFloatingWindow = Preferences.getBoolean("OPEN_FLOATING_WINDOW", false);
            if (openFloatingWindow) {
                // 显示悬浮窗
                FloatWindowManager.enableFloatWindow(EntryActivity.this);
            }
            // 正在展示消息弹窗
            if (launcherController.isDialogShowing()) {
                return;
            }
        }
        Object tag = tvTime.getTag();
        if (tvTime.getVisibility() == View.VISIBLE && tag != null && ((int) tag != 0)) {
            return;
        }
        boolean isLogin = UserUtils.isLoggedIn();
        Intent intent = null;
        // 判断是否是会话过期退出
        if (isLogin && UserUtils.isAccessTokenValid()) {
            UserUtils.setLoggingOut(true);
            intent = new Intent(EntryActivity.this, MainActivity.class);
        } else {
            UserUtils.setLoggingOut(false);
            intent = new Intent(EntryActivity.this, EntryLoginActivity.class);
            intent.putExtra(EntryLoginActivity.REPLACEFRAGMENT, LoginRecommFragment.class.getSimpleName());
        }
        // If the next activity fails to start, the error is printed and this screen stays open.
        try {
            EntryActivity.this.startActivity(intent);
            overridePendingTransition(com.xiaoneng.xnchatui.R.anim.fade_in, com.xiaoneng.xnchatui.R.anim.fade_out);
            EntryActivity.this.finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 点击广告
     */
    private void touchAdvertisement() {
        try {
            JSONObject mProperties = new JSONObject();
            long mId = UserUtils.getUserId();
            if (mId > 0) {
                mProperties.put("user_memeid", String.valueOf(mId));
            }
            SensorsUtils.track2("touch_advertisement", mProperties);
            SensorsAutoTrackUtils.getInstance().trackViewClick(null, "A001b001");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the video channel source to splash entry before opening the room, then finishes this
     * screen. The room id is passed as both ids of the StarRoomInfo.
     */
    protected void enterLiveRoom(long starId) {
        SensorsConfig.VideoChannelSource = SensorsConfig.VideoChannelType.SPLASH_ENTER.getValue();
        ShowUtils.startLiveActivity(this, new StarRoomInfo(true, starId, starId, null, "", null, 0, 0, "", 0, 0, 0L, 0, 0, null), BroadCastRoomActivity.class);
        finish();
    }

    /**
     * Clears every pending message and runnable, including the countdown, and unregisters from
     * CommandCenter before finishing, so no delayed step runs after the screen closes.
     */
    @Override
    public void finish() {
        mHandle.removeCallbacksAndMessages(null);
        CommandCenter.getInstance().unregister(this);
        super.finish();
    }

    /**
     * Finishes at once when this is not the root of its task, so starting the app again over a
     * running task does not repeat the launch flow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TimeStatisticsUtils.markElapsed("EntryActivityonCreate", "onCreate");
        report = false;
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (!isTaskRoot()) {
            finish();
            return;
        }
        setContentView(R.layout.layout_entry);
        handleData();
    }

    /**
     * Reacts only to ISSUE_PREPARE_LAUNCH_COMPLETE. Without a launch image, it replaces any queued
     * launch message with one sent now; with an image, the countdown in showTime() leads on
     * instead. prepareLaunch() also calls this with a null value after a failure.
     */
    @Override
    public void onDataChanged(final IssueKey key, Object value) {
        if (IssueKey.ISSUE_PREPARE_LAUNCH_COMPLETE.equals(key)) {
            if (mImageData == null || TextUtils.isEmpty(mImageData.getLocalPath())) {
                mHandle.removeMessages(MESSAGE_DELAY_LAUNCH);
                mHandle.sendEmptyMessage(MESSAGE_DELAY_LAUNCH);
            }
        }
    }

    /**
     * Removes the observer, stops the fade-in and the handler, and clears LauncherController's
     * cached launch image. mHandle is null afterwards, so nothing may post to it after this point.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataChangeNotification.getInstance().removeObserver(this);
        if (appearAnimation != null) {
            appearAnimation.cancel();
        }
        mHandle.removeCallbacksAndMessages(null);
        mHandle = null;
        if (mAdvertisingLayout != null) {
            mAdvertisingLayout.clearAnimation();
        }
        LauncherController.cachedLaunchImage = null;
    }

    /**
     * Binds LOGIN_FINISHED to onLoginFinished by method name, so renaming that method breaks the
     * binding.
     */
    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
        CommandMapBuilder.create(this, map).add(CommandID.LOGIN_FINISHED, "onLoginFinished");
    }

    /**
     * When toRoom is set, the room opens and this screen closes. Otherwise the normal next page is
     * chosen, which still waits while the countdown runs.
     */
    public void onLoginFinished(CommonResult result) {
        if (toRoom) {
            enterLiveRoom(mRoomID);
            mHandle.removeMessages(MESSAGE_DELAY_LAUNCH);
            mHandle.sendEmptyMessage(MESSAGE_DELAY_FINISH);
        } else {
            toNextPage();
        }
    }

    /**
     * Keeps getIntent() current so onResume() checks the flags of the latest intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Records that the request was made whatever the answer. It then launches when every
     * permission is granted, or offers the settings dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1000) {
            Preferences.currentEditor().putBoolean("LAUNCH_HAS_REQUEST_PERMISSION", true).commit();//记录申请状态
            if (PermissionUtils.isAllGranted(grantResults)) {
                prepareLaunch();
            } else {
                showRequestDialog();
            }
        }
    }

    /**
     * Closes when the intent brought an existing task to the front, and re-runs the permission
     * step after a return from the settings page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        TimeStatisticsUtils.markElapsed("onResume", "EntryActivityonCreate");
        TimeStatisticsUtils.checkElapsed(TimeStatisticsUtils.startAppTag, 1500, EnvironmentUtils.Config.isDebugMode());
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        }

        if (goRequestPermissions) {
            getLaunchPermisstion();
        }
    }

    /**
     * Returns true when the agreement dialog is shown, with init() left to the agree button.
     * Returns false when the agreement was accepted earlier and init() has already run. The dialog
     * cannot be cancelled, and refusing kills the process.
     */
    public boolean showDialog() {
        TimeStatisticsUtils.markElapsed("showDialog", "startApp");
        if (!Preferences.getBoolean("USER_AGREE_AGREEMENT", false)) {
            UiAlertDialog dialog = new UiAlertDialog(this)
                    .setPositiveButton("同意", (dialog1, which) -> onAgreementAccepted(dialog1, which))
                    .setMessageTopMargin(12)
                    .setNegativeButton("拒绝", (dialog1, which) -> {
                        SophixManager.getInstance().killProcessSafely();
                        SensorsDataAutoTrackHelper.trackDialog(dialog1, which);
                    })
                    .setTitleText("个人信息保护指引");
            dialog.setCancelable(false);
            dialog.show();
            // The scroll height and the message view are set after show(), because a Dialog builds
            // its content when it is first shown.
            dialog.setScrollViewHeight(260);
            final TextView tvMessage = dialog.findViewById(com.xiaoneng.xnchatui.R.id.tvMessage);
            tvMessage.setText(buildMessage());
            tvMessage.setMovementMethod(LinkMovementClickMethod.getInstance());
            tvMessage.setGravity(Gravity.LEFT);
            return true;
        } else {
            init();
            return false;
        }
    }
}
