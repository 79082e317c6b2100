/*
 * Runs the audio-only chat room screen. onCreate puts the shared audio engine into mode 1, marks
 * the room as audio-only in LiveCommonData, inflates the layout and attaches a gift-effect
 * fragment and a message fragment. Most behaviour arrives through DataChangeNotification:
 * registerDataObserver subscribes this activity to a set of IssueKeys, and onDataChanged sends
 * each one to a dialog, a game or H5 window, a scroll toggle or finish. Switching rooms by
 * scrolling (onRoomChanged) or by a new intent (onNewIntent) reloads room state, resets dialog
 * limits and asks again for kick and shut-up state. First-charge prompts are a chain of pay-count
 * requests tagged with action strings, driven by mHandler, and volume keys step the music stream.
 */
package com.welnotix.android.activity.mobile.show;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.welnotix.android.cloudapi.config.SmsCodeType;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.cloudapi.result.ChargeGiftlResult;
import com.welnotix.android.cloudapi.result.PayCountResult;
import com.welnotix.android.cloudapi.result.PayMoneyBean;
import com.welnotix.android.cloudapi.result.RecommendStatusResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.fragment.live.GiftEffectitveNewFragment;
import com.welnotix.android.fragment.live.MessageControlFragment;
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
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.PermissionUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.PropertiesUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.theme_manager.OnThemeChangeObserver;
import com.welnotix.android.theme_manager.ThemeColor;
import com.welnotix.android.theme_manager.ThemeEnum;
import com.welnotix.android.theme_manager.ThemeManager;
import com.welnotix.android.utils.GameUtils;
import com.welnotix.android.utils.LiveRoomDialogUtils;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.utils.ZegoApiManager;
import com.welnotix.android.widget.KeyboardHeightObserver;
import com.welnotix.android.widget.KeyboardHeightProvider;
import com.welnotix.android.widget.common.LiveRoomVerticalScrollableViewGroup;
import com.welnotix.android.widget.dialog.AudioRoomFaceMsgDialog;
import com.welnotix.android.widget.dialog.ChargeGiftDialog;
import com.welnotix.android.widget.dialog.CommonPayDialog;
import com.welnotix.android.widget.dialog.MobileRecommendDialog;
import com.welnotix.android.widget.dialog.PayLiveDialog;
import com.welnotix.android.widget.dialog.PrivilegeDialog;
import com.welnotix.android.widget.dialog.VerifyMobileDialog;
import com.welnotix.android.widget.live.bottom.AudioRoomOperControlBottomVew;
import com.welnotix.android.widget.live.gift.AudioRoomGiftListDialog;
import com.welnotix.android.widget.live.title.AudioRoomTitleView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the call-state, data-change, click, room-scroll and keyboard-height listener
 * interfaces so the activity itself can be registered with each source.
 */
@Instrumented
public class KTVChatRoomActivity extends BaseActivity implements CallMonitor.OnCallStateChangeListener, OnDataChangeObserver, View.OnClickListener, LiveRoomVerticalScrollableViewGroup.OnRoomChangedListener, KeyboardHeightObserver {

    /**
     * The bound views are null until ButterKnife.bind runs in onCreate, so nothing may touch them
     * earlier in that method.
     */
    @BindView(R.id.id_title_view)
    AudioRoomTitleView mLiveTitleView;
    @BindView(R.id.id_oper_bottom_view)
    AudioRoomOperControlBottomVew mOperControlBottomVew;
    @BindView(R.id.id_message_control_fragment)
    FrameLayout mMessageControlLayout;
    @BindView(R.id.id_gift_eff_fragment)
    FrameLayout mGiftFragment;
    @BindView(R.id.video_layout)
    RelativeLayout mRootView;
    /**
     * Dialogs are created on first use and then kept and reused, except mPayLiveDialog, which is
     * rebuilt on each show request.
     */
    private ChargeGiftDialog mChargeGiftDialog;
    private CommonPayDialog mCommonPayDialog;
    private AudioRoomGiftListDialog mGiftListDialog;
    private PayLiveDialog mPayLiveDialog;
    private ThemeManager mThemeManager;
    private KeyboardHeightProvider mKeyboardHeightProvider;
    private FragmentManager mFragmentManager;
    private PrivilegeDialog mPrivilegeDialog;
    /**
     * Found in initLayout. It limits where vertical room-swipe touches are taken, its manual
     * scrolling is switched by several IssueKeys, and it is the host passed to game and H5
     * windows.
     */
    private LiveRoomVerticalScrollableViewGroup mVerticalScrollView;
    private GiftEffectitveNewFragment mGiftEffrectFragment;
    private MessageControlFragment mMessageControlFragment;

    /**
     * Filled in onCreate; stepVolume is the increment used by the volume-key handlers.
     */
    private AudioManager mAudioMgr;
    private int maxVolume;
    private int stepVolume;

    private ValueAnimator frameAnim;

    /**
     * Forwards the raw telephony state unchanged so other room components can react to an incoming
     * call.
     */
    @Override
    public void onPhoneStateChanged(int state) {
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_INCOMING_RING, state);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the engine mode and the audio-room flags are set before
        // super.onCreate and before the layout is inflated, and the timing trace wraps the whole
        // method.
        ActivityInfo.startTraceActivity(getClass().getName());
        try {
            System.gc();
        } catch (Exception e) {
        }

        // The engine is reset only when it was in another mode, so re-entering an audio room does
        // not reset an engine that is already in mode 1.
        if ((ZegoApiManager.getSdkMode()) != 1) {
            ZegoApiManager.setSdkMode(1);
            ZegoApiManager.getInstance().resetSdk(false);
        }
        ZegoApiManager.getInstance().ensureInitialized();
        mThemeManager = new ThemeManager();
        ZegoApiManager.getInstance().getLiveRoom().enableLoopback(true);

        LiveCommonData.setVideoRoom(false);
        ZegoApiManager.setSdkMode(1);
        LiveCommonData.setAudioRoom(true);
        AudioRoomFaceMsgDialog.initResourceHashMap();
        super.onCreate(savedInstanceState);

        // Room state is rebuilt from the launching intent before inflation and before initLayout
        // attaches the fragments.
        initLiveCommonData();
        setContentView(R.layout.layout_ktv_room);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        ButterKnife.bind(this);

        registerDataObserver();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mKeyboardHeightProvider = new KeyboardHeightProvider(this);
        // Starting the keyboard height provider is deferred to a later pass of the main loop,
        // after onCreate has finished, rather than done immediately.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mKeyboardHeightProvider.start();
            }
        });

        // keep the content below the status bar
        int statusBarHeight = getResources().getDimensionPixelSize(getResources().getIdentifier("status_bar_height", "dimen", "android"));
        // The cast requires the root view's parent to be a FrameLayout; the top margin equals the
        // platform status_bar_height dimension.
        FrameLayout.LayoutParams rootLayoutParams = (FrameLayout.LayoutParams) mRootView.getLayoutParams();
        rootLayoutParams.topMargin = statusBarHeight;
        mRootView.setLayoutParams(rootLayoutParams);

        // volume keys move the music stream in 15 steps
        this.mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        this.maxVolume = this.mAudioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Integer division: with a max of 15 each key press moves the volume by 1, and with a max
        // of 30 it moves by 2.
        this.stepVolume = this.maxVolume / 15;
        // initLayout must run before adapterAudioRoomListLayoutSize, because that method reads
        // mVerticalScrollView, which only initLayout assigns.
        initLayout();
        requestPermission();
        checkShowFirstChargeDlg();
        adapterAudioRoomListLayoutSize();
        // Reports the start of watching to the analytics helper; onNewIntent does the same for
        // each new intent.
        SensorsUtils.getCurrentInstance().reportStartWatching();
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    /**
     * Builds new fragment instances and replaces whatever the two containers hold.
     * commitAllowingStateLoss lets the commit go through even if the instance state has already
     * been saved.
     */
    private void initLayout() {
        mGiftEffrectFragment = new GiftEffectitveNewFragment();

        mMessageControlFragment = new MessageControlFragment();

        if (this.mFragmentManager == null) {
            this.mFragmentManager = getSupportFragmentManager();
        }

        FragmentTransaction tx = mFragmentManager.beginTransaction();
        tx.replace(R.id.id_gift_eff_fragment, mGiftEffrectFragment);
        tx.replace(R.id.id_message_control_fragment, mMessageControlFragment);
        tx.commitAllowingStateLoss();

        // onDestroy removes the same three theme observers, using the same view lookups.
        mThemeManager.addObserver((OnThemeChangeObserver) findViewById(R.id.id_oper_bottom_view));
        mThemeManager.addObserver((OnThemeChangeObserver) findViewById(R.id.mobile_bg));
        mThemeManager.addObserver(mMessageControlFragment);

        mVerticalScrollView = (LiveRoomVerticalScrollableViewGroup) findViewById(R.id.vertical_scroll_view);
    }

    private void initLiveCommonData() {
        // Clears state left by the previous room before reading the new intent, so no old values
        // remain; the new_user extra defaults to false.
        LiveCommonData.resetState();
        LiveCommonData.initFromIntent(getIntent());
        LiveCommonData.setRoomFinished(false);
        LiveCommonData.setNewUser(getIntent().getBooleanExtra("new_user", false));
        CommandCenter.getInstance().execute(new Command(CommandID.ADD_RECENTLY_VIEW_STAR));
    }

    /**
     * The keys registered here are the ones checked in onDataChanged. onDestroy unregisters this
     * observer.
     */
    private void registerDataObserver() {
        DataChangeNotification.getInstance().addObserver(IssueKey.NOTIFY_LIVE_ACTIVITY_FINISH, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.NOTIFY_KICK_ME_OUT_OF_ROOM, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_GAME_WINDOW, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_GAME_TRANSPARENT_WEB, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.SELECT_SEND_GIFT, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.STOP_LIVE_SCROLL_ACTION, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_PRIVILEGE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_RESET_SCROLL_DATA, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SETTING_MSG_MARGIN, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_THEME_CHANGE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIVE_ROOM_STOP_SCROLL, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIVE_ROOM_ENABLE_SCROLL, this);

        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_SHOW_RECOMMEND_STAR, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ENTER_OR_LEAVE_PRIVATE_ROOM, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_LIVE_PAY_DLG, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GET_USER_PAYCOUNT_SUCCESS, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PAY_SUCCESS_NOTIFY, this);


        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_HIBRID_WINDOW, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_COMMON_PAY_PANEL, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_CHARGE_GIFT_DIALOG, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_BIND_PHONE_DLG, this);
    }

    /**
     * The message area fills the height, starting 306 dp below the top and stopping 48 dp above
     * the navigation bar. For example, with a 126 px navigation bar the bottom margin is 126 px
     * plus the pixel size of 48 dp. The same top value is given to the scroll view as its touch
     * limit, so the swipe area and the message list share one boundary.
     */
    public void adapterAudioRoomListLayoutSize() {
        int bottomNavigationBarHeight = getBottomMargin();

        RelativeLayout.LayoutParams messageParams = (RelativeLayout.LayoutParams) this.mMessageControlLayout.getLayoutParams();
        messageParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        int topMargin = DisplayUtils.dpToPx(306);

        messageParams.setMargins(0, topMargin, 0, bottomNavigationBarHeight + DisplayUtils.dpToPx(48));

        this.mVerticalScrollView.setTouchMaxY(topMargin);
        this.mMessageControlLayout.setLayoutParams(messageParams);
    }

    /**
     * Public entry point that goes straight to finish.
     */
    public void closeActivity() {
        finish();
    }

    /**
     * finish can run more than once, since several keys call it. The null check releases the gift
     * dialog only once, but the logout notification is sent on every call.
     */
    @Override
    public void finish() {
        ActivityInfo.finishActivity(getClass().getName());
        super.finish();
        if (mGiftListDialog != null) {
            mGiftListDialog.release();
            mGiftListDialog = null;
        }

        // When this is the only tracked activity and no MainActivity exists, MainActivity is
        // started so the app returns to the main screen instead of closing.
        if (ActivityManager.getInstance().getActivities().size() <= 1) {
            if (!ActivityManager.getInstance().containsActivity(MainActivity.class)) {
                MainActivity.startMainActivity(KTVChatRoomActivity.this);
            }
        }

        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_ZEGO_LOGOUT_ROOM);
    }

    /**
     * Returns 0 when the window has no navigation bar; otherwise returns the platform
     * navigation_bar_height in pixels.
     */
    public int getBottomMargin() {
        int bottomNavigationBarHeight = 0;
        boolean haveHome = KeyboardHeightProvider.hasNavigationBar(this, this.getWindow());
        if (haveHome) {
            int rid = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            bottomNavigationBarHeight = getResources().getDimensionPixelSize(rid);
        }
        return bottomNavigationBarHeight;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back works in three tiers. An open soft keyboard receives the back event first, an
     * interactive room is asked to close itself, and only otherwise does the default back run and
     * finish the activity.
     */
    @Override
    public void onBackPressed() {
        if (InputMethodUtils.isSoftInputShown()) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ONKEY_BACK);
        } else {
            if (LiveCommonData.isHudongRoom()) {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_CLOSE_HUDONG_ROOM);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Only feeds the click to the tracing and analytics hooks; this activity takes no action of
     * its own on a click.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        MethodInfo.onClickEventEnter(v, this);
        MethodInfo.onClickEventEnd();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * A single if-else chain on the key. Each branch casts data to the type that key is expected
     * to carry, so a sender with the wrong type makes the cast throw.
     */
    @Override
    public void onDataChanged(IssueKey key, Object data) {
        if (IssueKey.NOTIFY_LIVE_ACTIVITY_FINISH.equals(key)) {
            finish();
        } else if (IssueKey.NOTIFY_KICK_ME_OUT_OF_ROOM.equals(key)) {
            finish();
        } else if (IssueKey.ISSUE_OPEN_GAME_WINDOW.equals(key)) {
            // The two game keys differ only in the transparent-background flag; both pass the
            // navigation bar height so the window sits above it.
            GameUtils.showGame(this, mVerticalScrollView, data, false/*isGameTransparentBg*/, getBottomMargin());
        } else if (IssueKey.ISSUE_OPEN_GAME_TRANSPARENT_WEB.equals(key)) {
            GameUtils.showGame(this, mVerticalScrollView, data, true/*isGameTransparentBg*/, getBottomMargin());
        } else if (IssueKey.SELECT_SEND_GIFT.equals(key)) {
            // The gift list dialog is created once with theme type 1. A To payload preselects the
            // recipient and an Integer payload preselects a gift index. Any other payload,
            // including null, opens the dialog with no preselection.
            if (mGiftListDialog == null) {
                mGiftListDialog = new AudioRoomGiftListDialog(this);
                mGiftListDialog.setThemeType(1);
            }
            if (data instanceof To) {
                To to = (To) data;
                mGiftListDialog.setSelectedMessageFrom(to, false);
            } else {
                if (data instanceof Integer) {
                    final int index = (Integer) data;
                    mGiftListDialog.setSelectGift(index);
                }
            }
            // If the dialog is already open, only the selection above changes and it is not shown
            // again.
            if (!mGiftListDialog.isShowing()) {
                if (data instanceof To) {
                    mGiftListDialog.show((To) data);
                } else {
                    mGiftListDialog.show(null);
                }
            }
        } else if (IssueKey.STOP_LIVE_SCROLL_ACTION.equals(key)) {
            // STOP_LIVE_SCROLL_ACTION and ISSUE_LIVE_ROOM_STOP_SCROLL both turn off manual
            // swiping, and ISSUE_LIVE_ROOM_ENABLE_SCROLL turns it back on.
            if (mVerticalScrollView != null) {
                mVerticalScrollView.setEnableManualScroll(false);
            }
        } else if (IssueKey.ISSUE_SHOW_PRIVILEGE.equals(key)) {
            if (mPrivilegeDialog == null) {
                mPrivilegeDialog = new PrivilegeDialog(this);
            }
            if (!mPrivilegeDialog.isShowing()) {
                mPrivilegeDialog.show();
            }
        } else if (IssueKey.ISSUE_NOTIFY_SETTING_MSG_MARGIN.equals(key)) {
            // Expects a non-null Integer in pixels. For 200, the message area gets a bottom margin
            // of 200 plus 48 dp and the gift fragment gets exactly 200; both keep their top
            // margins.
            int bottomMargin = (Integer) data;
            setMessageLayout(bottomMargin);
            setGiftFragmentLayout(bottomMargin);
        } else if (IssueKey.ISSUE_MOBILE_SHOW_RECOMMEND_STAR.equals(key)) {
            if (data instanceof RecommendStatusResult) {
                RecommendStatusResult result = (RecommendStatusResult) data;
                // The dialog gets the result only when at least one unused count is positive;
                // otherwise it opens with no result.
                if (result.getHighUnusedCount() > 0 || result.getUnusedCount() > 0) {
                    new MobileRecommendDialog(this, result).show();
                } else {
                    new MobileRecommendDialog(this).show();
                }
            }
        } else if (IssueKey.ISSUE_THEME_CHANGE.equals(key)) {
            // Theme changes are ignored while the current theme is FullScreen.
            if (ThemeColor.getInstance().getCurrentTheme() != ThemeEnum.FullScreen)
                updateTheme((ThemeEnum) data);
        } else if (IssueKey.ISSUE_LIVE_ROOM_ENABLE_SCROLL.equals(key)) {
            if (mVerticalScrollView != null) {
                mVerticalScrollView.setEnableManualScroll(true);
            }
        } else if (IssueKey.ISSUE_LIVE_ROOM_STOP_SCROLL.equals(key)) {
            if (mVerticalScrollView != null) {
                mVerticalScrollView.setEnableManualScroll(false);
            }
        } else if (IssueKey.ISSUE_ENTER_OR_LEAVE_PRIVATE_ROOM.equals(key)) {
            // Only entering a private room closes this screen; a false value does nothing.
            boolean isEntry = (Boolean) data;
            if (isEntry) {
                finish();
            }
        } else if (IssueKey.ISSUE_SHOW_LIVE_PAY_DLG.equals(key)) {
            // Does nothing while a pay dialog is visible. Otherwise the amount is turned to an int
            // through its string form and a new dialog is built.
            if (mPayLiveDialog != null && mPayLiveDialog.isShowing()) {
                return;
            }
            PayMoneyBean payBean = (PayMoneyBean) data;
            int needMoney = UserUtils.toInt("" + payBean.getPayMoney());
            mPayLiveDialog = new PayLiveDialog(this);
            if (!mPayLiveDialog.isShowing()) {
                mPayLiveDialog.setNeedMoney(needMoney);
                mPayLiveDialog.setExtentions(payBean.getExtentions());
                mPayLiveDialog.show();
            }
        } else if (IssueKey.ISSUE_GET_USER_PAYCOUNT_SUCCESS.equals(key)) {
            // A count of 0 marks a first-charge user. The action string echoed in the result tells
            // which stage of the chain started the request, so each tag below leads to a different
            // next step.
            PayCountResult count = (PayCountResult) data;
            String action = count.getAction();
            mIsFirstChargeUser = count.getCount() == 0;

            if (!StringUtils.isEmpty(action)) {
                // First stage, started by checkShowFirstChargeDlg. The delayed re-request carries
                // the _dely tag, so its answer reaches the next branch.
                if (action.equals(checkShowFirstChargeDlg)) {
                    if (mIsFirstChargeUser && LiveRoomDialogUtils.canShowDialog(4)) {
                        // ask again after 15 seconds before showing the first charge dialog
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_PAYCOUNT, checkShowFirstChargeDlg_dely));
                            }
                        }, 1000 * 15);
                    }
                } else if (action.equals(checkShowFirstChargeDlg_dely)) {
                    // Second stage. Because the flag was just recomputed from a fresh count, a
                    // user who paid within the 15 seconds does not see the first-charge dialog.
                    if (mIsFirstChargeUser && LiveRoomDialogUtils.canShowDialog(4)) {
                        showChargeGiftDlg(1, true, false);
                    }
                } else if (action.equals(sendgiftAfterFirstCharge)) {
                    // Runs only when the count is exactly 1 and shows the second-charge dialog
                    // (type 2).
                    if (count != null && count.getCount() == 1) {
                        if (LiveRoomDialogUtils.canShowDialog(5)) {
                            showChargeGiftDlg(2, true, false);
                        }
                    }
                }
            }
        } else if (IssueKey.ISSUE_PAY_SUCCESS_NOTIFY.equals(key)) {
            // Clears the flag at once; later pay-count answers set it again from the server count.
            mIsFirstChargeUser = false;
        } else if (IssueKey.ISSUE_OPEN_HIBRID_WINDOW.equals(key)) {
            int bottomNavigationBarHeight = getBottomMargin();
            GameUtils.showH5ActivityWindow(this, mVerticalScrollView, data, bottomNavigationBarHeight);
        } else if (IssueKey.ISSUE_SHOW_COMMON_PAY_PANEL.equals(key)) {
            showCommonPayDialog((String) data);
        } else if (IssueKey.ISSUE_SHOW_CHARGE_GIFT_DIALOG.equals(key)) {
            // "first" maps to type 1 and anything else, null included, maps to type 2. Because
            // fromLimit is false, these shows are not recorded against the display limits.
            int type = "first".equals(data) ? 1 : 2;
            showChargeGiftDlg(type, false, true);
        } else if (IssueKey.ISSUE_OPEN_BIND_PHONE_DLG.equals(key)) {
            showBindPhoneDialog();
        }
    }

    /**
     * The observer is removed and handler callbacks are cleared first, so no notification or
     * delayed pay-count request runs while the screen is torn down.
     */
    @Override
    protected void onDestroy() {
        DataChangeNotification.getInstance().removeObserver(this);
        LiveRoomDialogUtils.reset();
        GameUtils.closeWindow();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();

        mKeyboardHeightProvider.close();

        if (mGiftListDialog != null) {
            mGiftListDialog.destory();
        }
        if (mThemeManager != null) {
            mThemeManager.removeObserver((OnThemeChangeObserver) findViewById(R.id.id_oper_bottom_view));
            mThemeManager.removeObserver((OnThemeChangeObserver) findViewById(R.id.mobile_bg));
            mThemeManager.removeObserver(mMessageControlFragment);
        }
    }

    /**
     * Returning true consumes the volume keys, so the system's own volume handling does not run
     * for them; all other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                addMediaVolume(getMediaVolume());
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                cutMediaVolume(getMediaVolume());
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Only receives heights while registered as the observer, which onResume does.
     */
    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        if(mOperControlBottomVew != null){
            mOperControlBottomVew.onKeyboardHeightChanged(height, orientation);
        }
    }

    /**
     * Binds LOGIN_FINISHED to a method looked up by name. onLoginFinish must keep its name, public
     * access and CommonResult parameter, or this lookup throws NoSuchMethodException.
     */
    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
        CommandMapBuilder.create(this, map).add(CommandID.LOGIN_FINISHED, "onLoginFinish");
    }

    public void onLoginFinish(CommonResult result) {
        // Room-specific state is asked for again only after a successful login that left the user
        // logged in.
        if (result.getResultCode() == ResultCode.SUCCESS && UserUtils.isLoggedIn()) {
            requestPermission();
        }
    }

    /**
     * A new intent either closes the screen (close_from_notify) or switches rooms in place when
     * room_id differs from the current star id. A missing room_id reads as 0, and an intent for
     * the same room changes nothing except the watching report.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getBooleanExtra("close_from_notify", false)) {
            this.finish();
        } else if (intent.getLongExtra("room_id", 0) != LiveCommonData.getStarId()) {
            LiveCommonData.initWithIntent(intent);
            LiveRoomDialogUtils.reset();
            requestPermission();
            RoomListResult.Data data = new RoomListResult.Data();
            data.setId(intent.getLongExtra("room_id", 0));
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, data);
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_CLOSE_HYBRID_COM_WINDOWS);
            // After 500 ms the back-to-previous-room button gets the previous room id; a missing,
            // zero or negative value is sent as 0L.
            final long preRoomId = intent.getLongExtra("pre_room_id", 0);
            new Handler().postDelayed(new Runnable() {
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

    /**
     * Request codes 1000, 1001 and 1003 each show the permission toast on any denial. On success,
     * 1000 refreshes network state, 1003 announces the microphone grant and 1001 does nothing
     * more; any other code is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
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
                if (!PermissionUtils.isAllGranted(grantResults)) {
                    PromptUtils.showToast("请到设置中将相关权限设为允许");
                } else {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_AUDIO_MIC_PERMISSION_SUCCESS);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        ActivityInfo.resumeActivity(getClass().getName());
        super.onResume();
        // Registers the observer again on every resume.
        mKeyboardHeightProvider.setKeyboardHeightObserver(this);
        ActivityInfo.endResumeTrace(getClass().getName());
    }

    @Override
    public void onRoomChanged(RoomListResult.Data data) {
        // The builder wraps the current intent and writes the scrolled-to room's data.
        // LiveCommonData is then reloaded from that intent, and a missing location leaves the city
        // empty.
        LiveIntentBuilder builder = new LiveIntentBuilder(getIntent());
        String city = "";
        if (data.getLocation() != null) {
            city = data.getLocation().getCity();
        }
        builder.putLiveInfo(data.getIsLive(), data.getId(), data.getId(), data.getNickName(), data.getL(), data.getPicUrl(), data.getCoverUrl(), data.getRealVisitorCount(), city, data.getVtype(), data.getLiveType(), data.getFollowers());
        builder.setNearEntry(data.isShowNearEntry());
        LiveCommonData.initWithIntent(getIntent());
        LiveRoomDialogUtils.reset();
        requestPermission();
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, data);
        // Sends 0L to hide the back-to-previous-room button, since a scrolled-to room has no
        // previous-room link.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_BACK_PREV_LIVE_ROOM_BTN, 0L);
        // Restarts the first-charge chain for the new room, dropping any delayed check still
        // pending from the old one.
        checkShowFirstChargeDlg();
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
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Clears every pending mHandler callback, including a delayed re-request, before starting a
     * fresh chain with the first-stage tag.
     */
    private void checkShowFirstChargeDlg() {
        mHandler.removeCallbacksAndMessages(null);
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_PAYCOUNT, checkShowFirstChargeDlg));
    }

    /**
     * Keeps the current top margin and replaces only the bottom margin, adding the 48 dp gap that
     * the gift fragment does not get.
     */
    private void setMessageLayout(int bottomMargin) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMessageControlLayout.getLayoutParams();
        layoutParams.setMargins(0, layoutParams.topMargin, 0, bottomMargin + DisplayUtils.dpToPx(48));
        mMessageControlLayout.setLayoutParams(layoutParams);
    }

    private void setGiftFragmentLayout(int bottomMargin) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mGiftFragment.getLayoutParams();
        layoutParams.setMargins(0, layoutParams.topMargin, 0, bottomMargin);
        mGiftFragment.setLayoutParams(layoutParams);
    }

    /**
     * Refreshes user info flags, then requests kick and shut-up state for the current star id, so
     * it must run after LiveCommonData holds the new room.
     */
    private void requestPermission() {
        RequestUtils.refreshUserInfoFlags(this, false, false, true, false, false, false);
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_KICK, LiveCommonData.getStarId()));
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_SHUT_UP, LiveCommonData.getStarId(), false));
    }

    private void updateTheme(ThemeEnum themeEnum) {

    }

    @Override
    public void onRestart() {
        ActivityInfo.onReStartTrace(getClass().getName());
        super.onRestart();
        ActivityInfo.endReStartTrace(getClass().getName());
    }

    private int getMediaVolume() {
        return mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Clamps at the stream maximum. With a max of 15 and a step of 1, pressing up at 15 stays at
     * 15. Nothing happens when the bottom bar view is not bound.
     */
    private void addMediaVolume(int mediaVolume) {
        if (mOperControlBottomVew != null) {
            int addVolme = mediaVolume + stepVolume;
            if (addVolme >= maxVolume) {
                addVolme = maxVolume;
            }
            setMediaVolume(addVolme);
            mOperControlBottomVew.updateVoiceProgress(addVolme);
        }
    }

    /**
     * Clamps at 0. With a step of 2, pressing down at 1 gives -1, which becomes 0. The bottom bar
     * progress is updated to the same clamped value.
     */
    private void cutMediaVolume(int mediaVolume) {
        if (mOperControlBottomVew != null) {
            int cutVolme = mediaVolume - stepVolume;
            if (cutVolme <= 0) {
                cutVolme = 0;
            }
            setMediaVolume(cutVolme);
            mOperControlBottomVew.updateVoiceProgress(cutVolme);
        }
    }

    private void setMediaVolume(int index) {
        // FLAG_PLAY_SOUND plays the system feedback tone on each change.
        mAudioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, index, AudioManager.FLAG_PLAY_SOUND);
    }


    /**
     * Action tags sent with pay-count requests and echoed back in the result. They must stay
     * distinct, because onDataChanged tells the stages apart with equals.
     */
    public static final String checkShowFirstChargeDlg = "checkShowFirstChargeDlg";
    public static final String checkShowFirstChargeDlg_dely = "checkShowFirstChargeDlg_dely";
    public static final String sendgiftAfterFirstCharge = "sendgiftAfterFirstCharge";

    /**
     * Created with the activity, so it posts to the main thread. It is shared by the delayed
     * pay-count check, checkShowFirstChargeDlg and onDestroy, and each of the last two clears all
     * its callbacks.
     */
    private Handler mHandler = new Handler();

    /**
     * The dialog is built once for the BIND_MOBILE code type; the hint text is set again before
     * every show.
     */
    private void showBindPhoneDialog() {
        if (verifyMobileDialog == null) {
            verifyMobileDialog = new VerifyMobileDialog(this);
            verifyMobileDialog.setType(SmsCodeType.BIND_MOBILE);
        }
        verifyMobileDialog.setBindHintText(getResources().getString(R.string.bind_hint_charge_gift));
        verifyMobileDialog.show();
    }

    private VerifyMobileDialog verifyMobileDialog;
    /**
     * Set from each pay-count answer and cleared on any pay success; the delayed first-charge
     * check reads it.
     */
    private boolean mIsFirstChargeUser = false;


    /**
     * Reuses one dialog and changes its type, replacing the pay-success listener on each call. It
     * shows only if not already visible and the activity is not finishing. A show from the limited
     * flow is recorded as the first-charge show for type 1 and as the second-charge show for any
     * other type.
     */
    private void showChargeGiftDlg(int chargeType, boolean fromLimit, boolean fromH5) {
        if (mChargeGiftDialog == null) {
            mChargeGiftDialog = new ChargeGiftDialog(this, chargeType);
        } else {
            mChargeGiftDialog.setType(chargeType);
        }
        mChargeGiftDialog.setFromH5(fromH5);
        mChargeGiftDialog.setPaySuccessListener(new CommonPayDialog.PaySuccessListener() {
            @Override
            public void onSuccess() {
                mIsFirstChargeUser = false;
            }
        });
        if (!mChargeGiftDialog.isShowing() && !isFinishing()) {
            mChargeGiftDialog.show();
            if (fromLimit) {
                if (chargeType == 1) {
                    LiveRoomDialogUtils.recordFirstChargeDialogShown();
                } else {
                    LiveRoomDialogUtils.recordSecondChargeDialogShown();
                }
            }
        }
    }

    /**
     * Expects JSON with a type of "first" or "second" and a tab index (optInt gives 0 when
     * missing); any other type returns without showing.
     */
    private void showCommonPayDialog(String param) {
        try {
            JSONObject dataObj = new JSONObject(param);
            int type = 0;
            if (dataObj.optString("type").equals("first")) {
                type = 1;
            } else if (dataObj.optString("type").equals("second")) {
                type = 2;
            }
            if (type == 0) {
                return;
            }
            int giftIndex = dataObj.optInt("tab");
            if (mCommonPayDialog == null) {
                mCommonPayDialog = new CommonPayDialog(this);
            }
            // Reads the first- or second-charge gift config. For {"type":"second","tab":1} the
            // amount is the key of entry 1 in the second-charge config, and an empty config
            // returns early.
            String allGiftList = "";
            if (type == 1) {
                allGiftList = PropertiesUtils.getFirstChargeGiftConfig();
            } else {
                allGiftList = PropertiesUtils.getSecondChargeGiftConfig();
            }
            if (TextUtils.isEmpty(allGiftList)) {
                return;
            }
            ChargeGiftlResult gResult = JSONUtils.fromJson(allGiftList, ChargeGiftlResult.class);
            BigDecimal money = new BigDecimal(gResult.getGiftInfo().get(giftIndex).getKey());
            mCommonPayDialog.setMoney(money);
            // On success the flag is cleared and the dialog dismissed, and window focus is handed
            // back to the game window only while the activity is still alive.
            mCommonPayDialog.setPaySuccessListener(new CommonPayDialog.PaySuccessListener() {
                @Override
                public void onSuccess() {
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
}
