/*
 * Hosts the main screen: a bottom TabLayout bound to a ViewPager2 that cannot be swiped and holds
 * three or four fragments, together with the startup work, popups and incoming PP invites that
 * depend on it. Startup is split in two. onCreate only sets the layout and listens for
 * ISSUE_LOAD_MAIN_ACTIVITY, while launchMain, guarded by the static hasLaunchManin flag, builds
 * the tabs, registers the remaining DataChangeNotification observers and hands background setup to
 * an IO task. Popups such as the agreement, coupon and mentor dialogs go through
 * DialogQueueManager under this class's simple name and a numeric level, and each is dismissed
 * with that same pair. Server results come back through command IDs mapped to public methods in
 * onLoadCommandMap, and through onDataChanged, which routes every observed IssueKey.
 */
package com.welnotix.android.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.MessageQueue;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.welnotix.android.Application;
import com.welnotix.android.Receiver.RedPacketJinLiReceiver;
import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.activity.im.provider.ImAppNotificationManager;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.activity.mobile.show.ApplyStarActivity;
import com.welnotix.android.activity.verified.VerifiedActivity;
import com.welnotix.android.activity.youngthMode.YoungthModeEntryActivity;
import com.welnotix.android.adapter.MainPageAdapter;
import com.welnotix.android.aidl.RemoteBinderPool;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.data.LoginCheckFlint;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.PPLiveUser;
import com.welnotix.android.cloudapi.data.PPSexStateResult;
import com.welnotix.android.cloudapi.data.PersonInfoData;
import com.welnotix.android.cloudapi.data.PersonInfoResult;
import com.welnotix.android.cloudapi.data.PickInviteData;
import com.welnotix.android.cloudapi.data.PushMessage;
import com.welnotix.android.cloudapi.data.UserInfo;
import com.welnotix.android.cloudapi.result.DialogLevelConfig;
import com.welnotix.android.cloudapi.result.QueryCouponRemindResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.cloudapi.result.UpdateAppResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.fragment.SplashFragment;
import com.welnotix.android.fragment.main.FavFragment;
import com.welnotix.android.fragment.main.MessageFragment;
import com.welnotix.android.fragment.main.PlazaFragment;
import com.welnotix.android.fragment.main.PlazaListFragment;
import com.welnotix.android.fragment.main.StarDynamicFragment;
import com.welnotix.android.fragment.myinfo.MyInfoCenterFragment;
import com.welnotix.android.framework.KeyConfig;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.command.GroupID;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.modules.live.LiveRoomConfigKt;
import com.welnotix.android.framework.modules.rank.RoomListType;
import com.welnotix.android.framework.storage.abatis.AppDataManager;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.im.ChatInfoManager;
import com.welnotix.android.framework.support.im.ImHelper;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.sensors.SensorsReportHelper;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.BundleUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.LiveMessageParseUtils;
import com.welnotix.android.framework.utils.PermissionUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.utils.VibratorHelper;
import com.welnotix.android.framework.utils.cache.H5ResourceManager;
import com.welnotix.android.framework.utils.report.MemeReporter;
import com.welnotix.android.framework.utils.retrofit.NetCallBack;
import com.welnotix.android.framework.utils.retrofit.RetrofitManager;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.push.HuaweiPushIntentUtils;
import com.welnotix.android.sdk.core.download.Manager;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.DateUtils;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.InviteCodeManager;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.PropertiesUtils;
import com.welnotix.android.sdk.lib.util.TimeUtils;
import com.welnotix.android.service.ToolsPreloadingervice;
import com.welnotix.android.thread.ThreadHook;
import com.welnotix.android.utils.DialogQueueManager;
import com.welnotix.android.utils.EmotionLoader;
import com.welnotix.android.utils.KefuUtil;
import com.welnotix.android.utils.LiveUtils;
import com.welnotix.android.utils.MessageNotifyUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.utils.VersionUtils;
import com.welnotix.android.utils.YoungModeShowUtil;
import com.welnotix.android.utils.ZegoApiManager;
import com.welnotix.android.utils.zegoPlayer.StreamPlayerManager;
import com.welnotix.android.widget.AgreementPopHelper;
import com.welnotix.android.widget.MainTabView;
import com.welnotix.android.widget.common.slidingtabs.TabItem;
import com.welnotix.android.widget.dialog.CouponDialog;
import com.welnotix.android.widget.dialog.LowStorgeDialog;
import com.welnotix.android.widget.dialog.MentorReceiveDialog;
import com.welnotix.android.widget.live.H5JsActivityComWindow;
import com.opensource.svgaplayer.SVGACache;
import com.elvedor.android.PPAPIService;
import com.elvedor.android.activity.PPLiveActivity;
import com.elvedor.android.base.PPSocketManager;
import com.elvedor.android.activity.SelectSexActivity;
import com.elvedor.android.bean.CheckPickInfo;
import com.elvedor.android.bean.CheckPickStatusInfo;
import com.elvedor.android.bean.H5Type;
import com.elvedor.android.bean.PLATFORMROLEKt;
import com.elvedor.android.bean.PPAppInfoResult;
import com.elvedor.android.bean.PPLiveCommend;
import com.elvedor.android.helper.HotPushHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataIgnoreTrackAppViewScreen;
import com.umeng.analytics.MobclickAgent;
import com.zallevan.android.R;
import com.zallevan.android.fragment.XglHomeFragment;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ViewPager.OnPageChangeListener only for onPageSelected. The ViewPager2 callback below
 * forwards selections to it, and the two scroll methods stay empty.
 */
@SensorsDataIgnoreTrackAppViewScreen
public class MainActivity extends ActionBarActivity implements ViewPager.OnPageChangeListener, OnDataChangeObserver {
    /**
     * Also used as the request tag on the person-info and pick-check calls, and as the log tag.
     */
    public final static String TAG = "MainActivity";

    /**
     * Tab indices in normal mode. In review mode the Fav tab is absent, so MSG and MY sit one
     * lower, at 1 and 2, and onDataChanged subtracts one for that case.
     */
    public static final int PAGE_PLAZA = 0;

    public static final int PAGE_FAV = 1;

    public static final int PAGE_MSG = 2;

    public static final int PAGE_MY = 3;

    public static final String TAB_POSITION = "tab_position";

    /**
     * Request codes matched in onRequestPermissionsResult, where each of these re-checks its own
     * permission set through PermissionUtils before acting.
     */
    public static final int REQUEST_CODE_LIVE_PERMISSIONS = 2;

    public static final int REQUEST_CODE_LOCATION_PERMISSIONS = 3;

    public static final int REQUEST_CODE_APPLY_STAR_PERMISSIONS = 4;

    public static final int REQUEST_CODE_KEFU_PERMISSIONS = 5;

    public static final int REQUEST_CODE_KEFU_PERMISSIONS_GONGHUI = 6;

    /**
     * Static, so it is shared by every instance of this activity. launchMain sets it and returns
     * early while it is true, and onCreate and onDestroy reset it so a new instance can launch
     * again.
     */
    static Boolean hasLaunchManin = false;

    /**
     * Intent extra read by judgeNeedDelayInit. A missing extra counts as true, so only an explicit
     * false, as sent by startMainActivity, lets onCreate or onNewIntent launch at once.
     */
    public static String DELAY_INIT_AFTER_SPLASH_COMPLETE = "delayInit";

    public static String PROMOTER_ID = "";
    public static String PROMOTER_USER_ID = "";
    /**
     * Deep-link parameters waiting for launchMain. It forwards them through
     * ISSUE_NOTIFY_HANDLE_LINKME_PARAM once the observers exist, then sets this to null so they
     * are handled only once.
     */
    public static HashMap<String, String> linkmeMap;

    /**
     * Static copy of the last page index passed to onPageSelected.
     */
    public static int PageSelected;

    public final static int DialogIndexCoupon = 1;

    public final static int DialogIndexSign = 2;

    /**
     * Fragment of the selected page. onPageSelected sets it, and launchMain fills it from the
     * pager's current item if it is still null.
     */
    private Fragment mCurFragment;

    private TabLayout mSlidingTabLayout;

    private ViewPager2 mViewPager;

    /**
     * Page list whose index equals the pager position. The adapter's fragments, the tab titles and
     * the visibility hints all read it.
     */
    private List<TabItem> mTabItems;

    /**
     * Remote config read in checkAgreementUpdate. The agree branch of onDataChanged takes the
     * accepted agreement version from it.
     */
    private LoginCheckFlint mLoginCheckFlint;

    private AgreementPopHelper mAgreementHelper;
    /**
     * Set by onPause and read only in launchMain, where it triggers an image reload for the Plaza
     * list.
     */
    private boolean mIsImageClear = false;

    /**
     * Set at the end of launchMain's setup. onLoginFinish ignores logins until then.
     */
    private boolean isOnCreated = false;

    /**
     * Toggled by ISSUE_GAME_FIGHT_START and ISSUE_GAME_FIGHT_END. handleMasterInvite reads it
     * before showing a dialog over another activity.
     */
    private boolean isGameStart = false;

    /**
     * Unselected tab icons in full four-tab order, indexed like the PAGE_ constants.
     * initSlidingTab skips index 1 in review mode.
     */
    private int[] BOTTOM_NORMAL_ICON = new int[]{
            com.xiaoneng.xnchatui.R.drawable.pp_tab_friends_unsel,
            com.xiaoneng.xnchatui.R.drawable.pp_tab_live_unsel,
            com.xiaoneng.xnchatui.R.drawable.pp_tab_message_unsel,
            com.xiaoneng.xnchatui.R.drawable.pp_tab_mine_unsel,};

    /**
     * Selected icons in the same order as BOTTOM_NORMAL_ICON. The two arrays must stay aligned
     * index by index.
     */
    private int[] BOTTOM_SELECTED_ICON = new int[]{
            com.xiaoneng.xnchatui.R.drawable.pp_tab_friends,
            com.xiaoneng.xnchatui.R.drawable.pp_tab_live,
            com.xiaoneng.xnchatui.R.drawable.pp_tab_message,
            com.xiaoneng.xnchatui.R.drawable.pp_tab_mine,
    };
    /**
     * Starts true and only judgeNeedDelayInit clears it, so once an intent has asked for an
     * immediate launch it stays false for this instance.
     */
    private boolean delayInit = true;
    private boolean delay2initFragment;
    private ObserverGroup mObserverGroup;
    /**
     * Star bank-check popup built in checkBank. Its dismiss listener reads this field to decide
     * whether to queue it again.
     */
    H5JsActivityComWindow mActivityH5Windows = null;
    /**
     * Kept from onCreate because launchMain may run later, from an observer, and passes it to each
     * TabItem.
     */
    private Bundle savedInstanceState;
    /**
     * Push type sent with the invite ack and as EXTRA_PUSH_TYPE. checkUserStatus sets it to 1 for
     * a PENDING pick, and a handled pick resets it to 0.
     */
    private int receive_type = 0;
    /**
     * Throttle state for checkConfig. checkTime starts at 0, so the first call always sends a
     * request.
     */
    private long checkTime = 0L;
    private long MIN_INTERVAL_TIME = 60000L;


    /**
     * Called from launchMain through Manager.executeOnIo, either when the main queue first goes
     * idle or right away below API 23.
     */
    private void checkLowStorage() {
        // 4.3以上才进行低存储空间提示
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            LowStorgeDialog.Companion.queryStorage(this);
        }
    }

    /**
     * Registers the observers launchMain needs once the tabs exist. The unread-count keys look up
     * tab views, so they must not be registered before initSlidingTab. The account red point goes
     * into the shared group and the rest use the default one. onDestroy calls
     * removeObserver(this).
     */
    private void addDataChangeObserver() {
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_NOTIFY_ACCOUNT_RED_POINT,
                this, ObserverGroup.getSharedGroup());
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SWITCH_MAIN_TAB, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_UPDATE_HOME_BUTTON, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_HANDLE_LINKME_PARAM, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SCROLL_HEAD_MOVE_PRECENT, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_JS_CLOSE_WEBVIEW_UPDATE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_JS_CLOSE_WEBVIEW_DISAGREE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MASTER_INVITE, this);

        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GAME_FIGHT_START, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GAME_FIGHT_END, this);

        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CHAT_UNREADCOUNT, this);

        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_RECIVE_PP_PICK, this);// 接受朋朋
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_RECIVE_PP_SYSTEM_PICK, this);// 接受点播系统朋朋
        // 朋朋的邀请由 PP socket 送达(房间为自己的用户 id)
        PPSocketManager.connectWebSocket(UserUtils.getUserId());
    }

    //版本更新，用户协议弹窗
    private void checkAgreementUpdate() {

        // The accepted version is stored per user under agreement_Version plus the user id,
        // default 1.0. The popup is queued only when the server version is higher and
        // UserUtils.needAgreementCheck is set. For example, stored 1.0 and server 1.2 queue it;
        // once the agree handler stores 1.2, the next check finds 1.2 not greater and skips it.
        mLoginCheckFlint = PropertiesUtils.getLoginCheckFlint();

        float agreementVersion = Preferences.getFloat("agreement_Version" + UserUtils.getUserId(), 1.0F);
        if (mLoginCheckFlint != null) {
            if (mLoginCheckFlint.getAgreement_version() > agreementVersion) {
                if (UserUtils.needAgreementCheck) {
                    // The helper is created once and reused, so the agree and disagree branches in
                    // onDataChanged act on the same instance that was queued.
                    if (mAgreementHelper == null) {
                        mAgreementHelper = new AgreementPopHelper(this, true);
                    }

                    // This class's name plus level 1 identify the queue entry. The agree branch of
                    // onDataChanged dismisses it by building a config with the same two values.
                    DialogLevelConfig config = new DialogLevelConfig().
                            setActivityName(MainActivity.class.getSimpleName())
                            .setLevel(1)
                            .setDuration(0)
                            .setView(getRootView());
                    DialogQueueManager.getInstance().addQueue(
                            mAgreementHelper,
                            config);
                }
            }

        }


    }

    /**
     * Applies to stars and signed anchors whose cached bank_info_verify is not 1. For them it
     * queues a full-screen H5 popup at level 4, shown at the bottom through showAtLocation with
     * zero offsets. Guests, and users without cached user info, get nothing.
     */
    private void checkBank() {
        int Dialog_Config_SignBank = 4;
        if (UserUtils.isGuestMode()) {
            return;
        }
        UserInfoResult result = UserUtils.getUserInfoResult();

        if ((UserUtils.isStar() || UserUtils.isSignedAnchor())) {
            if (result != null && result.getData() != null) {
                if (result.getData().getBank_info_verify() != 1) {
                    //跳转，星级认证h5弹窗，webview
                    mActivityH5Windows = new H5JsActivityComWindow(this, PropertiesUtils.getAct2339Flint().getStar_apply_check());
                    mActivityH5Windows.makeTransparent();
                    mActivityH5Windows.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
                    mActivityH5Windows.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                    mActivityH5Windows.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    if (!isFinishing()) {
                        DialogLevelConfig config = new DialogLevelConfig().setActivityName(MainActivity.class.getSimpleName())
                                .setLevel(Dialog_Config_SignBank).setView(getRootView())
                                .setGravity(Gravity.BOTTOM).setX(0).setY(0)
                                .setInvokeShowMethod("showAtLocation(View parent, int gravity, int x, int y)");
                        DialogQueueManager.getInstance().addQueue(mActivityH5Windows, config);

                        // Closing the popup puts it back in the queue with the same config, unless
                        // isKeepOpen reports true. In that case the level-4 entry is removed from
                        // the queue instead.
                        mActivityH5Windows.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                if (!mActivityH5Windows.isKeepOpen()) {
                                    DialogQueueManager.getInstance().addQueue(mActivityH5Windows, config);
                                } else {
                                    DialogQueueManager.getInstance().postRemove(MainActivity.class.getSimpleName(), Dialog_Config_SignBank);
                                }
                            }
                        });
                        mActivityH5Windows.getWebView().setPadding(DisplayUtils.dpToPx(29), 0, DisplayUtils.dpToPx(29), 0);

                    }
                }
            }
        }

    }

    /**
     * Example: after a request at t=50000 ms, a call at t=100000 sees a gap of 50000, which is not
     * above 60000, and skips; a call at t=110001 sends REQUEST_FLINT_CONFIG again and restarts the
     * window.
     */
    private void checkConfig() {
        if (System.currentTimeMillis() - checkTime > MIN_INTERVAL_TIME) {
            checkTime = System.currentTimeMillis();
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_FLINT_CONFIG));
        }
    }

    /**
     * Both flags are checked so a load that is already in progress is not started a second time.
     */
    private void checkEmotionLoad() {
        if (!EmotionLoader.getInstance().isLoaded() && !EmotionLoader.getInstance().isLoading()) {
            EmotionLoader.getInstance().load();
        }
    }

    /**
     * Reached from getSexState. When the returned sex value is 0 and identity_auth is false, it
     * opens VerifiedActivity with CAN_BACK_TAG false. A null result or data, or a failed request,
     * ends silently.
     */
    private void checkFemaleRealNameAuth() {
        RetrofitManager.getApiService(APIConfig.getApiUrl(), PPAPIService.class)
                .getPersonInfo(UserUtils.getTokenKey(), UserUtils.getUserId())
                .setTag(TAG)
                .setClass(PersonInfoResult.class)
                .enqueue(new RequestCallback<PersonInfoResult>() {
                    @Override
                    public void onRequestSuccess(PersonInfoResult result) {
                        if (result == null) {
                            return;
                        }
                        PersonInfoData data = result.getData();
                        if (data == null) {
                            return;
                        }

                        LogUtils.debug(TAG, "checkFemaleRealNameAuth: sex->" + data.getSex() + ", auth->" + data.getIdentity_auth());

                        if (data.getSex() == 0 && !data.getIdentity_auth()) {
                            Intent intent = new Intent(MainActivity.this, VerifiedActivity.class);
                            intent.putExtra("CAN_BACK_TAG", false);
                            MainActivity.this.startActivity(intent);
                        }

                    }

                    @Override
                    public void onRequestFailure(PersonInfoResult result) {
                    }
                });
    }

    /**
     * Runs the startup popup chain. The version check runs now; 200 ms later come the agreement
     * check and the update check. The update check's onComplete shows the young-mode guide when
     * configured and requests the coupon status, whose finish command reaches
     * onRequestCouponFinish. So the coupon dialog can only follow this chain, which onLoginFinish
     * also reruns.
     */
    private void checkMainDialogLevel() {

        VersionUtils.checkVersion();
        Manager.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAgreementUpdate();

                checkUpdateDialog(new NetCallBack<UpdateAppResult>() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        if (PropertiesUtils.getYoungModeConfig().isYoung_mode_show()) {
                            YoungModeShowUtil.showGuideDialog(MainActivity.this);
                        }
                        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_COUPON_STATUS));
                    }

                    @Override
                    public void onRequestSuccess(UpdateAppResult data) {

                    }

                    @Override
                    public void onRequestFailure(UpdateAppResult data) {

                    }
                });

            }
        }, 200);


    }

    /**
     * In review mode it returns before calling back, so neither the young-mode guide nor the
     * coupon request follows. Otherwise the version request is queued with no callback of its own,
     * and back.onComplete runs straight away, not when the response arrives.
     */
    private void checkUpdateDialog(NetCallBack<UpdateAppResult> back) {

        if (UserUtils.isReviewMode())
            return;

        TextUtils.isEmpty(UserUtils.getTokenKey());

        RetrofitManager.getApiService(APIConfig.getApiUrl(), PPAPIService.class).getAppVersionInfo(
                MemeReporter.Companion.getInstance().getAppVersionCode(this) + "",
                "ANDROID", BaseApplication.getChannel(), "", EnvironmentUtils.getDeviceId()
        ).setClass(PPAppInfoResult.class).setClass(PPAppInfoResult.class).enqueue(null);

        back.onComplete();

    }

    /**
     * Checks a pick on the server. A PENDING status sets receive_type to 1 and re-posts the invite
     * as ISSUE_RECIVE_PP_PICK, so onDataChanged opens the call screen. Any other status, missing
     * data or a failed request opens a private chat through startRongIM instead. Each path records
     * its own analytics event.
     */
    private void checkUserStatus(final PickInviteData pickInvite) {
        String pickId = pickInvite.getPick_id();
        PPAPIService apiService = RetrofitManager.getApiService(APIConfig.getApiUrl(), PPAPIService.class);

        apiService.checkPick(pickId).setTag(TAG).setClass(CheckPickInfo.class)
                .enqueue(new RequestCallback<CheckPickInfo>() {
                             @Override
                             public void onRequestSuccess(CheckPickInfo info) {

                                 CheckPickStatusInfo data = info.getData();
                                 if (data == null || data.getPick_status() == null) {
                                     SensorsAutoTrackUtils.getInstance().trackEvent("Af000b001");
                                     startRongIM(pickInvite);
                                     return;
                                 }

                                 String pickStatus = data.getPick_status();

                                 if ("PENDING".equals(pickStatus)) {
                                     receive_type = 1;
                                     SensorsAutoTrackUtils.getInstance().trackEvent("Af000b002");
                                     DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_RECIVE_PP_PICK, pickInvite);
                                 } else {
                                     SensorsAutoTrackUtils.getInstance().trackEvent("Af000b001");
                                     startRongIM(pickInvite);
                                     return;
                                 }
                             }

                             @Override
                             public void onRequestFailure(CheckPickInfo info) {
                                 SensorsAutoTrackUtils.getInstance().trackEvent("Af000b001");
                                 startRongIM(pickInvite);
                             }
                         }
                );
    }

    /**
     * Logs the saved bundle and then empties it. Both onSaveInstanceState overloads call this
     * after super, so the entries the framework just wrote for this activity and its fragments are
     * removed.
     */
    private void clear(Bundle outState) {
        if (outState != null) {
            LogUtils.debug("main", BundleUtils.bundleToString(outState));
            outState.clear();
        }
    }

    /**
     * Turns off child and padding clipping on the group and, depth first, on every nested
     * ViewGroup, so tab views can draw past their parents' bounds.
     */
    private void findViewGroupEnableClip(ViewGroup vg) {
        vg.setClipChildren(false);
        vg.setClipToPadding(false);
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (child instanceof ViewGroup) {
                this.findViewGroupEnableClip((ViewGroup) child);
            }
        }
    }

    /**
     * Returns the custom MainTabView that the TabLayoutMediator set, or null when the tab holds
     * some other view. mSlidingTabLayout is only assigned in initSlidingTab, so this must not be
     * called before it.
     */
    private MainTabView getMainTab(int index) {
        TabLayout.Tab tab = mSlidingTabLayout.getTabAt(index);
        View iconView = tab.getCustomView();

        if (iconView instanceof MainTabView) {
            return (MainTabView) iconView;
        }

        return null;
    }

    /**
     * When the server reports the sex choice as not yet updated, it opens SelectSexActivity with
     * NEED_JUMP false. Otherwise, including a null result or a failed request, it moves on to
     * checkFemaleRealNameAuth.
     */
    private void getSexState() {
        RetrofitManager.getApiService(APIConfig.getApiUrl(), PPAPIService.class)
                .getSexUpdateState(UserUtils.getTokenKey())
                .enqueue(new RequestCallback<PPSexStateResult>() {
                    @Override
                    public void onRequestSuccess(PPSexStateResult result) {
                        if (result != null && result.getData() != null && !result.getData().getUpdate()) {
                            Intent intent = new Intent(MainActivity.this, SelectSexActivity.class);
                            intent.putExtra("NEED_JUMP", false);
                            startActivity(intent);
                        } else {
                            checkFemaleRealNameAuth();
                        }
                    }

                    @Override
                    public void onRequestFailure(PPSexStateResult result) {
                        checkFemaleRealNameAuth();
                    }
                });
    }

    /**
     * Reached from the APPLY_STAR permission callback once those permissions are held. It also
     * logs an analytics event.
     */
    private void gotoApplyStar() {
        startActivity(new Intent(this, ApplyStarActivity.class));
        MobclickAgent.onEvent(this, "申请手机开播",
                UmengConfig.AnchorModeType.APPLY_BEGIN.getValue());
    }

    /**
     * Reached from the LIVE permission callback. With the extension room type, the room id comes
     * from the configured room info; otherwise this user broadcasts as STAR in a room whose id is
     * the user id. is_live is false in both cases.
     */
    private void gotoLiveSelf() {
        Intent intent = new Intent(this, BroadCastRoomActivity.class);

        if (LiveRoomConfigKt.getExtensionType() == LiveCommonData.ROOM_EXTENSION_TYPE) {
            intent.putExtra("room_id", LiveRoomConfigKt.getRoomInfo().getRoom_id());
        } else {
            intent.putExtra("broadcast_role", UserRole.STAR);
            intent.putExtra("room_id", UserUtils.getUserId());
        }

        intent.putExtra("extension_type", LiveRoomConfigKt.getExtensionType());
        intent.putExtra("is_live", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(com.xiaoneng.xnchatui.R.anim.v5_dialog_enter, 0);
        MobclickAgent.onEvent(this, "进行手机直播", "开始直播");

    }

    /**
     * Routes a deep link by its page value: live, h5 and category start a screen from the
     * application context with FLAG_ACTIVITY_NEW_TASK, and pay opens recharge or login from this
     * activity. Any other page, or none, does nothing.
     */
    private void handleLinkeParam(HashMap<String, String> linkmeMap) {
        if (linkmeMap != null) {
            String page = linkmeMap.get("page");
            if ("live".equals(page)) {
                final String roomId = linkmeMap.get("room_id");
                // The live room opens 1000 ms later. room_id must be a decimal number, because
                // Long.valueOf throws on null or on other text, and here that exception would
                // surface inside the delayed Runnable.
                new Handler()
                        .postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.setClass(BaseApplication.getAppContext(),
                                        BroadCastRoomActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("room_id",
                                        Long.valueOf(roomId));
                                BaseApplication.getAppContext().startActivity(intent);
                                LogUtils.info("Linkme", "live");
                            }
                        }, 1000);

            } else if ("h5".equals(page)) {
                String url = linkmeMap.get("url");
                String title = linkmeMap.get("title");
                // A missing title falls back to the fixed default string.
                if (title == null) {
                    title = "西瓜聊";
                }

                Intent intent = new Intent(BaseApplication.getAppContext(),
                        BannerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("title", title);
                intent.putExtra("click_url", url);
                BaseApplication.getAppContext().startActivity(intent);
                LogUtils.info("Linkme", "h5url = " + url);
            } else if ("pay".equals(page)) {
                if (UserUtils.isLoggedIn()) {
                    AppUtils.openRecharge(MainActivity.this);
                } else {
                    AppUtils.showLogin(MainActivity.this);
                }
                LogUtils.info("Linkme", "pay");
            } else if ("category".equals(page)) {
                // category_id must also parse as a long, for the same reason as room_id above.
                String category = linkmeMap.get("category");
                String category_id = linkmeMap.get("category_id");
                Intent intent = new Intent(BaseApplication.getAppContext(),
                        StarListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("intent_room_type", RoomListType.HOME_LABLE);
                intent.putExtra("intent_star_tag", category);
                intent.putExtra("intent_data", Long.valueOf(category_id));
                BaseApplication.getAppContext().startActivity(intent);
                LogUtils.info("Linkme", "category=" + category);
            }
        }
    }

    /**
     * Shows a mentor invite on whichever activity is on top. On this activity it goes through the
     * dialog queue at level 10, and its dismissal frees that entry. On any other activity it shows
     * directly, but only while no game fight is running; otherwise it is dropped.
     */
    private void handleMasterInvite(Message.MasterInvite masterInvite) {
        if (masterInvite != null) {
            Activity activity = ActivityManager.getInstance().getTopActivity();
            if (activity != null) {
                MentorReceiveDialog.Companion.ApprenTice apprentice = new MentorReceiveDialog.Companion.ApprenTice();
                apprentice.setData(masterInvite);

                final MentorReceiveDialog mentorReceiveDialog = new MentorReceiveDialog(activity, apprentice);
                if (activity == MainActivity.this) {

                    final DialogLevelConfig dialogLevelConfig = new DialogLevelConfig().setActivityName(MainActivity.class.getSimpleName())
                            .setLevel(10);
                    mentorReceiveDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            DialogQueueManager.getInstance().dismissDialog(dialogLevelConfig);
                        }
                    });
                    DialogQueueManager.getInstance().addQueue(mentorReceiveDialog, dialogLevelConfig);
                } else if (!isGameStart) {
                    mentorReceiveDialog.show();
                }
            }
        }
    }

    /**
     * Background part of launchMain, handed as one Runnable to Manager.executeOnIo while
     * launchMain goes on to build the UI. The steps run in sequence on that task, but
     * checkMainDialogLevel only posts its popup work to the Manager handler, so the steps after it
     * do not wait for any popup.
     */
    private void handleNonEssentialData() {
        Manager.getInstance().executeOnIo(new Runnable() {
            @Override
            public void run() {
                Application.application.startDeferredInit();
                Application.initWithActivity(MainActivity.this);
                checkEmotionLoad();
                initRedPacketJinLi();
                checkMainDialogLevel();
                ChatInfoManager.INSTANCE.loadChatList();
                // Passes today's midnight time in milliseconds as the time argument for deleting
                // stored room private messages.
                long todayTime = TimeUtils.getMidnightMillis();
                AppDataManager.getInstance(Application.baseContext).deleteRoomPrivateMessagesForTime(todayTime);
                ImHelper.INSTANCE.init();
                String sstring = PropertiesUtils.getImPlatform();
                // Falls back to rongyun when no IM platform is configured.
                LiveMessageParseUtils.imPlatform = TextUtils.isEmpty(sstring) ? "rongyun" : sstring;
                startThreadHook();


                EnvironmentUtils.initEnvironment();
                SVGACache.INSTANCE.onCreate(ShowConfig.getContext());
                MobclickAgent.onEvent(MainActivity.this, "应用启动计数");

                RemoteBinderPool.getInstance(getApplication()).connectService(ToolsPreloadingervice.class);

                // H5 resource caching starts unless the remote config disables it.
                if (!PropertiesUtils.isH5CacheDisabled()) {
                    H5ResourceManager.initCacheWithContext(getApplication()); H5ResourceManager.getCacheList();
                }

            }
        });
    }

    /**
     * Called from onCreate and again from launchMain, so the action bar is hidden both before and
     * after the delayed launch.
     */
    private void initActionItems() {
        hideActionBar();
        delay2initFragment = true;
    }

    /**
     * Skips guests, users who are not logged in, and the case where the feature is disabled.
     * Otherwise it refreshes the JinLi state, then either opens JinLiActivity at once while the
     * countdown is running or sets an alarm for later.
     */
    private void initRedPacketJinLi() {
        if (UserUtils.isGuestMode()) {
            return;
        }
        if (!PropertiesUtils.isRedPacketJinliEnable()) {
            return;
        }
        if (!UserUtils.isLoggedIn()) {
            return;
        }
        TimeUtils.updateJinLiState(true);
        if (TimeUtils.isInCountdown()) {
            startActivity(new Intent(this, JinLiActivity.class));
        } else {
            setRedPacketJinLiAlarm();
        }
    }

    /**
     * Builds the tabs in a fixed order. Tab items come first, since the adapter's fragment list
     * and the tab titles both read mTabItems; then the adapter; then the mediator, which creates
     * one MainTabView per page. Swiping is off, so pages change only through tab taps,
     * ISSUE_SWITCH_MAIN_TAB or a setCurrentItem call.
     */
    private void initSlidingTab(Bundle savedInstanceState) {
        initTabItems(savedInstanceState);
        mViewPager = findViewById(R.id.main_viewpager);
        mViewPager.setUserInputEnabled(false);

        mViewPager.registerOnPageChangeCallback(pageChangeCallback);

        MainPageAdapter adapter = new MainPageAdapter(getSupportFragmentManager(), getLifecycle());

        ArrayList<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < mTabItems.size(); i++) {
            fragments.add(mTabItems.get(i).getFragment());
        }

        mViewPager.setAdapter(adapter);
        adapter.setFragments(fragments);

        mSlidingTabLayout = (TabLayout) findViewById(R.id.sliding_tab);

        new TabLayoutMediator(mSlidingTabLayout, mViewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                MainTabView tabV = new MainTabView(MainActivity.this);
                tabV.setPos(position);
                // In review mode Fav is absent, so positions from 1 on take the next icon. With
                // the home, message and mine pages, position 1 takes icon 2 and position 2 takes
                // icon 3, which keeps each icon on its own page.
                int iconIndex = (UserUtils.isReviewMode() && position >= PAGE_FAV) ? position + 1 : position;
                tabV.setSelectRes(BOTTOM_SELECTED_ICON[iconIndex]);
                tabV.setUnSelectRes(BOTTOM_NORMAL_ICON[iconIndex]);

                tabV.setTitle(mTabItems.get(position).getTitle());
                if (position == 0) {
                    tabV.setSelect(true);
                } else {
                    tabV.setSelect(false);
                }
                tab.setCustomView(tabV);

                tab.view.setClipChildren(false);
            }
        }).attach();

        // Applied after attach so that it also reaches the custom tab views the mediator has just
        // created.
        findViewGroupEnableClip(mSlidingTabLayout);
        mSlidingTabLayout
                .addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        int position = tab.getPosition();
                        MainTabView customView = (MainTabView) tab.getCustomView();
                        if (customView != null) {
                            customView.setSelect(false);
                        }
                        // Keeps each fragment's visibility hint in step with its tab, because
                        // every page stays created off screen.
                        mTabItems.get(position).getFragment()
                                .setUserVisibleHint(false);
                    }

                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        int position = tab.getPosition();
                        mViewPager
                                .setCurrentItem(position, false);

                        MainTabView customView = (MainTabView) tab.getCustomView();
                        if (customView != null) {
                            customView.setSelect(true);
                        }

                        mTabItems.get(position).getFragment()
                                .setUserVisibleHint(true);
                        // Selecting position 1 asks observers to refresh the follow list.
                        if (position == 1) {
                            DataChangeNotification.getInstance()
                                    .notifyDataChanged(IssueKey.ISSUE_REFRESH_FOLLOW);
                        }

                        SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                });
        // The limit equals the page count. With four pages, all four stay created, and switching
        // tabs rebuilds none of them.
        mViewPager.setOffscreenPageLimit(fragments.size());
        // **注意：默认首次启动选中第一个
        mViewPager.setCurrentItem(0, false);
    }

    /**
     * Titles come from R.array.radio_tabs_text by fixed index. array[1] is skipped in review mode,
     * leaving three tabs. The order of this list is the page order used everywhere else.
     */
    private void initTabItems(Bundle savedInstanceState) {

        String[] array = getResources().getStringArray(R.array.radio_tabs_text);
        mTabItems = new ArrayList<>();
        mTabItems.add(new TabItem(array[0], XglHomeFragment.class, savedInstanceState));

        if (!UserUtils.isReviewMode())
            mTabItems.add(new TabItem(array[1], FavFragment.class, savedInstanceState));

        mTabItems.add(new TabItem(array[2], MessageFragment.class, savedInstanceState));

        mTabItems.add(new TabItem(array[3], MyInfoCenterFragment.class, savedInstanceState));
        // The analytics page name starts as PlazaFragment's simple name, and onPageSelected
        // changes it only for page 1.
        SensorsConfig.currentPageName = PlazaFragment.class.getSimpleName();
    }

    /**
     * Registered in initSlidingTab and removed in onDestroy. Only page selection is acted on; it
     * is forwarded to this activity's onPageSelected.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            MainActivity.this.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
        }
    };

    /**
     * Opens the youth-mode entry screen when the cached user info has a youth status of 1. Missing
     * user info or youth data does nothing.
     */
    private void judgeJump2Youngth() {
        UserInfoResult userResult = UserUtils.getUserInfoResult();
        UserInfo userInfo = userResult != null ? userResult.getData() : null;
        if (userInfo != null && userInfo.getYouth() != null) {
            if (userInfo.getYouth().getStatus() == 1) {
                // jump to youngthmode foreface
                YoungthModeEntryActivity.Companion.start(this);
            }
        }
    }

    private void judgeNeedDelayInit() {
        if (!getIntent().getBooleanExtra(MainActivity.DELAY_INIT_AFTER_SPLASH_COMPLETE, true)) {
            delayInit = false;
        }
    }

    /**
     * Full startup, run once per launch flag and only after the splash step allows it.
     * initSlidingTab must come before addDataChangeObserver because unread-count events look up
     * tab views. The observers must exist before a stored linkmeMap is posted, or nothing would
     * receive it.
     */
    private void launchMain() {
        if (hasLaunchManin) {
            return;
        }
        report = true;
        hasLaunchManin = true;
        ZegoApiManager.getInstance().setFilterPreference(false);
        mObserverGroup = ObserverGroup.getActivityGroup();
        DialogQueueManager.getInstance().ensureActivity(MainActivity.class.getSimpleName());
        handleNonEssentialData();
        initSlidingTab(savedInstanceState);
        initActionItems();
        ZegoApiManager.getInstance().loadAndInit();
        addDataChangeObserver();
        isOnCreated = true;
        // Posting the link parameters instead of calling handleLinkeParam directly routes them
        // through onDataChanged, which addDataChangeObserver registered just above.
        if (linkmeMap != null) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_HANDLE_LINKME_PARAM, linkmeMap);
            linkmeMap = null;
        }
        Preferences.getEditor().putBoolean("user_first_has_login", true).apply();
        judgeJump2Youngth();
        ImAppNotificationManager.register();

        InviteCodeManager.INSTANCE.checkInviteCode(this);

        if (mCurFragment instanceof Updatable && mCurFragment.isVisible()) {
            ((Updatable) mCurFragment).update();
        }
        // Set only when still null, from the pager's current item, which is 0 right after
        // initSlidingTab.
        if (mCurFragment == null) {
            mCurFragment = mTabItems.get(mViewPager.getCurrentItem()).getFragment();
        }
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
        // the PP part's first entry: a user whose PP gender is unset picks it (SelectSexActivity)
        getSexState();

        // mIsImageClear is true only if onPause has run. In that case, when the Plaza list page is
        // showing, observers are told to load images again.
        if (mIsImageClear) {
            if (mCurFragment instanceof PlazaFragment
                    && ((PlazaFragment) mCurFragment).getCurrentFragment() instanceof PlazaListFragment) {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.LOAD_IMAGE);
            }
        }
        if (mIsImageClear) {
            if (mCurFragment instanceof PlazaFragment
                    && ((PlazaFragment) mCurFragment).getCurrentFragment() instanceof PlazaListFragment) {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.LOAD_IMAGE);
            }
        }
        // The config refresh is throttled by checkConfig, and the window is then taken out of
        // full-screen mode.
        checkConfig();
        quitFullScreen();

        // Looper.getQueue needs API 23, so older versions handle the push intent and the storage
        // check right away. The idle handler runs when the main queue first has nothing to do and
        // returns false, so it runs only once. It acts only if this activity is still the current
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getMainLooper().getQueue().addIdleHandler(
                    new MessageQueue.IdleHandler() {

                        @Override
                        public boolean queueIdle() {
                            if (ActivityManager.getInstance().getCurrentActivity() instanceof MainActivity) {

                                HuaweiPushIntentUtils.INSTANCE.handlePushIntent(getIntent());

                                Manager.getInstance().executeOnIo(() -> checkLowStorage());

                            }
                            return false;
                        }
                    }
            );
        } else {
            HuaweiPushIntentUtils.INSTANCE.handlePushIntent(getIntent());
            Manager.getInstance().executeOnIo(() -> checkLowStorage());
        }
        HotPushHelper.INSTANCE.loadConfig();

    }

    /**
     * Acknowledges a pick to the server with the current receive_type and ignores the response.
     * Callers must send it before resetting receive_type.
     */
    private void onInviteAck(String pickId) {
        PPAPIService apiService = RetrofitManager.getApiService(APIConfig.getApiUrl(), PPAPIService.class);
        apiService.ackInvite(pickId, receive_type, null).enqueue(null);
    }

    /**
     * Schedules an RTC_WAKEUP alarm at TimeUtils.jinLiTime that broadcasts to
     * RedPacketJinLiReceiver. FLAG_CANCEL_CURRENT with request code 0 replaces any earlier
     * PendingIntent for the same intent, so repeated calls leave a single pending alarm.
     */
    private void setRedPacketJinLiAlarm() {
        Intent intent = new Intent(MainActivity.this, RedPacketJinLiReceiver.class);
        intent.setAction("android.alarm.redpacket.jinli.action");
        PendingIntent pIntent = PendingIntent.getBroadcast(MainActivity.this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(TimeUtils.jinLiTime);
        AlarmManager am = (AlarmManager) MainActivity.this.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
        LogUtils.debug("jinli", "设置闹钟在" + DateUtils.formatTimeWithSeparator(calendar.getTime().getTime(), 7, "."));
    }

    /**
     * Entry point for callers outside this class. The false extra makes the activity launch
     * immediately, and REORDER_TO_FRONT brings a running instance forward, so its onNewIntent
     * handles the intent instead of onCreate.
     */
    public static void startMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(MainActivity.DELAY_INIT_AFTER_SPLASH_COMPLETE, false);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * Opens a private chat with the pick's user only when the user, its id and its nickname are
     * all present, and then records the analytics event. Otherwise nothing happens.
     */
    private void startRongIM(PickInviteData pickInvite) {
        PPLiveUser user = pickInvite.getUser();
        if (user != null) {
            Long activeId = user.getUser_id();
            String activeName = user.getNickname();
            if (activeId != null && activeName != null) {
                RongIM.getInstance().startConversation(MainActivity.this, Conversation.ConversationType.PRIVATE, activeId + "", activeName);
                trackSens(activeId, pickInvite.getPick_id());
            }
        }
    }

    private void startThreadHook() {
        if (PropertiesUtils.isThreadHookEnabled()) {
            ThreadHook.enableThreadHook(false);
        }
    }

    /**
     * Records the video-receive event with the pick id and the other user's id. user_type depends
     * on PLATFORMROLEKt.isPeiPei. Any exception while building or sending the event is printed and
     * swallowed.
     */
    private void trackSens(Long activeId, String pickId) {
        try {
            String user_type = "用户";
            if (PLATFORMROLEKt.isPeiPei()) {
                user_type = "陪陪";
            }

            SensorsReportHelper helper = new SensorsReportHelper();

            helper.put("is_pop_up", 0)
                    .put("active_id", activeId)
                    .put("pick_id", pickId)
                    .put("user_type", user_type)
                    .put("is_push", 1);

            helper.track("jy_video_receive_log");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens BroadCastRoomActivity through ShowUtils with a StarRoomInfo whose two id arguments
     * both hold liveRoomId and whose other arguments are empty, null or zero.
     */
    protected void enterLiveRoom(long liveRoomId) {
        ShowUtils.startLiveActivity(this, new StarRoomInfo(true, liveRoomId,
                liveRoomId, null, "", null, 0, 0, "",
                0, 0, 0L, 0,
                0, null
        ), BroadCastRoomActivity.class);
    }

    /**
     * Removes the MAIN_ACTIVITY command group from CommandCenter before the activity finishes.
     */
    @Override
    public void finish() {

        CommandCenter.getInstance().removeGroup(GroupID.MAIN_ACTIVITY);

        super.finish();
    }

    /**
     * Returns false until initSlidingTab has created the pager.
     */
    public boolean isCurrentItem(int pos) {
        if (mViewPager == null) {
            return false;
        }
        return mViewPager.getCurrentItem() == pos;
    }

    private long exitTime = 0;

    /**
     * Double press to exit. A press more than 2000 ms after the last one only shows a toast and
     * restarts the window. For example, presses at t=0 and t=1500 exit the app, while a second
     * press at t=2500 shows the toast again.
     */
    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() - exitTime > 2000) {
            PromptUtils.showToast("再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            BaseApplication.exitApp(0L);
        }
    }

    /**
     * Does only the minimum before the splash step ends. Passing null to super.onCreate means
     * FragmentActivity restores no fragments from saved state. The two shared-group observers must
     * already exist at this point: ISSUE_LOAD_MAIN_ACTIVITY triggers launchMain, and
     * ISSUE_LIVE_ON_PUSH shows push notifications.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        report = false;
        super.onCreate(null);
        // The static flag may still be true from an earlier instance, so it is reset here to let
        // this instance launch.
        hasLaunchManin = false;
        judgeNeedDelayInit();
        setContentView(R.layout.activity_main_layout);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LOAD_MAIN_ACTIVITY, this, ObserverGroup.getSharedGroup());
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIVE_ON_PUSH, this, ObserverGroup.getSharedGroup());
        this.savedInstanceState = savedInstanceState;
        initActionItems();
        if (!delayInit) {
            launchMain();
        }

    }

    /**
     * Single entry point for every IssueKey registered in onCreate and addDataChangeObserver. Each
     * branch casts value to the type its sender posts, so a sender posting another type makes that
     * cast throw.
     */
    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.IM_NOTIFY_ACCOUNT_RED_POINT.equals(key)) {
            int unReadCount = ((Integer) value).intValue();
            // In review mode the mine tab sits at 2 instead of 3 (PAGE_MY - 1), and in the next
            // branch the message tab sits at 1 instead of 2.
            getMainTab(UserUtils.isReviewMode() ? MainActivity.PAGE_MY - 1 : MainActivity.PAGE_MY).setUnReadCount(unReadCount);
        } else if (IssueKey.ISSUE_CHAT_UNREADCOUNT.equals(key)) {
            int unReadCount = ((Integer) value).intValue();
            getMainTab(UserUtils.isReviewMode() ? MainActivity.PAGE_MSG - 1 : MainActivity.PAGE_MSG).setUnReadCount(unReadCount);
        } else if (IssueKey.ISSUE_SWITCH_MAIN_TAB.equals(key)) {
            if (mViewPager != null) {
                int index = ((Integer) value);
                // setCurrentItem with one argument scrolls smoothly, and TabLayoutMediator then
                // moves the tab selection to match.
                mViewPager.setCurrentItem(index);
            }

        } else if (IssueKey.ISSUE_UPDATE_HOME_BUTTON.equals(key)) {
            ((Boolean) value).booleanValue();
        } else if (IssueKey.LOAD_STICKER_COMPLETED.equals(key)) {
            ZegoApiManager.getInstance().setFilterPreference(true);
        } else if (IssueKey.ISSUE_NOTIFY_HANDLE_LINKME_PARAM.equals(key)) {
            final HashMap<String, String> linkmeMap = (HashMap<String, String>) value;
            if (linkmeMap != null) {
                handleLinkeParam(linkmeMap);
            }
        } else if (IssueKey.ISSUE_JS_CLOSE_WEBVIEW_UPDATE.equals(key)) {
            //同意
            float agreementVer = (this.mLoginCheckFlint != null) ? this.mLoginCheckFlint.getAgreement_version() : 1.0F;
            Preferences.getEditor().putFloat("agreement_Version" + UserUtils.getUserId(), agreementVer).commit();

            if (mAgreementHelper != null) {
                mAgreementHelper.trackAgree();
                mAgreementHelper.dismissWindow();

                DialogLevelConfig config = new DialogLevelConfig().setActivityName(MainActivity.class.getSimpleName())
                        .setLevel(1);
                DialogQueueManager.getInstance().dismissDialog(config);

            }
        } else if (IssueKey.ISSUE_JS_CLOSE_WEBVIEW_DISAGREE.equals(key)) {
            //不同意
            if (mAgreementHelper != null) {
                // Declining records the event, shows the window again and exits the app.
                mAgreementHelper.trackDecline();
                mAgreementHelper.showWindow(getRootView());
                BaseApplication.exitApp(0L);
            }
        } else if (IssueKey.ISSUE_GAME_FIGHT_START.equals(key)) {
            isGameStart = true;
        } else if (IssueKey.ISSUE_GAME_FIGHT_END.equals(key)) {
            isGameStart = false;
        } else if (IssueKey.ISSUE_MASTER_INVITE.equals(key)) {
            if (value != null)
                handleMasterInvite((Message.MasterInvite) value);
        } else if ((IssueKey.ISSUE_LOAD_MAIN_ACTIVITY.equals(key))) {
            // Sent once the splash step completes. launchMain ignores repeats while the launch
            // flag is set.
            launchMain();
        } else if (IssueKey.ISSUE_LIVE_ON_PUSH.equals(key)) {
            // A null value or any type other than PushMessage is ignored.
            if (value == null || !(value instanceof PushMessage)) {
                return;
            }
            MessageNotifyUtils.getInstance(this).showPushNotification((PushMessage) value, this);
        } else if (IssueKey.ISSUE_RECIVE_PP_PICK.equals(key)) { // 接受朋朋
            // Review mode ignores invites. The current activity's class name is checked so that no
            // call screen opens over BroadCastRoomActivity. A null current activity throws inside
            // the try and is only logged.
            if (UserUtils.isReviewMode())
                return;

            try {
                Activity activity = ActivityManager.getInstance().getCurrentActivity();
                ComponentName name = activity.getComponentName();
                String c = name.getClassName();
                LogUtils.info("PPLive", "receive ISSUE_RECIVE_PP_PICK, main, " + c);
                if (c.contains("BroadCastRoomActivity")) {
                    return;
                }
                PickInviteData pickData = (PickInviteData) value;
                // The ack goes out before the call screen starts, and it carries the receive_type
                // that is cleared afterwards.
                onInviteAck(pickData.getPick_id());

                Intent intent = new Intent(this, PPLiveActivity.class);
                intent.putExtra("EXTRA_INVITE_DATA", pickData);// 陪陪邀请主播数据
                intent.putExtra("EXTRA_USER_ACTIVE", false); // 是否是用户主动视频
                intent.putExtra("EXTRA_SYSTEM_PROXY", false); // 是否是系统代理视频
                intent.putExtra("EXTRA_PUSH_TYPE", receive_type);

                LogUtils.info("PPLive", "receive ISSUE_RECIVE_PP_PICK, main, start");
                startActivity(intent);
                VibratorHelper.INSTANCE.vibrate(2000L);
            } catch (Exception e) {
                LogUtils.error("PPLive", "receive ISSUE_RECIVE_PP_PICK, star PPLiveActivity error");
                LogUtils.logStackTrace(e);
            }
            // Reset after a handled pick. The early returns above leave receive_type as it was.
            receive_type = 0;
        } else if (IssueKey.ISSUE_RECIVE_PP_SYSTEM_PICK.equals(key)) { // 接受点播系统朋朋
            LogUtils.info("PPLive", "receive ISSUE_RECIVE_PP_SYSTEM_PICK, main, ");
            if (UserUtils.isReviewMode())
                return;

            try {
                Activity activity = ActivityManager.getInstance().getCurrentActivity();
                ComponentName name = activity.getComponentName();
                String c = name.getClassName();
                LogUtils.info("PPLive", "receive ISSUE_RECIVE_PP_SYSTEM_PICK, main, c:" + c);
                if (c.contains("BroadCastRoomActivity")) {
                    return;
                }

                // On CommonWebActivity the invite is also dropped while the H5 page type is
                // LOT_MATCHING.
                if (c.contains("CommonWebActivity")) {
                    if (H5Type.LOT_MATCHING.name().equals(PPLiveCommend.INSTANCE.getH5Type())) {
                        return;
                    }
                }

                PickInviteData pickData = (PickInviteData) value;
                if (pickData != null) {
                    LogUtils.info("PPLive", "receive ISSUE_RECIVE_PP_SYSTEM_PICK data:" + pickData);
                    // The user is read without a null check. A missing user throws here, and the
                    // catch below only logs it.
                    long proxyId = pickData.getUser().getUser_id();
                    onInviteAck(pickData.getPick_id());

                    Intent intent = new Intent(this, PPLiveActivity.class);
                    intent.putExtra("EXTRA_INVITE_DATA", pickData);// 陪陪邀请主播数据
                    intent.putExtra("EXTRA_USER_ACTIVE", false); // 是否是用户主动视频
                    intent.putExtra("EXTRA_INVITE_ID", proxyId);
                    intent.putExtra("EXTRA_SYSTEM_PROXY", true); // 是否是系统代理视频
                    intent.putExtra("EXTRA_PUSH_TYPE", receive_type);

                    LogUtils.info("PPLive", "receive ISSUE_RECIVE_PP_SYSTEM_PICK, main, start");
                    startActivity(intent);
                    VibratorHelper.INSTANCE.vibrate(2000L);
                }
            } catch (Exception e) {
                LogUtils.error("PPLive", "receive ISSUE_RECIVE_PP_SYSTEM_PICK error");
                LogUtils.logStackTrace(e);
            }
            receive_type = 0;
        }
    }

    /**
     * Undoes launchMain's registrations: the page callback, the static launch flag, this
     * activity's DataChangeNotification observers and the DialogQueueManager entries under this
     * class's name. It also tells the splash fragment not to jump to login and makes laySplash
     * visible again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mViewPager != null)
            mViewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        hasLaunchManin = false;
        SplashFragment splashFragment = (SplashFragment) getSupportFragmentManager()
                .findFragmentById(R.id.right_fragment);
        if (splashFragment != null) {
            splashFragment.setJump2login(false);
        }
        findViewById(R.id.laySplash).setVisibility(View.VISIBLE);
        DataChangeNotification.getInstance().removeObserver(this);
        DialogQueueManager.getInstance().clearActivity(MainActivity.class.getSimpleName());
    }

    /**
     * Maps command IDs to method names on this class. These public methods must keep their names
     * and parameter lists, and a name that cannot be found is reported through the declared
     * NoSuchMethodException.
     */
    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
        CommandMapBuilder.create(this, map)
                .add(CommandID.LOGIN_FINISHED, "onLoginFinish")
                .add(CommandID.LOGOUT, "onLogout")
                .add(CommandID.REQUEST_USER_INFO_SUCCESS, "onRequestUserInfo")
                .add(CommandID.REQUEST_COUPON_STATUS_FINISH, "onRequestCouponFinish")
                .add(CommandID.SKIP_LOGIN_ACTIVITY, "onSkipLogin");
    }

    /**
     * Acts only after launchMain has run and only on a successful login. It reruns the popup
     * chain, asks the main screen to refresh for the new role, and stops playback of the stream
     * under a nonzero star id.
     */
    public void onLoginFinish(CommonResult result) {
        if (isOnCreated && result.getResultCode() == ResultCode.SUCCESS) {
            checkMainDialogLevel();
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NEWUSER_ROLE_REFRESHMAIN);
            ZegoApiManager.getInstance().setFilterPreference(false);
            if (LiveCommonData.getStarId() != 0) {
                StreamPlayerManager.INSTANCE.stopPlayback(String.valueOf(LiveCommonData.getStarId()));
            }

        }
    }

    /**
     * Mapped to LOGOUT in onLoadCommandMap, so it has to exist even though it does nothing.
     */
    public void onLogout() {
    }

    /**
     * setIntent must come first because judgeNeedDelayInit reads getIntent. An intent with the
     * false extra hides laySplash and launches; launchMain returns at once if this instance has
     * already launched.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        judgeNeedDelayInit();
        if (!delayInit) {
            findViewById(R.id.laySplash).setVisibility(View.GONE);
            launchMain();
        }

    }

    /**
     * ISSUE_PREVIEW_SWITCH carries true only for page 0, and onPause sends false, so observers get
     * true only when page 0 is selected.
     */
    @Override
    public void onPageSelected(int pos) {
        PageSelected = pos;
        if (pos == 1) {
            SensorsConfig.currentPageName = FavFragment.class.getSimpleName();
        }
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_PREVIEW_SWITCH, pos == 0);
        mCurFragment = mTabItems.get(pos).getFragment();

        // A page that implements RefreshDelayWithoutData gets that refresh only when its fragment
        // is already visible.
        if (mCurFragment instanceof RefreshDelayWithoutData
                && mCurFragment.isVisible()) {
            ((RefreshDelayWithoutData) mCurFragment).refreshDelayWithoutData();
        }
    }

    /**
     * cancelPendingPush pairs with schedulePush in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mIsImageClear = true;

        HotPushHelper.INSTANCE.cancelPendingPush();


        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_PREVIEW_SWITCH, false);
    }

    /**
     * Empty, like onPageScrolled below: ViewPager2 scroll events arrive through
     * pageChangeCallback, which does not forward them.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Coupon popup at level 7, reached through the REQUEST_COUPON_STATUS request that
     * checkMainDialogLevel starts. It is skipped for guests, for other result types, and when
     * another activity is current or this one is finishing. The dismiss listener frees the level-7
     * queue entry.
     */
    public void onRequestCouponFinish(Object data) {
        if (UserUtils.isGuestMode()) {
            return;
        }

        if (data instanceof QueryCouponRemindResult) {

            if (ActivityManager.getInstance().isCurrent(this)) {

                if (this.isFinishing()) {
                    return;
                }

                QueryCouponRemindResult result = (QueryCouponRemindResult) data;
                if (result != null) {

                    final DialogLevelConfig dialogLevelConfig = new DialogLevelConfig().setActivityName(MainActivity.class.getSimpleName())
                            .setLevel(7);
                    final CouponDialog dialog = new CouponDialog(this, result, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            DialogQueueManager.getInstance().dismissDialog(dialogLevelConfig);
                        }
                    });

                    DialogQueueManager.getInstance().addQueue(dialog, dialogLevelConfig);
                }
            }
        }

    }

    /**
     * Request codes 1005 and 1000 read grantResults directly. The other codes call
     * PermissionUtils.checkPermissions again for their permission set and act through its
     * callbacks.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 1005: the splash fragment continues its launch only if every permission
            // was granted.
            case 1005:
                SplashFragment splashFragment = (SplashFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.right_fragment);
                if (splashFragment != null) {
                    if (PermissionUtils.isAllGranted(grantResults)) {
                        splashFragment.prepareLaunch();
                    }
                }
                break;
            // On a denial a toast names the missing permissions, and a permanent denial also opens
            // the app settings.
            case REQUEST_CODE_LIVE_PERMISSIONS:
                PermissionUtils.checkPermissions(this, PermissionUtils.LIVE_PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {
                    @Override
                    public void onHasPermission() {
                        gotoLiveSelf();
                    }

                    @Override
                    public void onDenied(String... permission) {
                        PromptUtils.showLongToast("我们需要" + PermissionUtils.getPermissionNames(Arrays.toString(permission)) + "权限");
                    }

                    @Override
                    public void onDeniedForever(String... permission) {
                        PromptUtils.showLongToast("我们需要" + PermissionUtils.getPermissionNames(Arrays.toString(permission)) + "权限");
                        PermissionUtils.openAppSettings(MainActivity.this);
                    }
                });
                break;

            // Same denial handling as the live case; success leads to ApplyStarActivity.
            case REQUEST_CODE_APPLY_STAR_PERMISSIONS:
                PermissionUtils.checkPermissions(this, PermissionUtils.APPLY_STAR_PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {
                    @Override
                    public void onHasPermission() {
                        gotoApplyStar();
                    }

                    @Override
                    public void onDenied(String... permission) {
                        PromptUtils.showLongToast("我们需要" + PermissionUtils.getPermissionNames(Arrays.toString(permission)) + "权限");
                    }

                    @Override
                    public void onDeniedForever(String... permission) {
                        PromptUtils.showLongToast("我们需要" + PermissionUtils.getPermissionNames(Arrays.toString(permission)) + "权限");
                        PermissionUtils.openAppSettings(MainActivity.this);
                    }
                });
                break;

            // Request code 1000: if every permission was granted, the network state is refreshed;
            // otherwise a toast is shown.
            case 1000:
                if (PermissionUtils.isAllGranted(grantResults)) {
                    EnvironmentUtils.Network.refresh();
                } else {
                    PromptUtils.showLongToast("请到设置中将相关权限设为允许");
                }
                break;
            // The location is uploaded only when the permissions are held. Both denial callbacks
            // do nothing.
            case REQUEST_CODE_LOCATION_PERMISSIONS:
                PermissionUtils.checkPermissions(this, PermissionUtils.LOCATION_PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {
                    @Override
                    public void onHasPermission() {
                        CommandCenter.getInstance().execute(new Command(CommandID.UPLOAD_USER_LOCATION));
                    }

                    @Override
                    public void onDenied(String... permission) {
                    }

                    @Override
                    public void onDeniedForever(String... permission) {
                    }
                });
                break;
            // Customer service opens on a grant and on a plain denial. Only a permanent denial
            // shows a toast and opens the app settings instead.
            case REQUEST_CODE_KEFU_PERMISSIONS:
                PermissionUtils.checkPermissions(MainActivity.this, PermissionUtils.KEFU_PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {
                    @Override
                    public void onHasPermission() {
                        KefuUtil.openCustomerService(MainActivity.this, KeyConfig.KF_SESSION_ONE);
                    }

                    @Override
                    public void onDenied(String... permission) {
                        KefuUtil.openCustomerService(MainActivity.this, KeyConfig.KF_SESSION_ONE);
                    }

                    @Override
                    public void onDeniedForever(String... permission) {
                        PromptUtils.showLongToast("我们需要" + PermissionUtils.getPermissionNames(Arrays.toString(permission)) + "权限");
                        PermissionUtils.openAppSettings(MainActivity.this);
                    }
                });

                break;
            // Same handling as the previous case, but it opens KF_SESSION_TWO instead of
            // KF_SESSION_ONE.
            case REQUEST_CODE_KEFU_PERMISSIONS_GONGHUI:
                //工会在线客服
                PermissionUtils.checkPermissions(MainActivity.this, PermissionUtils.KEFU_PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {
                    @Override
                    public void onHasPermission() {
                        KefuUtil.openCustomerService(MainActivity.this, KeyConfig.KF_SESSION_TWO);
                    }

                    @Override
                    public void onDenied(String... permission) {
                        KefuUtil.openCustomerService(MainActivity.this, KeyConfig.KF_SESSION_TWO);
                    }

                    @Override
                    public void onDeniedForever(String... permission) {
                        PromptUtils.showLongToast("我们需要" + PermissionUtils.getPermissionNames(Arrays.toString(permission)) + "权限");
                        PermissionUtils.openAppSettings(MainActivity.this);
                    }

                });
                break;
            default:
        }
    }

    /**
     * Runs when REQUEST_USER_INFO, sent from launchMain, succeeds. Only stars go on to fetch their
     * love-group status.
     */
    public void onRequestUserInfo() {
        if (UserUtils.isStar()) {
            LiveUtils.fetchLoveGroupStatus(null);
        }

    }

    /**
     * schedulePush pairs with cancelPendingPush in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();


        HotPushHelper.INSTANCE.schedulePush();

    }

    /**
     * Calls clear after super, so the bundle the framework has just filled is emptied.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        clear(outState);
    }

    /**
     * Runs for the SKIP_LOGIN_ACTIVITY command.
     */
    public void onSkipLogin() {
        startActivity(new Intent(this, EntryLoginActivity.class));
    }

    @Override
    protected void onStart() {

        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Clears the FLAG_FULLSCREEN bit from the window attributes and drops FLAG_LAYOUT_NO_LIMITS,
     * so the window is laid out within the screen limits again. It then switches the status bar to
     * dark mode.
     */
    public void quitFullScreen() {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setStatueBarDarkMode(true);
    }

    /**
     * The persistable overload clears the bundle in the same way.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        clear(outState);
    }
}
