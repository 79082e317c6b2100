/*
 * Runs the anchor's full-screen mobile live broadcast screen. onCreate stops any playing video,
 * puts the stream player in the ANCHOR role, resets and fills LiveCommonData from the launch
 * Intent, and mounts MobileLiveStarFragment in id_star_fragment. After that the screen is driven
 * by notices from the DataChangeNotification hub. onDataChanged builds the message and gift-effect
 * fragments when the live starts, hides them and shows a closed-state fragment when it stops,
 * opens dialogs, animates the task badge and ends the screen on finish or kick notices. Volume
 * keys step the music stream here, and finish and onDestroy undo the shared state and the observer
 * registration.
 */
package com.welnotix.android.activity.mobile.show;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bonree.sdk.agent.engine.external.ActivityInfo;
import com.bonree.sdk.agent.engine.external.Instrumented;
import com.bonree.sdk.agent.engine.external.MethodInfo;
import com.welnotix.android.cloudapi.config.ExpenseType;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.cloudapi.data.UserInfo;
import com.welnotix.android.fragment.live.GiftEffectitveNewFragment;
import com.welnotix.android.fragment.live.MessageControlFragment;
import com.welnotix.android.fragment.live.MobileLiveStarFragment;
import com.welnotix.android.fragment.live.mobile.MobileCloseVideoStateFragment;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.modules.live.ROOMROLE;
import com.welnotix.android.utils.zegoPlayer.StreamPlayerManager;
import com.welnotix.android.framework.base.CallMonitor;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.modules.live.LiveIntentBuilder;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.utils.BaseAnimatorListener;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.PropertiesUtils;
import com.welnotix.android.theme_manager.ThemeColor;
import com.welnotix.android.theme_manager.ThemeEnum;
import com.welnotix.android.utils.GameUtils;
import com.welnotix.android.utils.PlayerManager;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.utils.ZegoApiManager;
import com.welnotix.android.widget.KeyboardHeightObserver;
import com.welnotix.android.widget.KeyboardHeightProvider;
import com.welnotix.android.widget.dialog.HistoryRankDialog;
import com.welnotix.android.widget.dialog.LiveRankDialog;
import com.welnotix.android.widget.dialog.LoveGroupRankDialog;
import com.welnotix.android.widget.dialog.PrivilegeDialog;
import com.welnotix.android.widget.live.H5JsActivityComWindow;
import com.welnotix.android.widget.live.bottom.OperControlBottomVew;
import com.welnotix.android.widget.live.gift.GiftListDialog;
import com.welnotix.android.widget.live.title.LiveTitleView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

/**
 * The activity is the observer for every key registered in registerDataObserver, the phone-state
 * listener and the keyboard-height observer. All of these callbacks end up in onDataChanged or
 * notice re-posts, so most behaviour after onCreate is decided by which keys arrive and in what
 * order.
 */
@Instrumented
public class MobileLiveStarActivity extends BaseActivity implements  CallMonitor.OnCallStateChangeListener, OnDataChangeObserver, View.OnClickListener, KeyboardHeightObserver
{
    private FragmentManager mFragmentManager;
    private KeyboardHeightProvider mKeyboardHeightProvider;
    /**
     * Kept so that a new task-complete notice can cancel a still-running animation before starting
     * another. The cancel fires the end/cancel listener, which snaps both views back to their rest
     * offsets.
     */
    private AnimatorSet animatorSet;

    /**
     * True until the closed-state fragment is first shown. Once it is cleared,
     * showMobileCloseVideoState(true) returns at once, so that fragment is created at most once
     * per activity instance.
     */
    private boolean isInitShowVideoStateFragmentFlag = true;

    @BindView(R.id.id_title_view)
    LiveTitleView mLiveTitleView;
    @BindView(R.id.id_oper_bottom_view)
    OperControlBottomVew mOperControlBottomVew;
    @BindView(R.id.id_gift_eff_fragment)
    FrameLayout mGiftFragment;
    @BindView(R.id.mobile_live_star_rootview)
    View mRootView;
    @BindView(R.id.layoutTasks)
    LinearLayout layoutTasks;
    /**
     * tvStarTask and tvTaskcomplete slide up together by their own heights when a star task
     * completes, then snap back to where they started.
     */
    @BindView(R.id.tvStarTask)
    ImageView tvStarTask;
    @BindView(R.id.tvTaskcomplete)
    ImageView tvTaskcomplete;

    //全屏模式下的消息列表fragment
    @BindView(R.id.id_message_control_fragment)
    FrameLayout mMessageControlLayout;
    /**
     * Created only when ISSUE_LIVE_START arrives, and null before that. A second start replaces it
     * with a fresh instance.
     */
    private MessageControlFragment mMessageControlFragment;
    /**
     * Created in initLayout during onCreate. onBackPressed and onActivityResult call into it
     * without a null check, so they rely on onCreate having run.
     */
    private MobileLiveStarFragment mStarFragment;
    /**
     * Created lazily on the first SELECT_SEND_GIFT notice and reused after that. finish releases
     * it and clears the field, so any later notice would build a new dialog.
     */
    private GiftListDialog mGiftListDialog;
    private PrivilegeDialog mPrivilegeDialog;
    private GiftEffectitveNewFragment mGiftEffrectFragment;

    //跟音量有关的参数
    private int maxVolume, stepVolume;
    /**
     * Used only for STREAM_MUSIC, which is the stream the volume keys adjust in this screen.
     */
    private AudioManager mAudioMgr;

    //视频关闭状态的fragment
    private MobileCloseVideoStateFragment mMobileCloseVideoStateFragment;

    /**
     * The player role and loopback are set before super.onCreate. ButterKnife.bind must come
     * before registerDataObserver because every notice handler touches bound views. Tracing starts
     * first and ends last so the measured span covers the whole setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(getClass().getName());
        PlayerManager.getInstance().stopVideo(false);
        //尝试释放内存
        try {
            System.gc();
        } catch (Exception e) {
        }

        if (ZegoApiManager.getSdkMode() != 0) {
            ZegoApiManager.setSdkMode(0);
            StreamPlayerManager.INSTANCE.getPlayer().setRoomRole(ROOMROLE.ANCHOR);
        }
        StreamPlayerManager.INSTANCE.getPlayer().setRoomRole(ROOMROLE.ANCHOR);
        ZegoApiManager.getInstance().getLiveRoom().enableLoopback(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_live_star);
        // Lets the layout extend behind the navigation bar. That is why initMessageView and
        // getBottomMargin add the navigation-bar height back as a bottom margin.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        ButterKnife.bind(this);
        registerDataObserver();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Looks up the platform dimension status_bar_height by name and pushes the root view down
        // by it, so content starts below the status bar. The cast requires the root view's parent
        // to be a RelativeLayout, otherwise a ClassCastException is thrown here.
        int statusBarHeight = this.getResources().getDimensionPixelSize(this.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
        layoutParams.topMargin = statusBarHeight;
        mRootView.setLayoutParams(layoutParams);

        // The shared live state is reset and filled before the star fragment transaction is
        // committed in initLayout.
        initLiveCommonData();
        layoutTasks.setOnClickListener(this);

        mFragmentManager = getSupportFragmentManager();
        mKeyboardHeightProvider = new KeyboardHeightProvider(this);
        final Handler handler = new Handler();
        // Starting the keyboard provider is posted to the main thread's queue, so it runs only
        // after onCreate and the current lifecycle step have returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mKeyboardHeightProvider.start();
            }
        });

        //处理音量键
        mAudioMgr = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = mAudioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Integer division: a maxVolume of 15 gives a step of 1 per key press, and 30 gives a step
        // of 2.
        stepVolume = maxVolume / 15;

        // The bottom bar and title stay hidden until ISSUE_LIVE_START calls initContentLayout.
        mOperControlBottomVew.setVisibility(View.GONE);
        mLiveTitleView.setVisibility(View.GONE);
        ThemeColor.getInstance().applyTheme(ThemeEnum.FullScreen);
        initLayout();
        requestInfo();
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    private void requestInfo() {
        RequestUtils.refreshUserInfoFlags(this, false, false, true, false, false, false);
    }

    /**
     * Clears shared live state first. If a user is logged in, their id (twice), nickname, level
     * and picture URL go to a LiveIntentBuilder that wraps the launch Intent. That call comes
     * before initWithIntent reads the same Intent. The logged-in branch assumes
     * getUserInfoResult().getData() is non-null.
     */
    private void initLiveCommonData() {
        LiveCommonData.resetState();
        LiveIntentBuilder intentBuilder = new LiveIntentBuilder(getIntent());
        //如果是自己登陆发起的直播就特殊处理
        if (UserUtils.isLoggedIn()) {
            UserInfo userInfo = UserUtils.getUserInfoResult().getData();
            intentBuilder.putLiveInfo(true, userInfo.getId(), userInfo.getId(), userInfo.getNickName(), userInfo.getLevel(), userInfo.getPicUrl(), null, 0, "", 0, 2, 0);
        }
        LiveCommonData.initWithIntent(getIntent());

        LiveCommonData.setIsStarLive(true);
        //最近访问添加或更新操作
        CommandCenter.getInstance().execute(new Command(CommandID.ADD_RECENTLY_VIEW_STAR));
    }

    /**
     * Keeps the existing top margin and sets the bottom margin to the given value plus 48 dp. For
     * example, if dpToPx(48) yields 96 px, a bottom value of 100 gives a margin of 196 px.
     */
    private void setMessageLayout(int bottom) {
        RelativeLayout.LayoutParams messageControlParams = (RelativeLayout.LayoutParams) mMessageControlLayout.getLayoutParams();
        messageControlParams.setMargins(0, messageControlParams.topMargin, 0, bottom + DisplayUtils.dpToPx(48));
        mMessageControlLayout.setLayoutParams(messageControlParams);
    }

    /**
     * Same pattern as setMessageLayout but without the extra 48 dp, so the gift frame's bottom
     * margin is exactly that much smaller than the message frame's.
     */
    private void setGiftFragmentLayout(int bottom) {
        RelativeLayout.LayoutParams messageControlParams = (RelativeLayout.LayoutParams) mGiftFragment.getLayoutParams();
        messageControlParams.setMargins(0, messageControlParams.topMargin, 0, bottom);
        mGiftFragment.setLayoutParams(messageControlParams);
    }


    /**
     * Each lifecycle override wraps the super call between a start and an end tracing call from
     * ActivityInfo, so the traced span includes the framework's own work.
     */
    @Override
    public void onRestart() {
        ActivityInfo.onReStartTrace(getClass().getName());
        super.onRestart();
        ActivityInfo.endReStartTrace(getClass().getName());
    }

    @Override
    public void onStart() {
        ActivityInfo.onStartTrace(getClass().getName());
        super.onStart();
        ActivityInfo.endStartTrace(getClass().getName());
    }

    @Override
    protected void onResume() {
        ActivityInfo.resumeActivity(getClass().getName());
        super.onResume();
        // The observer is set again on each resume. The provider itself is closed only in
        // onDestroy.
        mKeyboardHeightProvider.setKeyboardHeightObserver(this);
        ActivityInfo.endResumeTrace(getClass().getName());
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityInfo.stopActivity();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Uses replace, so only one fragment ever sits in id_star_fragment. commitAllowingStateLoss
     * avoids an exception if the state was already saved. The commit runs asynchronously, so the
     * fragment is not attached yet when this returns.
     */
    private void initLayout() {
        mStarFragment = new MobileLiveStarFragment();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(R.id.id_star_fragment, mStarFragment);
        transaction.commitAllowingStateLoss();
    }


    @Override
    public void onPause() {
        ActivityInfo.pauseActivity(getClass().getName());
        super.onPause();
        ActivityInfo.endPauseActivity(getClass().getName());
    }

    /**
     * Registers this instance for 16 keys, all handled in onDataChanged. removeObserver(this) in
     * onDestroy drops them again. ISSUE_ONKEY_BACK and ISSUE_NOTIFY_INCOMING_RING are only posted
     * by this class, never observed by it.
     */
    private void registerDataObserver() {
        DataChangeNotification.getInstance().addObserver(IssueKey.NOTIFY_LIVE_ACTIVITY_FINISH, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.NOTIFY_KICK_ME_OUT_OF_ROOM, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_GAME_WINDOW, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_GAME_TRANSPARENT_WEB, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.SELECT_SEND_GIFT, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_PRIVILEGE, this);

        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SETTING_MSG_MARGIN, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIVE_START, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIVE_STOP, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAR_TASK_COMPLETE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_LIANMAI_START_VIDEO, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_LIANMAI_STOP, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_LIVE_RANK_DIALOG, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_HISTORY_RANK_DIALOG, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_LOVEGROUP_RANK_DIALOG, this);
    }

    /**
     * The value's type depends on the key: an Integer margin for the margin key, a To or Integer
     * for gift selection, an ExpenseType or null for history rank, and an opaque object passed on
     * to GameUtils for the game keys. A value of the wrong type makes a cast throw.
     */
    @Override
    public void onDataChanged(final IssueKey key, final Object value) {
        // ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW ends the screen here. The closed-state fragment
        // is shown only on ISSUE_LIVE_STOP.
        if (IssueKey.NOTIFY_LIVE_ACTIVITY_FINISH.equals(key) || IssueKey.NOTIFY_KICK_ME_OUT_OF_ROOM.equals(key) || IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW.equals(key)) {
            finish();
        } else if (IssueKey.ISSUE_OPEN_GAME_WINDOW.equals(key)) {
            // getBottomMargin passes the navigation-bar height, or 0 without one. The boolean
            // selects the transparent-web variant of the game view.
            GameUtils.showGame(this, mRootView, value, false, getBottomMargin());
        } else if (IssueKey.ISSUE_OPEN_GAME_TRANSPARENT_WEB.equals(key)) {
            GameUtils.showGame(this, mRootView, value, true, getBottomMargin());
        } else if (IssueKey.SELECT_SEND_GIFT.equals(key)) {
            // The dialog is reused across notices. A To value sets the recipient, an Integer
            // selects a gift, and any other value opens it unchanged. show is skipped if the
            // dialog is already open, so repeat notices update it in place.
            if (mGiftListDialog == null) {
                mGiftListDialog = new GiftListDialog(this);
            }
            if (value instanceof To) {
                To msgFrom = (To) value;
                mGiftListDialog.setSelectedMessageFrom(msgFrom);
            } else if (value instanceof Integer) {
                int selectedGift = (int) value;
                mGiftListDialog.setSelectGift(selectedGift);
            }
            if (!mGiftListDialog.isShowing()) {
                mGiftListDialog.show();
            }
        } else if (IssueKey.ISSUE_SHOW_PRIVILEGE.equals(key)) {
            if (mPrivilegeDialog == null) {
                mPrivilegeDialog = new PrivilegeDialog(this);
            }
            if (!mPrivilegeDialog.isShowing()) {
                mPrivilegeDialog.show();
            }
        } else if (IssueKey.ISSUE_NOTIFY_SETTING_MSG_MARGIN.equals(key)) {
            // The unboxing cast throws on a null or non-Integer value. The same margin goes to
            // both frames, and the message frame adds 48 dp on top of it.
            int margin = (int) value;
            setMessageLayout(margin);
            setGiftFragmentLayout(margin);
        } else if (IssueKey.ISSUE_LIVE_START.equals(key)) {
            initContentLayout();
        } else if (IssueKey.ISSUE_LIVE_STOP.equals(key)) {
            // The closed-state fragment is added before the live content is hidden.
            showMobileCloseVideoState(true);
            hideContentLayout();
        } else if (IssueKey.ISSUE_STAR_TASK_COMPLETE.equals(key)) {
            // Cancelling a running set fires the listener, which restores the offsets captured by
            // that earlier run. The rest positions read just below are therefore not taken
            // mid-slide.
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.cancel();
            }
            final float ty1 = tvStarTask.getTranslationY();
            final float ty2 = tvTaskcomplete.getTranslationY();
            ObjectAnimator objectAnimator1 = new ObjectAnimator();
            // Each view moves up by its own height. For example, tvStarTask at 0 with a height of
            // 60 px goes from 0 to -60 over the 1200 ms duration. Only the second animator has a
            // listener, but both run the same duration together, so its end resets both views.
            objectAnimator1 = ObjectAnimator.ofFloat(tvStarTask, "translationY", ty1, ty1 - tvStarTask.getHeight());
            ObjectAnimator objectAnimator2 = new ObjectAnimator();
            objectAnimator2 = ObjectAnimator.ofFloat(tvTaskcomplete, "translationY", ty2, ty2 - tvTaskcomplete.getHeight());
            objectAnimator2.addListener(new BaseAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    reset(ty1, ty2);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    reset(ty1, ty2);
                }
            });
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(objectAnimator1, objectAnimator2);
            animatorSet.setDuration(1200);
            animatorSet.start();
        } else if (IssueKey.ISSUE_NOTIFY_LIANMAI_START_VIDEO.equals(key)) {
            handleVideoSizeByType(true);
        } else if (IssueKey.ISSUE_NOTIFY_LIANMAI_STOP.equals(key)) {
            handleVideoSizeByType(false);
        } else if (IssueKey.ISSUE_SHOW_LIVE_RANK_DIALOG.equals(key)) {

            // No rank dialog is opened once the activity is finishing.
            if (isFinishing()) {
                return;
            }
            new LiveRankDialog().show(MobileLiveStarActivity.this.getSupportFragmentManager(), "LiveRankDialog");
        } else if (IssueKey.ISSUE_SHOW_LOVEGROUP_RANK_DIALOG.equals(key)) {

            if (isFinishing()) {
                return;
            }
            new LoveGroupRankDialog().show(MobileLiveStarActivity.this.getSupportFragmentManager(), "LoveGroupRankDialog");
        } else if (IssueKey.ISSUE_SHOW_HISTORY_RANK_DIALOG.equals(key)){
            if (isFinishing()) {
                return;
            }
            // A null value leaves the dialog's own default type. A non-null value that is not an
            // ExpenseType throws a ClassCastException.
            ExpenseType type = null;
            HistoryRankDialog dialog = new HistoryRankDialog();
            if (value != null) {
                type = (ExpenseType)value;
                dialog.setType(type);
            }

            dialog.show(MobileLiveStarActivity.this.getSupportFragmentManager(), "HistoryRankDialog");
        }
    }

    private void reset(float ty1, float ty2) {
        tvStarTask.setTranslationY(ty1);
        tvTaskcomplete.setTranslationY(ty2);
    }

    /**
     * The observer is removed first, so no notice reaches the activity during teardown. close is
     * called without a null check, which relies on onCreate having created the provider.
     */
    @Override
    protected void onDestroy() {
        DataChangeNotification.getInstance().removeObserver(this);
        super.onDestroy();
        mKeyboardHeightProvider.close();
        if (mOperControlBottomVew != null) {
            mOperControlBottomVew.stopAnimations();
        }
    }

    /**
     * Every result is forwarded to the star fragment regardless of requestCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mStarFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * While the soft keyboard is open, back only posts ISSUE_ONKEY_BACK for listeners to handle
     * input. While live, the star fragment's close dialog replaces leaving the screen. Otherwise
     * the default back behaviour runs.
     */
    @Override
    public void onBackPressed() {
        if (InputMethodUtils.isSoftInputShown()) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ONKEY_BACK);
            return;
        }
        if (mStarFragment.isLive()) {
            mStarFragment.showCloseDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The raw phone state is re-posted unchanged as ISSUE_NOTIFY_INCOMING_RING for other parts of
     * the screen to react to.
     */
    @Override
    public void onPhoneStateChanged(int state) {
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_INCOMING_RING, state);
    }

    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {

    }

    /**
     * Only layoutTasks is handled. It opens the star-tasks page from PropertiesUtils in a
     * full-size window with a transparent background, anchored at the bottom of the root view. The
     * MethodInfo calls and trackViewOnClick bracket the handler for click tracking.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        MethodInfo.onClickEventEnter(v, this);
        if (v == layoutTasks) {
            H5JsActivityComWindow taskWindowView = new H5JsActivityComWindow(MobileLiveStarActivity.this, PropertiesUtils.getAct2339Flint().getStar_tasks());
            SensorsAutoTrackUtils.getInstance().trackEvent("A087b026");
            taskWindowView.makeTransparent();
            taskWindowView.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            taskWindowView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            taskWindowView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The window is not shown once the activity is finishing.
            if (!this.isFinishing()) {
                taskWindowView.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
                taskWindowView.onCleanup();
            }
        }
        MethodInfo.onClickEventEnd();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private int getMediaVolume() {
        int index = mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        return index;
    }

    private void setMediaVolume(int value) {
        // FLAG_PLAY_SOUND plays the feedback tone. Without FLAG_SHOW_UI, the system volume panel
        // does not appear, so the bottom bar's progress is the only visual feedback.
        mAudioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, value, AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * Both volume keys are consumed by returning true, so the default volume handling does not
     * run. All other keys fall through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                cutMediaVolume(getMediaVolume());
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                addMediaVolume(getMediaVolume());
                return true;
            default:
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clamps at 0. For example, a volume of 1 with a step of 2 gives -1, which becomes 0. If the
     * bottom view is null nothing changes, even though onKeyDown has already consumed the key.
     */
    private void cutMediaVolume(int volume) {
        if (mOperControlBottomVew != null) {
            volume = volume - stepVolume;
            if (volume <= 0) {
                volume = 0;
            }
            setMediaVolume(volume);
            mOperControlBottomVew.updateVoiceProgress(volume);
        }
    }

    /**
     * Clamps at maxVolume. For example, with a maximum of 15 and a step of 1, a volume of 15
     * becomes 16 and is clamped back to 15.
     */
    private void addMediaVolume(int volume) {
        if (mOperControlBottomVew != null) {
            volume = volume + stepVolume;
            if (volume >= maxVolume) {
                volume = maxVolume;
            }
            setMediaVolume(volume);
            mOperControlBottomVew.updateVoiceProgress(volume);
        }
    }

    /**
     * Shared live state is cleared and fragments are released as soon as finish is called, without
     * waiting for onDestroy.
     */
    @Override
    public void finish() {
        ActivityInfo.finishActivity(getClass().getName());
        super.finish();
        LiveCommonData.resetState();
        releaseFragment();
        if (mGiftListDialog != null) {
            mGiftListDialog.release();
            mGiftListDialog = null;
        }
    }

    public void handleVideoSizeByType(boolean isSelect) {
    }


    /**
     * The show path creates the fragment only once: it makes the container visible, commits it,
     * clears the flag, records a screen view and applies the FullScreen theme to the title. The
     * hide path removes the fragment and hides the container but leaves the flag cleared, so the
     * fragment cannot be shown again.
     */
    private void showMobileCloseVideoState(boolean show) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (show) {
            if (!isInitShowVideoStateFragmentFlag) {
                return;
            }
            if (mMobileCloseVideoStateFragment == null) {
                mMobileCloseVideoStateFragment = new MobileCloseVideoStateFragment();
                findViewById(R.id.mobile_close_state_content).setVisibility(View.VISIBLE);
                fragmentManager.beginTransaction().replace(R.id.mobile_close_state_content, mMobileCloseVideoStateFragment).commitAllowingStateLoss();
                isInitShowVideoStateFragmentFlag = false;
                mMobileCloseVideoStateFragment.trackViewScreen();
                mLiveTitleView.onThemeChange(ThemeEnum.FullScreen);
            }
            return;
        } else {
            if (mMobileCloseVideoStateFragment != null) {
                findViewById(R.id.mobile_close_state_content).setVisibility(View.GONE);
                fragmentManager.beginTransaction().remove(mMobileCloseVideoStateFragment).commitAllowingStateLoss();
                mMobileCloseVideoStateFragment = null;
            }
        }
    }

    /**
     * Returns the platform's navigation_bar_height dimension when a navigation bar is present, and
     * 0 otherwise.
     */
    public int getBottomMargin() {
        int bottomMargin = 0;
        if (KeyboardHeightProvider.hasNavigationBar(this, getWindow())) {
            bottomMargin = this.getResources().getDimensionPixelSize(this.getResources().getIdentifier("navigation_bar_height", "dimen", "android"));
        }
        return bottomMargin;
    }


    /**
     * 隐藏界面
     */
    private void hideContentLayout() {
        // Only visibility changes here. Fragments already in the message and gift frames stay
        // attached.
        mOperControlBottomVew.setVisibility(View.GONE);
        mLiveTitleView.setVisibility(View.GONE);
        layoutTasks.setVisibility(View.GONE);

        mMessageControlLayout.setVisibility(View.GONE);
        mGiftFragment.setVisibility(View.GONE);
    }

    /**
     * Builds fresh effect and message fragments on each live start. replace swaps out any earlier
     * instances instead of stacking new ones on top.
     */
    private void initContentLayout() {
        //特效fragment
        mGiftEffrectFragment = new GiftEffectitveNewFragment();
        //消息列表fragment
        mMessageControlFragment = new MessageControlFragment();

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(R.id.id_gift_eff_fragment, mGiftEffrectFragment);
        transaction.replace(R.id.id_message_control_fragment, mMessageControlFragment);
        transaction.commitAllowingStateLoss();

        initMessageView();

        mOperControlBottomVew.setVisibility(View.VISIBLE);
        mOperControlBottomVew.onThemeChange(ThemeEnum.FullScreen);
        mOperControlBottomVew.showShareBtn();
        mOperControlBottomVew.updateLiveModeView();
        mOperControlBottomVew.stopFreeGiftCounter();
        mOperControlBottomVew.hideTaskBtnLayout();

        mLiveTitleView.setVisibility(View.VISIBLE);
        mLiveTitleView.setCloseBt(View.GONE);

        // The task entry follows the PropertiesUtils toggle each time the live starts.
        if (PropertiesUtils.isStarTaskEntryToggle()) {
            layoutTasks.setVisibility(View.VISIBLE);
        } else {
            layoutTasks.setVisibility(View.GONE);
        }

    }

    /**
     * Unlike setMessageLayout, this resets the message frame's top margin to 0. It also fixes the
     * frame's height at 200 dp and sets its bottom margin to the navigation height plus 48 dp. For
     * example, with a 96 px navigation bar and dpToPx(48) giving 144 px, the margin is 240 px. The
     * bottom bar sits exactly at the navigation height.
     */
    private void initMessageView() {
        int navigationHeight = 0;
        if (KeyboardHeightProvider.hasNavigationBar(this, getWindow())) {
            navigationHeight = this.getResources().getDimensionPixelSize(this.getResources().getIdentifier("navigation_bar_height", "dimen", "android"));
        }
        RelativeLayout.LayoutParams messageControlParams = (RelativeLayout.LayoutParams) mMessageControlLayout.getLayoutParams();
        messageControlParams.setMargins(0, 0, 0, navigationHeight + DisplayUtils.dpToPx(48));
        messageControlParams.height = DisplayUtils.dpToPx(200);
        mMessageControlLayout.setLayoutParams(messageControlParams);

        RelativeLayout.LayoutParams iconBottomParams = (RelativeLayout.LayoutParams) mOperControlBottomVew.getLayoutParams();
        iconBottomParams.setMargins(0, 0, 0, navigationHeight);
        mOperControlBottomVew.setLayoutParams(iconBottomParams);
    }
}
