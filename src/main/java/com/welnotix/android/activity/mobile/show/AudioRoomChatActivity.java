/*
 * Hosts a voice chat room screen. On creation it loads the launching intent into LiveCommonData,
 * inflates the layout, adds the gift-effect and message fragments, and sizes the message area
 * around the status and navigation bars. It then asks for the user's room rights and pay count.
 * Most later behaviour arrives as DataChangeNotification events, which onDataChanged sends to
 * dialogs, scroll switches, game or H5 windows, or exit. Pay-count replies carry one of the action
 * tags below, which drive a delayed first-charge offer. Switching rooms through onNewIntent or
 * onRoomChanged reloads LiveCommonData and repeats the per-room requests.
 */
package com.welnotix.android.activity.mobile.show;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import com.welnotix.android.framework.widget.dialog.StandardDialog;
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
import com.welnotix.android.widget.live.AudioRoomUserListView;
import com.welnotix.android.widget.live.bottom.AudioRoomOperControlBottomVew;
import com.welnotix.android.widget.live.gift.AudioRoomGiftListDialog;
import com.welnotix.android.widget.live.title.AudioRoomTitleView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.zallevan.android.R;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONObject;

/**
 * 语音房间activity
 */
@Instrumented
public class AudioRoomChatActivity extends BaseActivity implements CallMonitor.OnCallStateChangeListener, OnDataChangeObserver, View.OnClickListener, LiveRoomVerticalScrollableViewGroup.OnRoomChangedListener, KeyboardHeightObserver {
    /**
     * Action tag sent with REQUEST_USER_PAYCOUNT and returned by PayCountResult.getAction. A reply
     * with this tag shows nothing by itself; it only schedules a second tagged request 15 seconds
     * later.
     */
    public static final String checkShowFirstChargeDlg = "checkShowFirstChargeDlg";
    /**
     * Tag for that delayed second request. Its reply shows the first-charge dialog (type 1) if the
     * count is still zero and LiveRoomDialogUtils.canShowDialog(4) allows it.
     */
    public static final String checkShowFirstChargeDlg_dely = "checkShowFirstChargeDlg_dely";
    /**
     * Reply tag on which the second-charge dialog (type 2) is shown, but only when the reported
     * count is exactly 1 and canShowDialog(5) allows it.
     */
    public static final String sendgiftAfterFirstCharge = "sendgiftAfterFirstCharge";
    /**
     * Static, so one handler is shared by every instance of this activity.
     * removeCallbacksAndMessages(null) in checkShowFirstChargeDlg and onDestroy therefore also
     * drops the pending 500 ms post from onNewIntent and any earlier delayed pay-count request.
     */
    private static final Handler mHandler = new Handler();
    /**
     * Bound by ButterKnife.bind in onCreate, so this and the other bound fields are null before
     * that call. The bottom bar also displays the level set by the volume keys.
     */
    @BindView(R.id.id_oper_bottom_view)
    AudioRoomOperControlBottomVew mOperControlBottomVew;
    @BindView(R.id.id_gift_eff_fragment)
    FrameLayout mGiftFragment;
    @BindView(R.id.id_message_control_fragment)
    FrameLayout mMessageControlLayout;

    @BindView(R.id.id_title_view)
    AudioRoomTitleView mLiveTitleView;

    /**
     * Root container. onCreate gives it a top margin equal to the platform status bar height, so
     * its content starts below the status bar.
     */
    @BindView(R.id.video_layout)
    RelativeLayout mRootView;
    @BindView(R.id.audio_user_list_view)
    AudioRoomUserListView mUserListView;

    /**
     * Not bound by ButterKnife; initLayout looks it up by id. adapterAudioRoomListLayoutSize sets
     * its touch limit, and the scroll events in onDataChanged turn its manual scrolling on and
     * off. It is also the host view passed to the game and H5 windows.
     */
    private LiveRoomVerticalScrollableViewGroup mVerticalScrollView;
    /**
     * Filled in onCreate from the music stream. stepVolume is maxVolume / 15 in integer division,
     * so a maximum of 15 gives steps of 1 and a maximum of 30 gives steps of 2.
     */
    private int maxVolume, stepVolume;
    private GiftEffectitveNewFragment mGiftEffrectFragment;
    private MessageControlFragment mMessageControlFragment;
    private FragmentManager mFragmentManager;
    private ThemeManager mThemeManager;
    private PrivilegeDialog mPrivilegeDialog;
    private PayLiveDialog mPayLiveDialog;
    private AudioRoomGiftListDialog mGiftListDialog;
    /**
     * True when the last pay-count reply had a count of zero. A pay success from either dialog, or
     * an ISSUE_PAY_SUCCESS_NOTIFY event, clears it, which stops the delayed first-charge offer.
     */
    private boolean mIsFirstChargeUser = false;
    private ChargeGiftDialog mChargeGiftDialog;
    private VerifyMobileDialog verifyMobileDialog;
    // 获取键盘高度
    private KeyboardHeightProvider mKeyboardHeightProvider;
    /**
     * Main-thread handler used only to defer KeyboardHeightProvider.start until onCreate has
     * returned.
     */
    private Handler mKeyboardHandler = new Handler();
    private CommonPayDialog mCommonPayDialog;
    private AudioManager mAudioMgr;

    /**
     * Raises the music stream by one step, capped at maxVolume, then shows the new level in the
     * bottom bar. Example: max 30, step 2, current 29 gives 31, which is clamped to 30. Nothing
     * happens while the bottom view is unbound.
     */
    private void addMediaVolume(int curVolume) {
        if (mOperControlBottomVew != null) {
            int newVol = curVolume + stepVolume;
            if (newVol >= maxVolume) {
                newVol = maxVolume;
            }
            setMediaVolume(newVol);

            mOperControlBottomVew.updateVoiceProgress(newVol);
        }
    }

    /**
     * Starts the first-charge check. It clears every pending post on the shared handler, so a
     * previous room's 15 second re-request cannot fire, then asks for the pay count tagged
     * checkShowFirstChargeDlg. The reply comes back through onDataChanged.
     */
    private void checkShowFirstChargeDlg() {
        mHandler.removeCallbacksAndMessages(null);
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_PAYCOUNT, checkShowFirstChargeDlg));
    }

    /**
     * Mirror of addMediaVolume with a floor of 0. Example: current 1 with step 2 gives -1, which
     * becomes 0.
     */
    private void cutMediaVolume(int curVolume) {
        if (mOperControlBottomVew != null) {
            int newVol = curVolume - stepVolume;
            if (newVol <= 0) {
                newVol = 0;
            }
            setMediaVolume(newVol);

            mOperControlBottomVew.updateVoiceProgress(newVol);
        }
    }

    /**
     * Relies on mAudioMgr, which is set in onCreate before any volume key can reach onKeyDown.
     */
    private int getMediaVolume() {
        return mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Chooses the exit flow on two conditions. On the mic, a dialog offers staying or leaving;
     * leaving broadcasts the room-close event, takes the user off the mic through leaveAudioRoom
     * and finishes. The host also gets a secondary button there that broadcasts the host-close
     * event. Off the mic, the host gets a dialog whose positive button leaves and whose negative
     * button broadcasts host close; any other user finishes at once.
     */
    private void handleCloseAudioRoom() {
        if (LiveCommonData.isSelfOnMic()) {// 在麦上时
            StandardDialog mExitDialog = new StandardDialog(this);
            mExitDialog.setCanceledOnTouchOutside(false);
            mExitDialog.setContentText(getString(R.string.mic_exit_tip));
            mExitDialog.setPositiveButtonText(getString(R.string.continue_mic));
            mExitDialog.setCancelButtonText(getString(R.string.exit_tip));
            //主播语音房间关闭
            if (UserUtils.getUserId() == LiveCommonData.getStarId()) {
                mExitDialog.setSecondaryButtonText(getString(R.string.hudong_room_close_tips));
                mExitDialog.setSecondaryButtonClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        MethodInfo.onClickEventEnter(v, AudioRoomChatActivity.class);
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_HUDONG_HOSTER_CLOSE_ROOM);
                        MethodInfo.onClickEventEnd();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
            mExitDialog.setNegativeButtonClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    MethodInfo.onClickEventEnter(v, AudioRoomChatActivity.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_AUDIO_ROOM_CLOSE);
                    //自动下麦
                    mUserListView.leaveAudioRoom();
                    finish();
                    LogUtils.info("roomdev", "退出房间");
                    MethodInfo.onClickEventEnd();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            mExitDialog.show();
        } else {
            //主播语音房间关闭
            if (UserUtils.getUserId() == LiveCommonData.getStarId()) {
                StandardDialog mStandardDialog = new StandardDialog(this);
                mStandardDialog.setCanceledOnTouchOutside(false);
                mStandardDialog.setContentText(getString(R.string.hudong_room_close_tips));
                mStandardDialog.setPositiveButtonText(getString(R.string.exit_tip));
                mStandardDialog.setCancelButtonText(getString(R.string.hudong_room_close_btn));
                mStandardDialog.setPositiveButtonClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        MethodInfo.onClickEventEnter(v, AudioRoomChatActivity.class);
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_AUDIO_ROOM_CLOSE);
                        //自动下麦
                        mUserListView.leaveAudioRoom();
                        finish();
                        MethodInfo.onClickEventEnd();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                mStandardDialog.setNegativeButtonClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        MethodInfo.onClickEventEnter(v, AudioRoomChatActivity.class);
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_HUDONG_HOSTER_CLOSE_ROOM);
                        MethodInfo.onClickEventEnd();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                mStandardDialog.show();
            } else {
                this.finish();
            }
        }
    }

    /**
     * Creates new fragments on every call and places them with replace, so a second call swaps out
     * the earlier instances. commitAllowingStateLoss commits even after state has been saved; if
     * the activity is later restored, this change can be lost.
     */
    private void initLayout() {
        mGiftEffrectFragment = new GiftEffectitveNewFragment();
        mMessageControlFragment = new MessageControlFragment();
        if (mFragmentManager == null) {
            mFragmentManager = this.getSupportFragmentManager();
        }

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(R.id.id_gift_eff_fragment, mGiftEffrectFragment);
        transaction.replace(R.id.id_message_control_fragment, mMessageControlFragment);
        transaction.commitAllowingStateLoss();

        // Both views are cast to OnThemeChangeObserver, so their layout classes must implement it.
        // onDestroy removes exactly these three observers, so keep the two lists matched.
        mThemeManager.addObserver(((OnThemeChangeObserver) findViewById(R.id.id_oper_bottom_view)));
        mThemeManager.addObserver(((OnThemeChangeObserver) findViewById(R.id.mobile_bg)));
        mThemeManager.addObserver(mMessageControlFragment);

        mVerticalScrollView = (LiveRoomVerticalScrollableViewGroup) findViewById(R.id.vertical_scroll_view);
    }

    /**
     * LiveCommonData holds room state through static calls, so the previous room's state is
     * cleared before this intent is read. The new_user extra defaults to false when absent.
     */
    private void initLiveCommonData() {
        LiveCommonData.resetState();
        LiveCommonData.initFromIntent(this.getIntent());
        LiveCommonData.setRoomChanged(false);
        LiveCommonData.setNewUser(this.getIntent().getBooleanExtra("new_user", false));
        // Adds the current star to the recently viewed list; no reply to this command is handled
        // here.
        CommandCenter.getInstance().execute(new Command(CommandID.ADD_RECENTLY_VIEW_STAR));
    }

    /**
     * A key registered here only takes effect if onDataChanged has a branch for it. onDestroy
     * unregisters this activity from every key with a single removeObserver(this).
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
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_CLOSE_HUDONG_ROOM, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GET_USER_PAYCOUNT_SUCCESS, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PAY_SUCCESS_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_HIBRID_WINDOW, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_COMMON_PAY_PANEL, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_CHARGE_GIFT_DIALOG, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_BIND_PHONE_DLG, this);
    }

    /**
     * Refreshes the user's info flags, then issues REQUEST_KICK and REQUEST_SHUT_UP for the
     * current star id. It runs at creation, on every room switch and after a successful login, so
     * the rights always match the room being shown.
     */
    private void requestPermission() {
        RequestUtils.refreshUserInfoFlags(this, false, false, true, false, false, false);
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_KICK, LiveCommonData.getStarId()));
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_SHUT_UP, LiveCommonData.getStarId(), false));
    }

    /**
     * Keeps the gift-effect container's top margin and replaces only its bottom margin. Unlike
     * setMessageLayout, it adds no extra 48 dp.
     */
    private void setGiftFragmentLayout(int marginBotton) {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mGiftFragment.getLayoutParams();
        param.setMargins(0, param.topMargin, 0, marginBotton);
        mGiftFragment.setLayoutParams(param);
    }

    /**
     * FLAG_PLAY_SOUND plays the system feedback tone on each change.
     */
    private void setMediaVolume(int curVol) {
        mAudioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, curVol, AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * Bottom margin is the given value plus 48 dp. Example: a margin of 300 px at density 2 gives
     * 396 px here, while the gift container gets 300 px.
     */
    private void setMessageLayout(int marginBottom) {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mMessageControlLayout.getLayoutParams();
        param.setMargins(0, param.topMargin, 0, marginBottom + DisplayUtils.dpToPx(48));
        mMessageControlLayout.setLayoutParams(param);
    }

    /**
     * The dialog is created once with SMS type BIND_MOBILE; its hint text is set again before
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

    /**
     * Reuses one dialog and changes its type rather than rebuilding it. The success listener is
     * replaced on each call and clears mIsFirstChargeUser. The dialog shows only if it is not
     * already showing and the activity is not finishing. Type 1 is recorded as a first-charge
     * showing and any other type as a second-charge showing, but only when bTrackEvent is true.
     * That holds for the pay-count flow and not for H5 requests.
     */
    private void showChargeGiftDlg(int type, boolean bTrackEvent, boolean isFromH5) {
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
        if (!mChargeGiftDialog.isShowing() && !isFinishing()) {
            mChargeGiftDialog.show();

            if (bTrackEvent) {
                if (type == 1) {
                    LiveRoomDialogUtils.recordFirstChargeDialogShown();
                } else {
                    LiveRoomDialogUtils.recordSecondChargeDialogShown();
                }
            }

        }
    }

    /**
     * Expects a JSON string with type "first" or "second" and an integer tab; any other type
     * returns silently. The tab indexes the gift list of the matching charge config, and that
     * entry's key becomes the amount. Example: {"type":"second","tab":1} reads the second-charge
     * config and uses the key of element 1. Parse and index errors land in the catch and only
     * print a stack trace.
     */
    private void showCommonPayDialog(String tab) {
        try {
            JSONObject json = new JSONObject(tab);
            int type = 0;

            if (json.optString("type").equals("first")) {
                type = 1;
            } else if (json.optString("type").equals("second")) {
                type = 2;
            }
            if (type == 0) {
                return;
            }
            int index = json.optInt("tab");
            if (mCommonPayDialog == null) {
                mCommonPayDialog = new CommonPayDialog(this);
            }
            String giftInfoJson;
            if (type == 1) {
                giftInfoJson = PropertiesUtils.getFirstChargeGiftConfig();
            } else {
                giftInfoJson = PropertiesUtils.getSecondChargeGiftConfig();
            }

            // With no stored config for this type, no dialog is shown.
            if (TextUtils.isEmpty(giftInfoJson)) {
                return;
            }
            ChargeGiftlResult mResult = JSONUtils.fromJson(giftInfoJson, ChargeGiftlResult.class);
            BigDecimal money = new BigDecimal(mResult.getGiftInfo().get(index).getKey());
            mCommonPayDialog.setMoney(money);
            // On success the dialog closes and, if the activity is not finishing, the game window
            // is told it has focus again.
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

    /**
     * 调整语音房间列表样式
     */
    public void adapterAudioRoomListLayoutSize() {
        // The message area fills the height below a fixed 264 dp top offset, and the same offset
        // is the vertical scroller's touch limit, so the two stay aligned. Example at density 3
        // with a 126 px navigation bar: top margin 792 px, bottom margin 126 + 144 = 270 px.
        int marginBottom = getBottomMargin();
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mMessageControlLayout.getLayoutParams();
        param.height = ViewGroup.LayoutParams.MATCH_PARENT;

        int audioRoomListTouchY = DisplayUtils.dpToPx(264);
        param.setMargins(0, audioRoomListTouchY, 0, marginBottom + DisplayUtils.dpToPx(48));
        mVerticalScrollView.setTouchMaxY(audioRoomListTouchY);
        mMessageControlLayout.setLayoutParams(param);
    }

    public void closeActivity() {
        finish();
    }

    /**
     * After the normal finish, this releases the gift list dialog and may start MainActivity. It
     * then broadcasts the room logout event, which happens on every exit path because all of them
     * call finish.
     */
    @Override
    public void finish() {
        ActivityInfo.finishActivity(this.getClass().getName());
        super.finish();
        if (mGiftListDialog != null) {
            mGiftListDialog.release();
            mGiftListDialog = null;
        }
        // Prevents closing into an empty task: when at most one tracked activity is left and none
        // of them is MainActivity, MainActivity is launched.
        if (ActivityManager.getInstance().getActivities().size() <= 1 && !ActivityManager.getInstance().containsActivity(MainActivity.class)) {
            MainActivity.startMainActivity(this);
        }

        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_ZEGO_LOGOUT_ROOM);
    }

    /**
     * 获取房间底部间隔（有导航栏时为导航栏高度）.
     */
    public int getBottomMargin() {
        // Returns 0 when there is no navigation bar. Otherwise it reads the platform dimension
        // navigation_bar_height, in pixels.
        boolean hasNavigationBar = KeyboardHeightProvider.hasNavigationBar(this, getWindow());
        if (!hasNavigationBar) {
            return 0;
        } else {
            Resources resources = getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            return resources.getDimensionPixelSize(resourceId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // While the soft keyboard is open, back only broadcasts ISSUE_ONKEY_BACK for the input
        // views to handle, and the room stays open.
        if (InputMethodUtils.isSoftInputShown()) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ONKEY_BACK);
        } else {
            handleCloseAudioRoom();
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // The activity implements OnClickListener, but a click here only runs the tracking hooks.
        MethodInfo.onClickEventEnter(v, this);
        MethodInfo.onClickEventEnd();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The voice engine is initialised with loopback off, and the room is marked as audio and
        // not mobile, before super.onCreate. Room state is then loaded before the layout is
        // inflated, and ButterKnife binding comes before any use of the bound views.
        ActivityInfo.startTraceActivity(this.getClass().getName());
        try {
            // Requests a garbage collection before the room setup; any exception here is
            // swallowed.
            System.gc();
        } catch (Exception e) {
            // OutOfMemory
        }
        ZegoApiManager.getInstance().ensureInitialized();
        mThemeManager = new ThemeManager();
        ZegoApiManager.getInstance().getLiveRoom().enableLoopback(false);
        LiveCommonData.setAudioRoom(true);
        LiveCommonData.setMobileRoom(false);
        AudioRoomFaceMsgDialog.initResourceHashMap();
        super.onCreate(savedInstanceState);
        initLiveCommonData();
        setContentView(R.layout.layout_audio_room);
        // 布局延伸到导航栏区域
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        ButterKnife.bind(this);
        registerDataObserver();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 获取键盘高度
        mKeyboardHeightProvider = new KeyboardHeightProvider(this);
        // Posted rather than called directly, so start runs in a later main-thread message after
        // onCreate has returned.
        mKeyboardHandler.post(new Runnable() {
            @Override
            public void run() {
                mKeyboardHeightProvider.start();
            }
        });
        Resources resources = getResources();
        // Platform status bar height in pixels, used as the root view's top margin.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = resources.getDimensionPixelSize(resourceId);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRootView.getLayoutParams();
        params.topMargin = statusBarHeight;
        mRootView.setLayoutParams(params);
        // 获取系统media音频管理器
        mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = mAudioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        stepVolume = maxVolume / 15;
        initLayout();
        requestPermission();
        // Starts the pay-count flow for the first room; onRoomChanged repeats it for later rooms.
        checkShowFirstChargeDlg();
        // 调整语音房间样式
        adapterAudioRoomListLayoutSize();
        SensorsUtils.getCurrentInstance().reportStartWatching();
        ActivityInfo.endTraceActivity(this.getClass().getName());
    }

    @Override
    public void onDataChanged(final IssueKey _key, final Object _value) {
        // Finish and kick-out events both close the room and log an analytics event.
        if (IssueKey.NOTIFY_LIVE_ACTIVITY_FINISH.equals(_key) || IssueKey.NOTIFY_KICK_ME_OUT_OF_ROOM.equals(_key)) {
            this.finish();
            MobclickAgent.onEvent(this, "手机直播间","退出直播间");
        } else if (IssueKey.ISSUE_OPEN_GAME_WINDOW.equals(_key)) {
            // Game windows open over the vertical scroller and receive the navigation-bar margin.
            // The boolean chooses the transparent-web variant.
            GameUtils.showGame(this, mVerticalScrollView, _value, false, getBottomMargin());
        } else if (IssueKey.ISSUE_OPEN_GAME_TRANSPARENT_WEB.equals(_key)) {
            GameUtils.showGame(this, mVerticalScrollView, _value, true, getBottomMargin());
        } else if (IssueKey.SELECT_SEND_GIFT.equals(_key)) {
            // The gift dialog is created once, on first use. A To value selects the recipient and
            // opens the dialog for them, and an Integer preselects a gift and opens it with no
            // recipient. If the dialog is already showing, only the selection changes.
            if (mGiftListDialog == null) {
                mGiftListDialog = new AudioRoomGiftListDialog(this);
                mGiftListDialog.setThemeType(1);
            }
            To to = null;
            if (_value instanceof To) {
                to = (To) _value;
                mGiftListDialog.setSelectedMessageFrom(to, false);
            } else if (_value instanceof Integer) {
                int selectGift = (Integer) _value;
                mGiftListDialog.setSelectGift(selectGift);
            }
            if (!mGiftListDialog.isShowing()) {
                if (to != null) {
                    mGiftListDialog.show(to);
                } else {
                    mGiftListDialog.show(null);
                }
            }
        } else if (IssueKey.STOP_LIVE_SCROLL_ACTION.equals(_key)) {
            if (mVerticalScrollView != null) {
                mVerticalScrollView.setEnableManualScroll(false);
            }
        } else if (IssueKey.ISSUE_SHOW_PRIVILEGE.equals(_key)) {
            if (mPrivilegeDialog == null) {
                mPrivilegeDialog = new PrivilegeDialog(this);
            }
            if (!mPrivilegeDialog.isShowing()) {
                mPrivilegeDialog.show();
            }
        } else if (IssueKey.ISSUE_NOTIFY_SETTING_MSG_MARGIN.equals(_key)) {
            // The value must be an Integer. The same margin feeds both containers, with 48 dp
            // extra for the message container.
            int margin = (Integer) _value;
            setMessageLayout(margin);
            setGiftFragmentLayout(margin);
        } else if (IssueKey.ISSUE_MOBILE_SHOW_RECOMMEND_STAR.equals(_key)) {
            if (_value instanceof RecommendStatusResult) {
                RecommendStatusResult recommendStatusResult = (RecommendStatusResult) _value;
                // The result is passed to the dialog only when either unused count is positive;
                // otherwise the dialog opens without it. Values of any other type are ignored.
                if (recommendStatusResult.getHighUnusedCount() > 0 || recommendStatusResult.getUnusedCount() > 0) {
                    new MobileRecommendDialog(this, recommendStatusResult).show();
                } else {
                    new MobileRecommendDialog(this).show();
                }
            }
        } else if (IssueKey.ISSUE_THEME_CHANGE.equals(_key)) {
            // Ignored while the current theme is FullScreen.
            if (ThemeColor.getInstance().getCurrentTheme() != ThemeEnum.FullScreen) {
                this.updateTheme((ThemeEnum) _value);
            }
        } else if (IssueKey.ISSUE_LIVE_ROOM_ENABLE_SCROLL.equals(_key)) {
            if (mVerticalScrollView != null) {
                mVerticalScrollView.setEnableManualScroll(true);
            }
        } else if (IssueKey.ISSUE_LIVE_ROOM_STOP_SCROLL.equals(_key)) {
            if (mVerticalScrollView != null) {
                mVerticalScrollView.setEnableManualScroll(false);
            }
        } else if (IssueKey.ISSUE_ENTER_OR_LEAVE_PRIVATE_ROOM.equals(_key)) {
            // The value must be a Boolean. Entering a private room closes this one; leaving does
            // nothing here.
            boolean _isEnter = (Boolean) _value;
            if (_isEnter) {
                this.finish();
            }
        } else if (IssueKey.ISSUE_SHOW_LIVE_PAY_DLG.equals(_key)) {
            // A pay dialog that is already showing blocks a new one. Otherwise a fresh dialog is
            // built each time, with the amount parsed from the string form of getPayMoney.
            if (mPayLiveDialog != null && mPayLiveDialog.isShowing()) {
                return;
            }
            PayMoneyBean mPayMoneyBean = (PayMoneyBean) _value;
            int moneyCounts = UserUtils.toInt(mPayMoneyBean.getPayMoney() + "");
            mPayLiveDialog = new PayLiveDialog(this);
            if (!mPayLiveDialog.isShowing()) {
                mPayLiveDialog.setNeedMoney(moneyCounts);
                mPayLiveDialog.setExtentions(mPayMoneyBean.getExtentions());
                mPayLiveDialog.show();
            }
        } else if (IssueKey.ISSUE_NOTIFY_CLOSE_HUDONG_ROOM.equals(_key)) {
            handleCloseAudioRoom();
        } else if (IssueKey.ISSUE_GET_USER_PAYCOUNT_SUCCESS.equals(_key)) {
            PayCountResult mPayCountResult = (PayCountResult) _value;
            String action = mPayCountResult.getAction();
            // Each reply updates mIsFirstChargeUser from its count before the tag is checked, so
            // even an untagged reply changes it.
            mIsFirstChargeUser = mPayCountResult.getCount() == 0;
            if (StringUtils.isEmpty(action)) {
                return;
            }
            if (action.equals(checkShowFirstChargeDlg)) {

                // First stage: for a user with no payments, and when canShowDialog(4) allows it,
                // the tagged re-request is scheduled 15 seconds later instead of showing the
                // dialog now. A payment or a room switch within that time stops the offer.
                if (mIsFirstChargeUser) {
                    if (LiveRoomDialogUtils.canShowDialog(4)) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_PAYCOUNT, checkShowFirstChargeDlg_dely));
                            }
                        }, 15000);
                    }
                }
            } else if (action.equals(checkShowFirstChargeDlg_dely)) {
                // Second stage: the count has just been fetched again, so a user who paid during
                // the 15 seconds gets no offer.
                if (mIsFirstChargeUser) {
                    if (LiveRoomDialogUtils.canShowDialog(4)) {
                        showChargeGiftDlg(1, true, false);
                    }
                }

            } else if (action.equals(sendgiftAfterFirstCharge)) {

                // Only a count of exactly 1 leads on to the second-charge dialog.
                if (mPayCountResult == null || mPayCountResult.getCount() != 1) {
                    return;
                }
                if (LiveRoomDialogUtils.canShowDialog(5)) {
                    showChargeGiftDlg(2, true, false);
                }
            }

        } else if (IssueKey.ISSUE_PAY_SUCCESS_NOTIFY.equals(_key)) {
            mIsFirstChargeUser = false;
        } else if (IssueKey.ISSUE_OPEN_HIBRID_WINDOW.equals(_key)) {
            // H5 windows use the same host view and bottom margin as game windows.
            GameUtils.showH5ActivityWindow(this, mVerticalScrollView, _value, getBottomMargin());
        } else if (IssueKey.ISSUE_SHOW_COMMON_PAY_PANEL.equals(_key)) {
            showCommonPayDialog((String) _value);
        } else if (IssueKey.ISSUE_SHOW_CHARGE_GIFT_DIALOG.equals(_key)) {
            // Only the exact string "first" gives type 1; anything else, including null, gives
            // type 2. Shown without tracking and marked as coming from H5.
            int type = "first".equals((String) _value) ? 1 : 2;
            showChargeGiftDlg(type, false, true);
        } else if (IssueKey.ISSUE_OPEN_BIND_PHONE_DLG.equals(_key)) {
            showBindPhoneDialog();
        }

    }

    @Override
    protected void onDestroy() {
        // Unregisters first, so no event reaches this activity during the rest of teardown.
        DataChangeNotification.getInstance().removeObserver(this);
        LiveRoomDialogUtils.reset();
        GameUtils.closeWindow();
        super.onDestroy();
        // The provider started in the post from onCreate is closed here, after super.onDestroy.
        mKeyboardHeightProvider.close();
        if (mGiftListDialog != null) {
            mGiftListDialog.destory();
        }
        // Clears the shared static handler, which also cancels posts made by any other instance.
        mHandler.removeCallbacksAndMessages(null);

        // Removes the three observers added in initLayout, looking the views up again by id.
        if (mThemeManager != null) {
            mThemeManager.removeObserver(((OnThemeChangeObserver) findViewById(R.id.id_oper_bottom_view)));
            mThemeManager.removeObserver(((OnThemeChangeObserver) findViewById(R.id.mobile_bg)));
            mThemeManager.removeObserver(mMessageControlFragment);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys return true, so the default handling does not run and the music stream moves
        // by this activity's own steps. All other keys go to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                addMediaVolume(getMediaVolume());
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                cutMediaVolume(getMediaVolume());
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        if (mOperControlBottomVew != null) {
            // Passes keyboard height and orientation to the bottom bar. The observer is attached
            // in onResume.
            mOperControlBottomVew.onKeyboardHeightChanged(height, orientation);
        }
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
        // Maps LOGIN_FINISHED to onLoginFinish by method name. That method must stay public, keep
        // this name and take a CommonResult, or the lookup throws NoSuchMethodException.
        CommandMapBuilder.create(this, map).add(CommandID.LOGIN_FINISHED, "onLoginFinish");
    }

    public void onLoginFinish(CommonResult result) {
        // Rights are re-requested only after a successful login with a logged-in user.
        if (result.getResultCode() == ResultCode.SUCCESS && UserUtils.isLoggedIn()) {
            requestPermission();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one, so later getIntent calls, as in onRoomChanged, see
        // it.
        this.setIntent(intent);
        // The close_from_notify extra finishes the room without switching to another.
        if (intent.getBooleanExtra("close_from_notify", false)) {
            this.finish();
        } else {
            // A room_id equal to the current star id changes nothing except the analytics report
            // below. A missing room_id reads as 0.
            if (intent.getLongExtra("room_id", 0) != LiveCommonData.getStarId()) {
                LiveCommonData.initWithIntent(intent);
                LiveRoomDialogUtils.reset();
                requestPermission();
                // The new room is announced with a Data object that carries only its id, and
                // hybrid windows are closed.
                RoomListResult.Data data = new RoomListResult.Data();
                data.setId(intent.getLongExtra("room_id", 0));
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, data);
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_CLOSE_HYBRID_COM_WINDOWS);

                final long preRoomId = intent.getLongExtra("pre_room_id", 0);

                // After 500 ms, sends ISSUE_SHOW_BACK_PREV_LIVE_ROOM_BTN with pre_room_id, or with
                // 0L when that extra is absent or not positive.
                mHandler.postDelayed(new Runnable() {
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

        }
        // Runs for every new intent, including the close and same-room cases.
        SensorsUtils.getCurrentInstance().reportStartWatching();
    }

    @Override
    protected void onPause() {
        ActivityInfo.pauseActivity(this.getClass().getName());
        super.onPause();
        ActivityInfo.endPauseActivity(this.getClass().getName());
    }

    @Override
    public void onPhoneStateChanged(int state) {
        // Forwards the raw call state to listeners as ISSUE_NOTIFY_INCOMING_RING.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_INCOMING_RING, state);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request codes 1000, 1001 and 1003 are handled and all others are ignored. On any denial
        // each shows the same settings toast. On full grant, 1000 refreshes the network state,
        // 1003 broadcasts mic permission success and 1001 does nothing.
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
                break;
        }
    }

    @Override
    protected void onResume() {
        ActivityInfo.resumeActivity(this.getClass().getName());
        super.onResume();
        // The keyboard observer is attached again on every resume.
        mKeyboardHeightProvider.setKeyboardHeightObserver(this);
        ActivityInfo.endResumeTrace(this.getClass().getName());
    }

    @Override
    public void onRoomChanged(RoomListResult.Data _item) {
        // Writes the scrolled-to room's details into a builder made from the current intent, then
        // reloads LiveCommonData from getIntent(). It then repeats the per-room setup: dialog
        // limits are reset, rights requested, the room change broadcast, the back button sent 0L
        // and a new first-charge check started.
        LiveIntentBuilder intent = new LiveIntentBuilder(getIntent());
        // The city is empty when the item has no location.
        String _strLocation = _item.getLocation() != null ? _item.getLocation().getCity() : "";
        intent.putLiveInfo(_item.getIsLive(), _item.getId(), _item.getId(), _item.getNickName(), _item.getL(), _item.getPicUrl(),
                _item.getCoverUrl(), _item.getRealVisitorCount(), _strLocation, _item.getVtype(), _item.getLiveType(), _item.getFollowers());
        intent.setNearEntry(_item.isShowNearEntry());
        LiveCommonData.initWithIntent(getIntent());
        LiveRoomDialogUtils.reset();
        requestPermission();
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, _item);
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_BACK_PREV_LIVE_ROOM_BTN, 0L);
        checkShowFirstChargeDlg();
    }

    @Override
    protected void onStart() {
        ActivityInfo.onStartTrace(this.getClass().getName());
        super.onStart();
        ActivityInfo.endStartTrace(this.getClass().getName());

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

    private void updateTheme(ThemeEnum _value) {
    }

    @Override
    public void onRestart() {
        ActivityInfo.onReStartTrace(this.getClass().getName());
        super.onRestart();
        ActivityInfo.endReStartTrace(this.getClass().getName());
    }
}
