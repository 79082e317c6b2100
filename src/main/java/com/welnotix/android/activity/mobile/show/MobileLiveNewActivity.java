/*
 * Runs a live room screen that the user swipes vertically from one hot room to the next. It stacks
 * gift-effect, video and message-control fragments, and it reacts to app-wide events that arrive
 * through DataChangeNotification. onCreate resets the shared LiveCommonData from the launching
 * intent, registers this activity for a fixed list of IssueKeys and builds the layout. It then
 * starts the hot-room refresh, the watch-time ticker and the pay-count check. onRoomChanged and
 * onNewIntent repeat most of that setup for a new room without recreating the activity.
 * onDataChanged drives dialogs, theme, layout and scrolling, and a main-thread Handler carries
 * delayed work until onDestroy clears it.
 */
package com.welnotix.android.activity.mobile.show;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bonree.sdk.agent.engine.external.ActivityInfo;
import com.bonree.sdk.agent.engine.external.Instrumented;
import com.bonree.sdk.agent.engine.external.MethodInfo;
import com.welnotix.android.Application;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.config.ExpenseType;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.config.SmsCodeType;
import com.welnotix.android.cloudapi.data.BagGift;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.cloudapi.result.ChargeGiftlResult;
import com.welnotix.android.cloudapi.result.PayCountResult;
import com.welnotix.android.cloudapi.result.PayMoneyBean;
import com.welnotix.android.cloudapi.result.RecommendStatusResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.fragment.live.GiftEffectitveNewFragment;
import com.welnotix.android.fragment.live.IJKPlayerManager;
import com.welnotix.android.fragment.live.MessageControlFragment;
import com.welnotix.android.fragment.live.VideoFragment;
import com.welnotix.android.fragment.live.mobile.MobileCloseVideoStateFragment;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.base.CallMonitor;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.modules.live.LiveIntentBuilder;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.im.ImHelper;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.LiveWatchTimeRecoder;
import com.welnotix.android.framework.utils.PermissionUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.helper.UserTaskManager;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.PropertiesUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.theme_manager.OnThemeChangeObserver;
import com.welnotix.android.theme_manager.ThemeColor;
import com.welnotix.android.theme_manager.ThemeEnum;
import com.welnotix.android.theme_manager.ThemeManager;
import com.welnotix.android.utils.GameUtils;
import com.welnotix.android.utils.LiveRoomDialogUtils;
import com.welnotix.android.utils.LiveUtils;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.utils.ZegoApiManager;
import com.welnotix.android.widget.KeyboardHeightObserver;
import com.welnotix.android.widget.KeyboardHeightProvider;
import com.welnotix.android.widget.common.LiveRoomVerticalScrollableViewGroup;
import com.welnotix.android.widget.dialog.ChargeGiftDialog;
import com.welnotix.android.widget.dialog.CommonPayDialog;
import com.welnotix.android.widget.dialog.FreeGiftDialog;
import com.welnotix.android.widget.dialog.HistoryRankDialog;
import com.welnotix.android.widget.dialog.LiveRankDialog;
import com.welnotix.android.widget.dialog.LoveGroupRankDialog;
import com.welnotix.android.widget.dialog.MentorReceiveDialog;
import com.welnotix.android.widget.dialog.MobileRecommendDialog;
import com.welnotix.android.widget.dialog.OffitialNoticeDialog;
import com.welnotix.android.widget.dialog.PayLiveDialog;
import com.welnotix.android.widget.dialog.PrivilegeDialog;
import com.welnotix.android.widget.dialog.VerifyMobileDialog;
import com.welnotix.android.widget.live.CommandBoxView;
import com.welnotix.android.widget.live.bottom.OperControlBottomVew;
import com.welnotix.android.widget.live.gift.GiftListDialog;
import com.welnotix.android.widget.live.title.LiveTitleView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.zallevan.android.R;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 手机直播间
 */
@Instrumented
public class MobileLiveNewActivity extends BaseActivity implements CallMonitor.OnCallStateChangeListener, OnDataChangeObserver, View.OnClickListener, LiveRoomVerticalScrollableViewGroup.OnRoomChangedListener, KeyboardHeightObserver {

    /**
     * Root container of the layout; onCreate pads its top by the system status bar height so
     * content starts below the status bar.
     */
    @BindView(R.id.video_layout)
    RelativeLayout mRootView;
    @BindView(R.id.id_title_view)
    LiveTitleView mLiveTitleView;

    /**
     * Also receives volume progress updates from the hardware volume keys; those handlers
     * null-check it first.
     */
    @BindView(R.id.id_oper_bottom_view)
    OperControlBottomVew mOperControlBottomVew;//底部操作区域

    /**
     * Reloaded through getCommandBox, which passes the navigation bar height so the box sits above
     * it.
     */
    @BindView(R.id.r_lucybox)
    CommandBoxView mCommandBoxView;

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; initShakeGiftSP compares the time since its stored
     * stamp against this value.
     */
    private static final long ONE_DAY_TIME = 24 * 60 * 60 * 1000;
    /**
     * Created lazily by showMobileCloseVideoState and set back to null when removed, so a later
     * show call builds a fresh instance.
     */
    private MobileCloseVideoStateFragment mMobileCloseVideoStateFragment;
    private MessageControlFragment mMessageControlFragment;//消息控制层fragment
    @BindView(R.id.id_message_control_fragment)
    FrameLayout mMessageControlLayout;//消息控制层fragment布局

    /**
     * Gate for adding the closed-state fragment: it is cleared once the fragment is added and set
     * again only by onRoomChanged. Within one room, the fragment is therefore not re-added after a
     * removal.
     */
    private boolean isInitShowVideoStateFragmentFlag = true;
    private PrivilegeDialog mPrivilegeDialog;  //特权弹框
    private FreeGiftDialog mFreeGiftDialog;  //免费礼物弹框
    private OffitialNoticeDialog mOffitialNoticeDialog;//官方通知
    /**
     * Assigned in initLayout; several handlers below use it without a null check, so they rely on
     * initLayout having run.
     */
    private LiveRoomVerticalScrollableViewGroup mVerticalScrollView;
    /**
     * True once the official notice has been shown by showGMDialogIfNeed, or suppressed up front
     * by disallowShowOfficialPlanIfNeed.
     */
    private boolean mHasShowedGMDlg = false;
    /**
     * Filled on first use in initLayout; showMobileCloseVideoState and the rank dialogs ask for
     * the support manager directly.
     */
    private FragmentManager mFragmentManager;
    private GiftEffectitveNewFragment mGiftEffrectFragment;
    @BindView(R.id.id_gift_eff_fragment)
    FrameLayout mGiftFragment;
    private VideoFragment mVideoFragment;
    private ChargeGiftDialog mChargeGiftDialog;//充值有礼弹框

    /**
     * Set from every pay-count reply (true when the count is 0) and cleared by pay success,
     * ISSUE_CLOSE_RECHARGE or a dialog's pay-success listener. The first-charge prompts check it
     * before showing.
     */
    private boolean mIsFirstChargeUser = false;
    private AudioManager mAudioMgr;
    /**
     * stepVolume is maxVolume / 15 in integer math: a maximum of 15 gives a step of 1 and 30 gives
     * 2. Any maximum below 15 gives 0, so the volume keys then leave the level unchanged.
     */
    private int stepVolume, maxVolume;
    private ThemeManager mThemeManager;
    /**
     * Carries delayed tasks: the scroll recentre, the watch-time ticker, the first-charge prompts
     * and the charge dialog after a gift. onDestroy empties it and sets it to null.
     */
    private Handler mHandler = new Handler();
    /**
     * Used only for the delayed back-to-previous-room notice in onNewIntent; onDestroy clears it
     * separately from mHandler.
     */
    private Handler mKeyboardHandler = new Handler();
    private PayLiveDialog mPayLiveDialog;
    /**
     * Recentres the scroll group on index 1 and turns swiping back on. It is posted 400 ms after
     * initLayout and 300 ms after each room change.
     */
    private Runnable mVerticalScrollViewRunnable = new Runnable() {
        @Override
        public void run() {
            mVerticalScrollView.setCurrentView(1);
            mVerticalScrollView.setPauseScroll(false);
        }
    };
    private long refreshTimeDuration = 5 * 60 * 1000;
    /**
     * Watch-time ticker: each run records watch time and reposts itself every 3000 ms while
     * remaining time is above zero. Once none remains it stops rescheduling, and onDestroy also
     * drops any pending run.
     */
    private Runnable userTask = new Runnable() {
        @Override
        public void run() {
            UserTaskManager.getInstance().updateWatchTime();
            if (UserTaskManager.getInstance().getRemainingWatchTime() > 0) {
                LogUtils.debug("UserTaskManager", "继续计时观看时长...");
                mHandler.postDelayed(this, 3000);
            }
        }
    };

    public void closeActivity() {
        finish();
    }

    /**
     * Trace hook first, then super.finish(). The theme observers are then removed here as well as
     * in onDestroy, so they are detached as soon as finishing starts.
     */
    @Override
    public void finish() {
        ActivityInfo.finishActivity(getClass().getName());
        super.finish();
        if (mThemeManager != null) {
            mThemeManager.removeObserver((OnThemeChangeObserver) findViewById(R.id.id_oper_bottom_view));
            mThemeManager.removeObserver((OnThemeChangeObserver) findViewById(R.id.mobile_bg));
            mThemeManager.removeObserver((OnThemeChangeObserver) findViewById(R.id.id_title_view));
            mThemeManager.removeObserver(mMessageControlFragment);
        }
        releaseFragment();
        // The gift list dialog is released and dropped here, so a later popGiftDialog would build
        // a new one.
        if (mGiftListDialog != null) {
            mGiftListDialog.release();
            mGiftListDialog = null;
        }
        // If at most one activity is tracked and none of them is MainActivity, the main screen is
        // started so that closing the room does not leave the app without a screen.
        if (ActivityManager.getInstance().getActivities().size() <= 1 && !ActivityManager.getInstance().containsActivity(MainActivity.class)) {
            MainActivity.startMainActivity(this);
        }
    }

    private void getCommandBox() {
        // Passes the navigation bar height so the box is laid out above it.
        mCommandBoxView.loadCommandBox(this, getBottomMargin());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Back is handled in order: close the soft keyboard, confirm leaving the mic, then stop
     * playback and leave.
     */
    @Override
    public void onBackPressed() {
        //先关闭输入法,再判断退出
        if (InputMethodUtils.isSoftInputShown()) {
            // The keyboard owner reacts to this notice; the activity stays open and back is
            // consumed.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ONKEY_BACK);
            return;
        }
        // While the user is on the mic, a non-cancellable-by-outside-touch dialog asks for
        // confirmation instead of leaving at once.
        if (LiveCommonData.isSelfOnMic()) {
            StandardDialog msgDialog = new StandardDialog(this);
            msgDialog.setCanceledOnTouchOutside(false);
            msgDialog.setContentText(getString(R.string.mic_exit_tip));
            msgDialog.setPositiveButtonText(getString(R.string.continue_mic));
            msgDialog.setCancelButtonText(getString(R.string.exit_tip));
            msgDialog.setNegativeButtonClickListener(new View.OnClickListener() {
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        MethodInfo.onClickEventEnter(v, MobileLiveNewActivity.class);
                    // The exit button calls finish directly, so the stream stop and watch-time
                    // update further down are not part of this path.
                    finish();
        MethodInfo.onClickEventEnd();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
            });
            msgDialog.show();
            return;
        }

        // Stops whichever player pipeline onCreate chose through UserUtils.useIjkPlayer.
        if (UserUtils.useIjkPlayer) {
            IJKPlayerManager.getInstance().stopCurPlayerStream();
        } else {
            stopStream();
        }
        // Marks the room list for a reset; the ISSUE_RESET_SCROLL_DATA branch of onDataChanged
        // clears this flag again after reloading.
        LiveUtils.setNeedResetScroll(true);
        // Records the watch time once more before the activity leaves.
        UserTaskManager.getInstance().updateWatchTime();
        super.onBackPressed();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        MethodInfo.onClickEventEnter(v, this);
        MethodInfo.onClickEventEnd();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The player choice, the engine set-up and the ThemeManager come before super.onCreate.
        // initLayout registers observers on mThemeManager, so it must exist before that call.
        ActivityInfo.startTraceActivity(getClass().getName());

        // Stored in a static field, so other code reads the same player choice for the life of
        // this room.
        UserUtils.useIjkPlayer = PropertiesUtils.isPlayVideoMemeIjk();
        UserTaskManager.getInstance().setUserTaskRunning(true);
        if (!UserUtils.useIjkPlayer) {
            // Only the non-IJK path uses ZegoApiManager; it is initialised here and loopback is
            // turned off before any room work starts.
            ZegoApiManager.getInstance().ensureInitialized();
            ZegoApiManager.getInstance().getLiveRoom().enableLoopback(false);
        }
        mThemeManager = new ThemeManager();
        super.onCreate(savedInstanceState);
        // Runs before the layout so the daily shake-gift counters are already reset when views
        // read them.
        initShakeGiftSP();
        setContentView(R.layout.layout_live_mobile_new);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        // Bind must follow setContentView; all @BindView fields are null until this line.
        ButterKnife.bind(this);
        // Observers are registered before initLiveCommonData issues its first command, so a
        // notification raised during setup can reach onDataChanged.
        registerDataObserver();
        initLiveCommonData();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The provider is started after the root view is posted and again on every focus change;
        // onResume attaches this activity as its observer and onDestroy closes it.
        mKeyboardHeightProvider = new KeyboardHeightProvider(this);
        // Looks up the status bar height by resource name in the platform's own package.
        int statusBarH = getResources().getDimensionPixelSize(getResources().getIdentifier("status_bar_height", "dimen", "android"));
        mRootView.setPadding(0, statusBarH, 0, 0);
        mAudioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
        maxVolume = mAudioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        stepVolume = maxVolume / 15;
        initLayout();
        // Despite its name, this refreshes user flags and asks for kick and mute state for the
        // current star (see requestPermission).
        requestPermission();
        prepareHotLiveRoom();
        SensorsUtils.getCurrentInstance().reportStartWatching();
        // Starts the pay-count chain that can end in the first-charge dialog about 15 seconds
        // later.
        checkShowFirstChargeDlg();
        startUserTaskIfNeed();
        disallowShowOfficialPlanIfNeed();
        // Both the start time and the reset time of the watch recorder are set to the same current
        // timestamp.
        LiveWatchTimeRecoder.setStartTime(System.currentTimeMillis());
        LiveWatchTimeRecoder.resetTime(System.currentTimeMillis());
        ImHelper.Companion.enterRoom();
        // Starting the keyboard provider from a posted task waits until the root view has been
        // attached to the window.
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                mKeyboardHeightProvider.start();
            }
        });
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    private void initLiveCommonData() {
        // State is reset first, then refilled from the intent, so nothing from a previous room
        // survives; the flags after it override what the intent set.
        LiveCommonData.resetState();
        LiveCommonData.initFromIntent(getIntent());
        LiveCommonData.setRoomReady(false);
        LiveCommonData.setNewUser(getIntent().getBooleanExtra("new_user", false));
        // Adds the current star to the recently viewed list.
        CommandCenter.getInstance().execute(new Command(CommandID.ADD_RECENTLY_VIEW_STAR));
        // Follow and guard state are marked unloaded so later code waits for fresh replies for
        // this room.
        LiveCommonData.setFollowStateLoaded(false);
        LiveCommonData.setGuardStateLoaded(false);
    }

    private void initLayout() {
        // New fragment instances are made on every call and replace whatever sits in the three
        // containers.
        mGiftEffrectFragment = new GiftEffectitveNewFragment();
        mVideoFragment = new VideoFragment();
        mMessageControlFragment = new MessageControlFragment();
        if (mFragmentManager == null) {
            mFragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(R.id.id_gift_eff_fragment, mGiftEffrectFragment);
        transaction.replace(R.id.id_video_fragment, mVideoFragment);
        transaction.replace(R.id.id_message_control_fragment, mMessageControlFragment);
        // commitAllowingStateLoss runs asynchronously and tolerates a saved state, so the
        // fragments are not attached yet when this method returns.
        transaction.commitAllowingStateLoss();
        //添加主题切换观察者
        mThemeManager.addObserver((OnThemeChangeObserver) findViewById(R.id.id_oper_bottom_view));
        mThemeManager.addObserver((OnThemeChangeObserver) findViewById(R.id.mobile_bg));
        mThemeManager.addObserver((OnThemeChangeObserver) findViewById(R.id.id_title_view));
        mThemeManager.addObserver(mMessageControlFragment);

        mVerticalScrollView = (LiveRoomVerticalScrollableViewGroup) findViewById(R.id.vertical_scroll_view);
        mVerticalScrollView.setOnRoomChangedListener(this);
        // Starts from the cached hot list and current room id; prepareHotLiveRoom later replaces
        // the list once a fresh one loads.
        mVerticalScrollView.setRooms(LiveUtils.getHotRoomList(), LiveUtils.getCurrentRoomId());
        // The 400 ms delay gives the new list time to lay out before the group recentres on the
        // middle view.
        mHandler.postDelayed(mVerticalScrollViewRunnable, 400);
        refreshHotRoomList();
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        // Being asked to close or being kicked from the room both finish the activity and log an
        // exit event.
        if (IssueKey.NOTIFY_LIVE_ACTIVITY_FINISH.equals(key) || IssueKey.NOTIFY_KICK_ME_OUT_OF_ROOM.equals(key)) {
            finish();
            MobclickAgent.onEvent(this, "手机直播间", "退出直播间");
        } else if (IssueKey.ISSUE_OPEN_GAME_WINDOW.equals(key)) {
            // Opens a game window above the scroll group; the transparent-web key below uses the
            // same call with true.
            GameUtils.showGame(this, mVerticalScrollView, value, false, getBottomMargin());
        } else if (IssueKey.ISSUE_OPEN_HIBRID_WINDOW.equals(key)) {
            // The hybrid window is suppressed while the static isSendMsgShow flag is set.
            if (isSendMsgShow) {
                return;
            }
            GameUtils.showH5ActivityWindow(this, mVerticalScrollView, value, getBottomMargin());
        } else if (IssueKey.ISSUE_OPEN_GAME_TRANSPARENT_WEB.equals(key)) {
            GameUtils.showGame(this, mVerticalScrollView, value, true, getBottomMargin());
        } else if (IssueKey.SELECT_SEND_GIFT.equals(key)) {
            showGiftDialog(value);
        } else if (IssueKey.ISSUE_GAME_GUIDE_GIFT_IMG.equals(key)) {
            // Same gift dialog as SELECT_SEND_GIFT, plus the game guide image when the dialog
            // exists.
            showGiftDialog(value);
            if (mGiftListDialog != null) {
                mGiftListDialog.showGameGuideImg(true);
            }
        } else if (IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW.equals(key)) {
            // A null value is ignored; true shows the closed-state fragment and false removes it.
            // Either way the scroll group is recentred and isChangeScroll is cleared.
            if (value == null) {
                return;
            }
            showMobileCloseVideoState((Boolean) value);
            if (mVerticalScrollView != null) {
                mVerticalScrollView.showCenterView();
                LogUtils.error("changeScroll", "showContentView:roomId=" + LiveCommonData.getStarId());
                isChangeScroll = false;
            }
        } else if (IssueKey.STOP_LIVE_SCROLL_ACTION.equals(key)) {
            if (mVerticalScrollView != null) {
                mVerticalScrollView.setEnableManualScroll(false);
            }
        } else if (IssueKey.ISSUE_SHOW_PRIVILEGE.equals(key)) {
            // Created once and reused; shown only when not already visible, so repeated events do
            // not stack dialogs.
            if (mPrivilegeDialog == null) {
                mPrivilegeDialog = new PrivilegeDialog(this);

            }
            if (!mPrivilegeDialog.isShowing()) {
                mPrivilegeDialog.show();
            }
        } else if (IssueKey.ISSUE_SHOW_OFFITIAL_PRENOTICE.equals(key)) {
            if (mOffitialNoticeDialog == null) {
                mOffitialNoticeDialog = new OffitialNoticeDialog(this);
            }
            // This key toggles the notice: it shows the dialog if hidden and dismisses it if it is
            // already showing.
            if (!mOffitialNoticeDialog.isShowing()) {
                mOffitialNoticeDialog.show();
            } else {
                mOffitialNoticeDialog.dismiss();
            }
        } else if (IssueKey.ISSUE_RESET_SCROLL_DATA.equals(key)) {
            // Reloads the room list around the current room and clears the reset flag that
            // onBackPressed sets.
            mVerticalScrollView.updateRooms(LiveUtils.getHotRoomList(), LiveUtils.getCurrentRoomId());
            LiveUtils.setNeedResetScroll(false);
        } else if (IssueKey.ISSUE_NOTIFY_SETTING_MSG_MARGIN.equals(key)) {
            // The same bottom margin goes to both layouts; setMessageLayout adds 48 dp on top of
            // it for the message panel.
            setMessageLayout((Integer) value);
            setGiftFragmentLayout((Integer) value);
        } else if (IssueKey.ISSUE_MOBILE_SHOW_RECOMMEND_STAR.equals(key)) {
            if (value instanceof RecommendStatusResult) {
                RecommendStatusResult rsResult = ((RecommendStatusResult) value);
                // With no unused counts of either kind the dialog is built without the result.
                // Example: high 0 and unused 0 gives the plain dialog; high 0 and unused 2 passes
                // the result.
                if (rsResult.getHighUnusedCount() <= 0 && rsResult.getUnusedCount() <= 0) {
                    new MobileRecommendDialog(this).show();
                } else {
                    new MobileRecommendDialog(this, (RecommendStatusResult) value).show();
                }
            }
        } else if (IssueKey.ISSUE_THEME_CHANGE.equals(key)) {
            // Theme events are ignored while the full-screen theme is active, which
            // handleVideoSizeByType applies to mobile rooms.
            if (ThemeColor.getInstance().getCurrentTheme() != ThemeEnum.FullScreen) {
                updateTheme((ThemeEnum) value);
            }
        } else if (IssueKey.ISSUE_LIVE_ROOM_ENABLE_SCROLL.equals(key)) {
            if (mVerticalScrollView != null) {
                mVerticalScrollView.setEnableManualScroll(true);
            }
        } else if (IssueKey.ISSUE_LIVE_ROOM_STOP_SCROLL.equals(key)) {
            if (mVerticalScrollView != null) {
                mVerticalScrollView.setEnableManualScroll(false);
            }
        } else if (IssueKey.ISSUE_SHOW_FREE_GIFT_DLG.equals(key)) {
            // The value is unboxed to an int cooldown, so this key must carry a non-null Integer.
            int cd = (Integer) value;
            if (mFreeGiftDialog == null) {
                mFreeGiftDialog = new FreeGiftDialog(this);
            }
            if (!mFreeGiftDialog.isShowing()) {
                mFreeGiftDialog.setCurCD(cd);
                mFreeGiftDialog.show();
            }
        } else if (IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(key)) {
            handleVideoSizeByType();
        } else if (IssueKey.ISSUE_SHOW_LIVE_PAY_DLG.equals(key)) {
            // Returns early while a pay dialog is already visible; otherwise a new dialog replaces
            // the old reference on every event.
            if (mPayLiveDialog != null && mPayLiveDialog.isShowing()) {
                return;
            }

            PayMoneyBean payMoneyBean = (PayMoneyBean) value;
            // The amount is turned into text and parsed back to an int; for example, a pay money
            // of 30 becomes "30" and then 30.
            int money = UserUtils.toInt(payMoneyBean.getPayMoney() + "");
            mPayLiveDialog = new PayLiveDialog(this);
            if (!mPayLiveDialog.isShowing()) {
                mPayLiveDialog.setNeedMoney(money);
                mPayLiveDialog.setExtentions(payMoneyBean.getExtentions());
                mPayLiveDialog.show();
            }
        } else if (IssueKey.SEND_GIFT_COMPLETED.equals(key)) {
            // Asks for a fresh pay count tagged sendgiftAfterFirstCharge; the reply comes back
            // through ISSUE_GET_USER_PAYCOUNT_SUCCESS.
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_PAYCOUNT, sendgiftAfterFirstCharge));

            // The flag and dialog slot 9 are checked now and again after 3000 ms because either
            // can change during the wait.
            if (mIsFirstChargeUser && LiveRoomDialogUtils.canShowDialog(9)) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mIsFirstChargeUser && LiveRoomDialogUtils.canShowDialog(9)) {
                            // A new type-1 dialog replaces any earlier mChargeGiftDialog; once it
                            // shows, slot 9 is marked pending and the gift-time charge alert is
                            // recorded.
                            mChargeGiftDialog = new ChargeGiftDialog(MobileLiveNewActivity.this, 1/* 首冲使用1*/);
                            mChargeGiftDialog.setFromH5(false);
                            mChargeGiftDialog.setPaySuccessListener(new CommonPayDialog.PaySuccessListener() {
                                @Override
                                public void onSuccess() {
                                    mIsFirstChargeUser = false;
                                }
                            });
                            if (!mChargeGiftDialog.isShowing() && !isFinishing()) {
                                mChargeGiftDialog.show();
                                LiveRoomDialogUtils.setPendingState(9, true);
                                LiveRoomDialogUtils.markSendGiftChargeAlertShown();
                                SensorsUtils.getCurrentInstance().reportFloatLayerEvent("Atc055", "充值弹窗：用户首次送礼");
                            }
                        }
                    }
                }, 3000);
            }
        } else if (IssueKey.ISSUE_CLOSE_RECHARGE.equals(key)) {
            mIsFirstChargeUser = false;
        } else if (IssueKey.ISSUE_SHOW_CHARGE_GIFT_DIALOG.equals(key)) {
            // "first" maps to type 1 and anything else to type 2. isDly is false, so nothing is
            // recorded, and the dialog is marked as opened from H5.
            showChargeGiftDlg("first".equals((String) value) ? 1 : 2, false, true);
        } else if (IssueKey.ISSUE_SHOW_COMMON_PAY_PANEL.equals(key)) {
            showCommonPayDialog((String) value);
        } else if (IssueKey.ISSUE_OPEN_BIND_PHONE_DLG.equals(key)) {
            showBindPhoneDialog();
        } else if (IssueKey.ISSUE_GET_USER_PAYCOUNT_SUCCESS.equals(key)) {
            // Every reply first sets mIsFirstChargeUser from the count, whatever its action. The
            // action then picks the follow-up, and an empty action stops there.
            PayCountResult result = (PayCountResult) value;
            String action = result.getAction();
            mIsFirstChargeUser = result.getCount() == 0;
            if (StringUtils.isEmpty(action)) {
                return;
            }
            // Initial check: a first-time payer with slot 4 free gets a second pay-count request
            // 15000 ms later, tagged with the delayed action.
            if (action.equals(checkShowFirstChargeDlg)) {
                if (mIsFirstChargeUser && LiveRoomDialogUtils.canShowDialog(4)) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_PAYCOUNT, checkShowFirstChargeDlg_dely));
                        }
                    }, 15000);
                }
            } else if (action.equals(checkShowFirstChargeDlg_dely)) {
                // Delayed check: if the user still has no payments and slot 4 is still allowed,
                // the type-1 dialog opens and its showing is recorded.
                if (mIsFirstChargeUser && LiveRoomDialogUtils.canShowDialog(4)) {
                    showChargeGiftDlg(1, true, false);
                }
            } else if (action.equals(sendgiftAfterFirstCharge)) {
                if (result == null) {
                    return;
                }
                // After a gift, a count of exactly 1 (one payment so far) opens the type-2 dialog
                // if slot 5 is allowed.
                if (result.getCount() == 1) {
                    if (LiveRoomDialogUtils.canShowDialog(5)) {
                        showChargeGiftDlg(2, true, false);
                    }
                }
            }
        } else if (IssueKey.ISSUE_PAY_SUCCESS_NOTIFY.equals(key)) {
            mIsFirstChargeUser = false;
        } else if (IssueKey.ISSUE_UPDATE_COMMAND_BOX.equals(key)) {
            getCommandBox();
        } else if (IssueKey.ISSUE_MASTER_RECOMMEND.equals(key)) {
            // Only a non-null recommendation is passed on; handleMasterRecommend checks for null
            // as well.
            if (value != null) {
                handleMasterRecommend((Message.MasterRecommend) value);
            }
        } else if (IssueKey.ISSUE_SHOW_LIVE_RANK_DIALOG.equals(key)) {
            // Rank dialogs are skipped while finishing; each event creates a new dialog fragment
            // under a fixed tag.
            if (isFinishing()) {
                return;
            }
            LiveRankDialog dialog = new LiveRankDialog();
            dialog.show(getSupportFragmentManager(), "LiveRankDialog");
        } else if (IssueKey.ISSUE_SHOW_LOVEGROUP_RANK_DIALOG.equals(key)) {
            if (isFinishing()) {
                return;
            }
            LoveGroupRankDialog dialog = new LoveGroupRankDialog();
            dialog.show(getSupportFragmentManager(), "LoveGroupRankDialog");
        } else if (IssueKey.ISSUE_SHOW_HISTORY_RANK_DIALOG.equals(key)) {
            if (isFinishing()) {
                return;
            }
            HistoryRankDialog dialog = new HistoryRankDialog();
            // The history rank type is optional; without it the dialog keeps its own default.
            if (value != null) {
                dialog.setType((ExpenseType) value);
            }
            dialog.show(getSupportFragmentManager(), "HistoryRankDialog");
        }
    }

    private void startUserTaskIfNeed() {
        // Stamps the task start with the current time; the ticker starts 1000 ms later, and only
        // when some watch time remains.
        UserTaskManager.getInstance().setTaskValue(System.currentTimeMillis());
        if (UserTaskManager.getInstance().getRemainingWatchTime() > 0) {
            LogUtils.debug("UserTaskManager", "直播间开始统计观看时长...");
            mHandler.postDelayed(userTask, 1000);
        }
    }

    private void handleMasterRecommend(Message.MasterRecommend masterRecommend) {
        if (masterRecommend != null) {
            MentorReceiveDialog.Companion.Master master = new MentorReceiveDialog.Companion.Master();
            master.setData(masterRecommend);

            // The dialog attaches to whatever activity ActivityManager reports as current, which
            // may differ from this one; nothing shows if there is none.
            Activity activity = ActivityManager.getInstance().getCurrentActivity();
            if (activity != null) {
                new MentorReceiveDialog(activity, master).show();
            }
        }
    }

    private void disallowShowOfficialPlanIfNeed() {
        // 不弹官方通知了
        if (LiveCommonData.hasPendingRedPacket() || LiveCommonData.isFromPush()
                || LiveCommonData.isFromNotify() || LiveCommonData.isFromScheme()) {
            mHasShowedGMDlg = true;
        }
    }

    private void showGiftDialog(Object object) {
        // The first-charge prompt may open along with the gift list when the user has never paid
        // and slot 4 is allowed.
        if (mIsFirstChargeUser && LiveRoomDialogUtils.canShowDialog(4)) {
            showChargeGiftDlg(1/*使用首充*/, true, false);
        }
        popGiftDialog(object);
    }

    private void popGiftDialog(Object object) {
        // Created once and reused until finish releases it.
        if (mGiftListDialog == null) {
            mGiftListDialog = new GiftListDialog(this);
        }

        // The argument's type picks the preselection: a To sets the recipient, an Integer selects
        // a gift, and a BagGift selects its category and id. Any other value just opens the
        // dialog.
        if (object instanceof To) {
            To to = (To) object;
            mGiftListDialog.setSelectedMessageFrom(to);
        } else if (object instanceof Integer) {
            int i = (Integer) object;
            mGiftListDialog.setSelectGift(i);
        } else if (object instanceof BagGift) {
            BagGift bagGift = (BagGift) object;
            // The bag gift id is narrowed to int before it is passed on.
            mGiftListDialog.setSelectGift(bagGift.getGift().getCategoryId(), (int) bagGift.getId());
        }

        if (!mGiftListDialog.isShowing()) {
            mGiftListDialog.show();
        }
    }

    private void showMobileCloseVideoState(boolean show) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (show) {
            // Adding happens at most once per room: the flag is cleared here and only
            // onRoomChanged sets it again.
            if (!isInitShowVideoStateFragmentFlag) {
                return;
            }
            if (mMobileCloseVideoStateFragment == null) {
                mMobileCloseVideoStateFragment = new MobileCloseVideoStateFragment();
                // The container is made visible before the fragment goes in, and the title
                // switches to the full-screen theme.
                findViewById(R.id.mobile_close_state_content).setVisibility(View.VISIBLE);
                fragmentManager.beginTransaction()
                        .replace(R.id.mobile_close_state_content, mMobileCloseVideoStateFragment)
                        .commitAllowingStateLoss();
                isInitShowVideoStateFragmentFlag = false;
                mMobileCloseVideoStateFragment.trackViewScreen();
                mLiveTitleView.onThemeChange(ThemeEnum.FullScreen);
            }
        } else if (mMobileCloseVideoStateFragment != null) {
            // Removal hides the container, drops the reference and lets the user swipe to other
            // rooms again.
            findViewById(R.id.mobile_close_state_content).setVisibility(View.GONE);
            fragmentManager.beginTransaction().remove(mMobileCloseVideoStateFragment).commitAllowingStateLoss();
            mMobileCloseVideoStateFragment = null;
            mVerticalScrollView.setEnableManualScroll(true);
        }
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> methodMap) throws NoSuchMethodException {
        // Maps command IDs to methods of this class by name, so renaming onMobileBind,
        // onLoginFinish or onUpdateUserInfoFinish breaks this mapping.
        CommandMapBuilder.create(this, methodMap)
                .add(CommandID.MOBILE_BIND_SUCCESS, "onMobileBind")
                .add(CommandID.LOGIN_FINISHED, "onLoginFinish")
                .add(CommandID.REQUEST_USER_INFO_SUCCESS, "onUpdateUserInfoFinish");
    }

    public void onLoginFinish(CommonResult result) {
        // Runs only for a successful result with a logged-in user: room state, buttons and the
        // first-charge check are refreshed, and sent command-box records are cleared.
        if (result.getResultCode() == ResultCode.SUCCESS && UserUtils.isLoggedIn()) {
            requestPermission();
            mOperControlBottomVew.refreshGameBtnVisibility();
            mOperControlBottomVew.refreshFreeGiftStatus();
            checkShowFirstChargeDlg();
            mCommandBoxView.clearSentRecords();
        }
    }

    public void onMobileBind() {
        GameUtils.notifyWindowVisibility(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, including onRoomChanged's builder, see this new
        // intent.
        setIntent(intent);
        // A close flag finishes the room. A different room id switches rooms in place; the same id
        // only reports a new watch start.
        if (intent.getBooleanExtra("close_from_notify", false)) {
            finish();
        } else if (intent.getLongExtra("room_id", 0) != LiveCommonData.getStarId()) {
            LiveCommonData.initWithIntent(intent);
            LiveRoomDialogUtils.reset();
            requestPermission();

            // A room record with both id and star id set to room_id drives the same scroll-change
            // notice that a swipe would send.
            RoomListResult.Data roomData = new RoomListResult.Data();
            roomData.setId(intent.getLongExtra("room_id", 0));
            roomData.setStarId(intent.getLongExtra("room_id", 0));
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, roomData);
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_CLOSE_HYBRID_COM_WINDOWS);
            prepareHotLiveRoom();
            // 500 ms later, a previous room id above 0 is sent to show the back button; otherwise
            // 0L is sent.
            final long preRoomId = intent.getLongExtra("pre_room_id", 0);
            mKeyboardHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (preRoomId > 0) {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_BACK_PREV_LIVE_ROOM_BTN, preRoomId);
                    } else {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_BACK_PREV_LIVE_ROOM_BTN, 0L);
                    }
                }
            }, 500);
        }
        SensorsUtils.getCurrentInstance().reportStartWatching();
    }

    @Override
    protected void onPause() {
        ActivityInfo.pauseActivity(getClass().getName());
        super.onPause();
        ActivityInfo.endPauseActivity(getClass().getName());
    }

    @Override
    public void onPhoneStateChanged(int type) {
        // Forwards the call state type unchanged to whoever listens for incoming calls.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_INCOMING_RING, type);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Codes 1000, 1001 and 1003 share one denial toast. 1000 refreshes network info on grant,
        // 1001 only reports denial, and 1003 announces that mic permission succeeded.
        switch (requestCode) {
            case 1000:
                if (PermissionUtils.isAllGranted(grantResults)) {
                    EnvironmentUtils.Network.refresh();
                } else {
                    PromptUtils.showToast("请到设置中将相关权限设为允许");
                }
                break;
            case 1001:
                if (!PermissionUtils.isAllGranted(grantResults)) {
                    PromptUtils.showToast("请到设置中将相关权限设为允许");
                }
                break;
            case 1003:
                if (PermissionUtils.isAllGranted(grantResults)) {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_AUDIO_MIC_PERMISSION_SUCCESS);
                } else {
                    PromptUtils.showToast("请到设置中将相关权限设为允许");
                }
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        ActivityInfo.resumeActivity(getClass().getName());
        super.onResume();
        // Set again on every resume so keyboard height changes reach this activity.
        mKeyboardHeightProvider.setKeyboardHeightObserver(this);
        // Opens a pending red packet dialog after resume.
        showRedPacketStarIfNeed();
        ActivityInfo.endResumeTrace(getClass().getName());
    }

    @Override
    public void onRoomChanged(RoomListResult.Data data) {
        // The current intent's extras are rewritten with the new room's data, and LiveCommonData
        // is then rebuilt from that same intent.
        LiveIntentBuilder liveIntentBuilder = new LiveIntentBuilder(getIntent());
        liveIntentBuilder.putLiveInfo(data.getIsLive(), data.getId(), data.getXyStarId(), data.getNickName(),
                data.getL(), data.getPicUrl(), data.getCoverUrl(), data.getRealVisitorCount(),
                data.getLocation() != null ? data.getLocation().getCity() : "", data.getVtype(),
                data.getLiveType(), data.getFollowers());
        liveIntentBuilder.setNearEntry(data.isShowNearEntry());
        LiveCommonData.initWithIntent(getIntent());
        // The message panel stays hidden until handleVideoSizeByType makes it visible once star
        // info for the new room loads.
        mMessageControlLayout.setVisibility(View.GONE);
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, data);
        LiveRoomDialogUtils.reset();
        // Allows the closed-state fragment to be shown once more for the new room.
        setInitShowVideoStateFragmentFlag(true);
        requestPermission();
        // Hides the back-to-previous-room button, since a swipe leaves no room to go back to.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_BACK_PREV_LIVE_ROOM_BTN, 0L);
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GIFT_LIST_DIALOG_NOTIFY);
        prepareHotLiveRoom();
        checkShowFirstChargeDlg();
        // Recentres the scroll group 300 ms after the switch, in the same way initLayout does
        // after 400 ms.
        mHandler.postDelayed(mVerticalScrollViewRunnable, 300);
        mCommandBoxView.setViewVisibility(View.GONE);
        if (mOperControlBottomVew != null) {
            mOperControlBottomVew.stopGiftShake();
        }
        // The watch-start report that follows is labelled as a slide switch.
        SensorsConfig.videoChannelType = SensorsConfig.VideoChannelType.SLIDE_SWITCH_ROOM.getValue();
        SensorsUtils.getCurrentInstance().reportStartWatching();
        LiveWatchTimeRecoder.setStartTime(System.currentTimeMillis());
        ImHelper.Companion.enterRoom();
    }

    public void refreshHotRoomList() {

    }

    @Override
    protected void onStart() {
        ActivityInfo.onStartTrace(getClass().getName());
        super.onStart();
        ActivityInfo.endStartTrace(getClass().getName());
    }

    @Override
    protected void onStop() {
        ActivityInfo.stopActivity();
        super.onStop();
    }

    @Override
    public void onRestart() {
        ActivityInfo.onReStartTrace(getClass().getName());
        super.onRestart();
        ActivityInfo.endReStartTrace(getClass().getName());
    }

    public void onUpdateUserInfoFinish() {
        // Reloads the avatar after user info arrives; this method is called through the command
        // map.
        if (mOperControlBottomVew != null) {
            mOperControlBottomVew.loadUserAvatar();
        }
    }

    private void requestPermission() {
        // Refreshes user info flags, then asks for kick and mute state for the current star;
        // onCreate, login, new intents and room changes all call it.
        RequestUtils.refreshUserInfoFlags(this, false, false, true, false, false, false);
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_KICK, LiveCommonData.getStarId()));
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_SHUT_UP, LiveCommonData.getStarId(), false));
    }

    private void registerDataObserver() {
        // Each key here needs a matching branch in onDataChanged; a single removeObserver(this)
        // call in onDestroy drops them all.
        DataChangeNotification.getInstance().addObserver(IssueKey.NOTIFY_LIVE_ACTIVITY_FINISH, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.NOTIFY_KICK_ME_OUT_OF_ROOM, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_GAME_WINDOW, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_GAME_TRANSPARENT_WEB, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_HIBRID_WINDOW, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.SELECT_SEND_GIFT, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.STOP_LIVE_SCROLL_ACTION, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_PRIVILEGE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_RESET_SCROLL_DATA, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SETTING_MSG_MARGIN, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_THEME_CHANGE, this); // 背景色变化
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIVE_ROOM_STOP_SCROLL, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIVE_ROOM_ENABLE_SCROLL, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_SHOW_RECOMMEND_STAR, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_OFFITIAL_PRENOTICE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_FREE_GIFT_DLG, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_LIVE_PAY_DLG, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.SEND_GIFT_COMPLETED, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_RECHARGE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_COMMON_PAY_PANEL, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_CHARGE_GIFT_DIALOG, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_BIND_PHONE_DLG, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GET_USER_PAYCOUNT_SUCCESS, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PAY_SUCCESS_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_UPDATE_COMMAND_BOX, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GAME_GUIDE_GIFT_IMG, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MASTER_RECOMMEND, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_LIVE_RANK_DIALOG, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_LOVEGROUP_RANK_DIALOG, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_HISTORY_RANK_DIALOG, this);
    }

    @Override
    protected void onDestroy() {
        // The watch task is stopped and every observer is removed first, so no event reaches the
        // activity while it is torn down.
        UserTaskManager.getInstance().setUserTaskRunning(false);
        DataChangeNotification.getInstance().removeObserver(this);
        LiveRoomDialogUtils.reset();
        GameUtils.closeWindow();
        // The static flag is reset so the next room instance starts with hybrid windows allowed.
        isSendMsgShow = false;
        if (mOperControlBottomVew != null) {
            mOperControlBottomVew.stopAnimations();
        }
        removeAllViewMessage();
        super.onDestroy();
        // Closes the keyboard height provider created in onCreate.
        mKeyboardHeightProvider.close();
        if (UserUtils.useIjkPlayer) {
            IjkMediaPlayer.native_profileEnd();
        }
        resetSlideParam();
        // Drops every pending task on both handlers (ticker, recentre, charge prompts, back-button
        // notice) so none runs after destroy.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        mKeyboardHandler.removeCallbacksAndMessages(null);
        mKeyboardHandler = null;
        if (mOffitialNoticeDialog != null) {
            mOffitialNoticeDialog.destroy();
        }
        if (mPrivilegeDialog != null) {
            mPrivilegeDialog.destroy();
        }
        //删除观察者
        if (mThemeManager != null) {
            mThemeManager.removeObserver((OnThemeChangeObserver) findViewById(R.id.id_oper_bottom_view));
            mThemeManager.removeObserver((OnThemeChangeObserver) findViewById(R.id.mobile_bg));
            mThemeManager.removeObserver((OnThemeChangeObserver) findViewById(R.id.id_title_view));
            mThemeManager.removeObserver(mMessageControlFragment);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed and handled here so the bottom view's progress bar follows the
        // level.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                cutMediaVolume(getMediaVolume());
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                addMediaVolume(getMediaVolume());
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void addMediaVolume(int current) {
        if (mOperControlBottomVew == null) {
            return;
        }
        // Raises the level by one step and clamps it to the maximum: with a maximum of 15, a step
        // of 1 and a current level of 15, 16 becomes 15.
        int cur = current + stepVolume;
        cur = cur >= maxVolume ? maxVolume : cur;
        setMediaVolume(cur);
        mOperControlBottomVew.updateVoiceProgress(cur);
    }

    private void cutMediaVolume(int current) {
        if (mOperControlBottomVew == null) {
            return;
        }
        // Lowers the level by one step and clamps it at 0: a current level of 0 with a step of 1
        // gives -1, which becomes 0.
        int cur = current - stepVolume;
        cur = cur < 0 ? 0 : cur;
        setMediaVolume(cur);
        mOperControlBottomVew.updateVoiceProgress(cur);
    }

    private int getMediaVolume() {
        return mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private void setMediaVolume(int current) {
        // FLAG_PLAY_SOUND plays the system feedback tone on each change.
        mAudioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, current, AudioManager.FLAG_PLAY_SOUND);
    }

    public void stopStream() {
        // Stops the non-IJK stream inside the video fragment; onBackPressed calls this when IJK is
        // not in use.
        mVideoFragment.stopStream(false);
    }

    private KeyboardHeightProvider mKeyboardHeightProvider;

    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Restarts the keyboard provider each time focus changes.
        mKeyboardHeightProvider.start();
    }

    /**
     * 根据推流视频是横屏还是竖屏设置
     */
    public void handleVideoSizeByType() {
        // Mobile rooms get a 200 dp panel 48 dp plus the nav bar above the bottom, and swipes are
        // limited to the area above it. Other rooms start the panel at 0.75 × screen width + 48
        // dp, below a 4:3 video.
        int bottomMargin = getBottomMargin();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMessageControlLayout.getLayoutParams();
        int messageTopMagin;
        if (LiveCommonData.getRoomType() == RoomType.MOBILE) {
            layoutParams.setMargins(0, 0, 0, DisplayUtils.dpToPx(48) + bottomMargin);
            layoutParams.height = DisplayUtils.dpToPx(200);
            // Touch limit = scroll height − (200 dp + 48 dp + nav bar), so swipes only start above
            // the message panel.
            mVerticalScrollView.setTouchMaxY(mVerticalScrollView.getHeight() - (DisplayUtils.dpToPx(200) + DisplayUtils.dpToPx(48) + bottomMargin));
            updateTheme(ThemeEnum.FullScreen);
            // Panel top = screen height − 200 dp; this is the value broadcast below.
            messageTopMagin = DisplayUtils.getScreenHeight() - layoutParams.height;
        } else {
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            // Example: 1080 px wide at a density of 3 gives 810 + 144 = 954 px, which is used for
            // both the top margin and the touch limit.
            messageTopMagin = (int) (DisplayUtils.getScreenWidth() * 0.75F) + DisplayUtils.dpToPx(48);
            layoutParams.setMargins(0, messageTopMagin, 0, DisplayUtils.dpToPx(48) + bottomMargin);
            mVerticalScrollView.setTouchMaxY(messageTopMagin);

            // Non-mobile rooms reapply the saved live theme; values other than Black or LightWhite
            // leave the theme unchanged.
            final int currLiveTheme = Preferences.getInt("live_theme_type", 0);
            if (ThemeEnum.Black.getValue() == currLiveTheme) {
                updateTheme(ThemeEnum.Black);
            } else if (ThemeEnum.LightWhite.getValue() == currLiveTheme) {
                updateTheme(ThemeEnum.LightWhite);
            }
        }
        // Listeners get the new panel top before the layout params are applied.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MESSAGE_CONTROL_LAYOUTCHANGE, messageTopMagin);
        mMessageControlLayout.setLayoutParams(layoutParams);
        mMessageControlLayout.setVisibility(View.VISIBLE);
        // Posted so getHeight returns the height after the new layout params have taken effect.
        mMessageControlLayout.post(new Runnable() {
            @Override
            public void run() {
                if (mGiftEffrectFragment != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        mGiftEffrectFragment.handleVideoSizeByType(DisplayUtils.dpToPx(48)
                                + (LiveCommonData.getRoomType() == RoomType.MOBILE ?
                                DisplayUtils.dpToPx(200) : mMessageControlLayout.getHeight()));
                    } else {
                        mGiftEffrectFragment.handleVideoSizeByType(DisplayUtils.dpToPx(48)
                                + (LiveCommonData.getRoomType() == RoomType.MOBILE ?
                                DisplayUtils.dpToPx(200) : mMessageControlLayout.getHeight()));
                    }
                }
            }
        });
        // Recentres the scroll group when the room is not marked as shown.
        if (!LiveCommonData.isShown()) {
            mVerticalScrollView.showCenterView();
        }
        // Reloads the command box with the current bottom margin.
        getCommandBox();
    }

    private void updateTheme(ThemeEnum themeEnum) {
        // Applies the theme to the shared ThemeColor first, then tells the registered views and
        // fragments.
        ThemeColor.getInstance().applyTheme(themeEnum);
        mThemeManager.notifyThemeChanged(themeEnum);
    }

    private void checkShowFirstChargeDlg() {
        // First link of the pay-count chain, tagged so onDataChanged knows to schedule the
        // 15-second recheck.
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_PAYCOUNT, checkShowFirstChargeDlg));
    }

    /**
     * 页面恢复时，如有待处理的红包则打开红包弹框
     */
    private void showRedPacketStarIfNeed() {
        if (LiveCommonData.hasPendingRedPacket()) {
            // The flag is cleared before posting, so a second resume does not open the dialog
            // twice.
            LiveCommonData.setPendingRedPacket(false);
            mVerticalScrollView.post(new Runnable() {
                @Override
                public void run() {
                    if (mMessageControlFragment != null) {
                        mMessageControlFragment.handleOpenRedPacketDialog();
                    }
                }
            });
        }
    }

    public int getBottomMargin() {
        // Returns 0 when the window has no navigation bar; otherwise returns the platform's
        // navigation bar height looked up by resource name.
        return !KeyboardHeightProvider.hasNavigationBar(this, getWindow()) ? 0 :
                getResources().getDimensionPixelSize(getResources().getIdentifier("navigation_bar_height",
                        "dimen", "android"));
    }

    public void setInitShowVideoStateFragmentFlag(boolean initShowVideoStateFragmentFlag) {
        isInitShowVideoStateFragmentFlag = initShowVideoStateFragmentFlag;
    }

    public void showGMDialogIfNeed() {
        // Shows the notice at most once per activity instance, and only when an official notice
        // exists.
        if (LiveCommonData.hasOfficialNotice() && !mHasShowedGMDlg) {
            if (mOffitialNoticeDialog == null) {
                mOffitialNoticeDialog = new OffitialNoticeDialog(this);
            }
            mOffitialNoticeDialog.show();
            mHasShowedGMDlg = true;
        }
    }

    private void setGiftFragmentLayout(int marginBottom) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mGiftFragment
                .getLayoutParams();
        // Keeps the current top margin and replaces only the bottom margin.
        lp.setMargins(0, lp.topMargin, 0, marginBottom);
        mGiftFragment.setLayoutParams(lp);
    }

    private void setMessageLayout(int marginBottom) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mMessageControlLayout
                .getLayoutParams();
        // The message panel sits 48 dp higher than the given margin, while the game layout below
        // uses the margin as is.
        lp.setMargins(0, lp.topMargin, 0, DisplayUtils.dpToPx(48) + marginBottom);
        mMessageControlLayout.setLayoutParams(lp);

        RelativeLayout.LayoutParams lpgame = (RelativeLayout.LayoutParams) mGamePlayLayout
                .getLayoutParams();
        lpgame.setMargins(0, lpgame.topMargin, 0, marginBottom);
        mGamePlayLayout.setLayoutParams(lpgame);
    }

    public void resetSlideParam() {
        // Resets the scroll group's overscroll flags; onDestroy calls this.
        mVerticalScrollView.resetOverscrollFlags();
    }

    /**
     * Clears every callback and message queued on the handlers the scroll group and message panel
     * are attached to, if they still have one.
     */
    private void removeAllViewMessage() {
        if (mVerticalScrollView != null) {
            Handler handler = mVerticalScrollView.getHandler();
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }

        if (mMessageControlLayout != null) {
            Handler handler = mMessageControlLayout.getHandler();
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Action tags sent with REQUEST_USER_PAYCOUNT and compared with PayCountResult.getAction to
     * tell which request a reply answers.
     */
    public static final String checkShowFirstChargeDlg = "checkShowFirstChargeDlg";// 进入直播间是否弹出首冲界面
    public static final String checkShowFirstChargeDlg_dely = "checkShowFirstChargeDlg_dely";// 延迟后再次检查是否弹出首冲界面
    public static final String sendgiftAfterFirstCharge = "sendgiftAfterFirstCharge"; // 送礼后检查是否弹出充值有礼界面
    /**
     * Lazily built by popGiftDialog; finish releases it and sets it back to null.
     */
    private GiftListDialog mGiftListDialog;
    @BindView(R.id.id_game_play_fragment)
    FrameLayout mGamePlayLayout;
    private Runnable mMessageControlLayoutRunnable;

    private VerifyMobileDialog verifyMobileDialog;

    // 绑定手机
    private void showBindPhoneDialog() {
        // Created once with the bind-mobile SMS type; the hint text is set again on every show.
        if (verifyMobileDialog == null) {
            verifyMobileDialog = new VerifyMobileDialog(this);
            verifyMobileDialog.setType(SmsCodeType.BIND_MOBILE);
        }
        verifyMobileDialog.setBindHintText(getResources().getString(R.string.bind_hint_charge_gift));
        verifyMobileDialog.show();
    }

    // 充值有礼
    private void showChargeGiftDlg(int type, final boolean isDly, final boolean isFromH5) {
        // One dialog is reused and only its type changes. Type 1 is the first-charge offer and 2
        // the second.
        if (mChargeGiftDialog == null) {
            mChargeGiftDialog = new ChargeGiftDialog(this, type);
        } else {
            mChargeGiftDialog.setType(type);
        }
        mChargeGiftDialog.setFromH5(isFromH5);
        mChargeGiftDialog.setPaySuccessListener(new CommonPayDialog.PaySuccessListener() {
            @Override
            public void onSuccess() {
                mIsFirstChargeUser = false;
            }
        });
        // Shown only if not already visible and not finishing. Delayed prompts record that they
        // were shown: type 1 as the first-charge dialog, anything else as the second.
        if (!mChargeGiftDialog.isShowing() && !isFinishing()) {
            mChargeGiftDialog.show();
            if (isDly) {
                if (type == 1) {
                    LiveRoomDialogUtils.recordFirstChargeDialogShown();
                } else {
                    LiveRoomDialogUtils.recordSecondChargeDialogShown();
                }
            }
        }
    }

    private CommonPayDialog mCommonPayDialog;

    // 通用充值界面
    private void showCommonPayDialog(String json) {
        try {
            // JSON "type" first maps to 1 and second to 2; any other value returns. "tab" indexes
            // the gift entries of the matching config, and a missing tab gives 0.
            int commonPayType = 0;
            JSONObject object = new JSONObject(json);
            if (object.optString("type").equals("first")) {
                commonPayType = 1;
            } else if (object.optString("type").equals("second")) {
                commonPayType = 2;
            }
            if (commonPayType == 0) {
                return;
            }
            int tabPos = object.optInt("tab");
            if (mCommonPayDialog == null) {
                mCommonPayDialog = new CommonPayDialog(this);
            }
            String chargeGiftData;
            if (commonPayType == 1) {
                chargeGiftData = PropertiesUtils.getFirstChargeGiftConfig();
            } else {
                chargeGiftData = PropertiesUtils.getSecondChargeGiftConfig();
            }
            if (TextUtils.isEmpty(chargeGiftData)) {
                return;
            }
            // Example: {"type":"second","tab":1} reads the second-charge config and uses the key
            // of its entry 1 as the amount.
            ChargeGiftlResult chargeGiftlResult = JSONUtils.fromJson(chargeGiftData, ChargeGiftlResult.class);
            // A malformed amount, a bad tab index or bad JSON throws; the catch below prints it
            // and no dialog opens.
            final BigDecimal money = new BigDecimal(chargeGiftlResult.getGiftInfo().get(tabPos).getKey());
            mCommonPayDialog.setMoney(money);
            mCommonPayDialog.setPaySuccessListener(new CommonPayDialog.PaySuccessListener() {
                @Override
                public void onSuccess() {
                    // On payment the user is no longer a first-time payer, the dialog closes and,
                    // unless finishing, game window focus is restored.
                    mIsFirstChargeUser = false;
                    mCommonPayDialog.dismiss();
                    if (!isFinishing()) {
                        GameUtils.notifyWindowFocus(true);
                    }
                }
            });
            mCommonPayDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Static, so it is shared by every instance; it blocks the hybrid window, and onDestroy resets
     * it.
     */
    public static boolean isSendMsgShow = false;

    private void prepareHotLiveRoom() {
        LiveUtils.refreshHotRoomList(new LiveUtils.OnGetHotRoomListener() {
            @Override
            public void onHotRoomsLoaded(@Nullable List<? extends RoomListResult.Data> data) {
                // Before the scroll group is ready the list is set and centred; once it is ready,
                // only the room list is updated.
                if (mVerticalScrollView.isReady()) {
                    mVerticalScrollView.updateRooms((List<RoomListResult.Data>) data, LiveCommonData.getStarId());
                } else {
                    mVerticalScrollView.setRooms((List<RoomListResult.Data>) data, LiveCommonData.getStarId());
                    mVerticalScrollView.showCenterView();
                }
            }
        });
    }

    private void initShakeGiftSP() {
        long aDayTime = Preferences.getLong("a_day_time", 0L);
        // The stamp starts at 0, so the first run resets. After more than one day, the stamp is
        // set to now, the gift-click flag is cleared and the shake count is set back to 0.
        if (System.currentTimeMillis() - aDayTime > ONE_DAY_TIME) {
            Preferences.getEditor().putLong("a_day_time", System.currentTimeMillis()).commit();
            Preferences.getEditor().putBoolean("is_click_gift", false).commit();
            Preferences.getEditor().putInt("show_shake_number", 0).commit();
        }
    }

    /**
     * Cleared when the closed-state view event recentres the scroll group.
     */
    boolean isChangeScroll = false;

}
