/*
 * Runs a one-to-one private audio chat screen between the logged-in user and another party. On
 * creation it locks audio publishing, connects the room socket, fills the shared live-room state
 * from the launching intent, registers for notifications and starts publishing local audio. When a
 * start notification arrives, it fetches the chat status and caches it, then shows and plays the
 * other party's stream while a handler ticks the elapsed seconds. The close button, the back
 * dialog and the stop notifications all lead to finish(), which stops publishing, disconnects the
 * socket, ends the chat on the server and reopens the previous room after a second.
 */
package com.welnotix.android.activity.mobile.show;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.welnotix.android.cloudapi.AudioRoomLiveAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.data.Message.AudioManyChatSpeak;
import com.welnotix.android.cloudapi.data.Message.AudioRoomPrivateOfficialStop;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.cloudapi.result.AudioRoomPrivateStatusResult;
import com.welnotix.android.cloudapi.result.PayMoneyBean;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.fragment.live.GiftEffectitveNewFragment;
import com.welnotix.android.fragment.live.mobile.LiveAudioManager;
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
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.PermissionUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.utils.ZegoApiManager;
import com.welnotix.android.widget.KeyboardHeightProvider;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.dialog.PayLiveDialog;
import com.welnotix.android.widget.live.gift.AudioRoomGiftListDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * 悄悄话页面
 */
@Instrumented
public class AudioRoomPrivateChatActivity extends BaseActivity implements CallMonitor.OnCallStateChangeListener, OnDataChangeObserver, View.OnClickListener {

    /**
     * Intent extra keys read in initLiveCommonData. ARTIST_ID feeds isArtist() and the socket
     * target, INVITE_ID identifies the chat in the status, stop and publish calls, and PRE_ROOM_ID
     * is the room reopened after finishing.
     */
    public static final String ARTIST_ID = "artist_id";
    public static final String USER_ID = "user_id";
    public static final String INVITE_ID = "invite_id";
    public static final String PRE_ROOM_ID = "pre_roomid";

    private FragmentManager mFragmentManager;
    private GiftEffectitveNewFragment mGiftEffrectFragment;

    @BindView(R.id.id_gift_eff_fragment)
    FrameLayout mGiftFragment;
    @BindView(R.id.video_layout)
    RelativeLayout mRootView;

    @BindView(R.id.user_pic)
    RoundImageView mUserPic;

    @BindView(R.id.appointment_time)
    TextView mAppointmentTime;

    @BindView(R.id.user_nick)
    TextView nickname;
    @BindView(R.id.snd_gift_btn)
    RoundTextView mSndGiftBtn;
    @BindView(R.id.finish_private_audio_chat)
    LinearLayout mFinishPrivAudioChat;
    @BindView(R.id.user_pic_speaking)
    ImageView mUserPicSpeaking;

    @BindView(R.id.private_room_title)
    TextView mPrivateRoomTitle;
    private LiveAudioManager mLiveAudioManager;

    private long artistid = 0;
    private long userid = 0;
    /**
     * getStringExtra replaces this empty default, so inviteid is null when the launching intent
     * has no INVITE_ID extra.
     */
    private String inviteid = "";
    private long preRoomid = 0;

    private AudioRoomGiftListDialog mGiftListDialog;
    /**
     * 支付弹窗
     */
    private PayLiveDialog mPayLiveDialog;

    /**
     * The only message code the timer handler reacts to. Any other code is ignored.
     */
    private static final int TIME_UPDATE = 256;

    /**
     * Elapsed seconds. Only the handler tick increments it, and it starts at zero for each
     * activity instance.
     */
    private long time = 0;

    /**
     * Set on the first finish() call so that later calls return before repeating the teardown.
     */
    private boolean mFinished = false;

    /**
     * Created during construction on the main thread, so it posts to the main looper. Each
     * TIME_UPDATE adds one second and calls updateTimeView(), which posts the next tick, so the
     * chain keeps itself going until finish() clears the handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_UPDATE:
                    time++;
                    updateTimeView();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Turns seconds into "mm:ss". Minutes are taken modulo 60 and only minutes and seconds reach
     * the string, so 3725 gives s=5, then diff=62, then m=2, and the result is "02:05".
     */
    private String format(long diff) {
        int s = (int) (diff % 60);
        diff = diff / 60;
        int m = (int) (diff % 60);
        diff /= 60;

        int h = (int) (diff % 60);
        return String.format("%02d:%02d", m, s);

    }

    /**
     * Needs the ButterKnife-bound views, so it must run after bind(). It installs a fresh
     * gift-effect fragment in the container and wires both buttons to this activity's onClick.
     */
    private void initLayout() {
        mGiftEffrectFragment = new GiftEffectitveNewFragment();
        if (mFragmentManager == null) {
            mFragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(R.id.id_gift_eff_fragment, mGiftEffrectFragment);
        // Does not throw if the state was already saved, but the transaction may then be lost on
        // restore.
        transaction.commitAllowingStateLoss();
        mSndGiftBtn.setOnClickListener(this);
        mFinishPrivAudioChat.setOnClickListener(this);
        // An artist cannot send gifts here. INVISIBLE rather than GONE keeps the button's space in
        // the layout.
        if (isArtist()) {
            mSndGiftBtn.setVisibility(View.INVISIBLE);
        } else {
            mSndGiftBtn.setVisibility(View.VISIBLE);
        }
    }

    private void initLiveCommonData() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves an id at 0. The socket is connected using artistid as the
            // room id.
            artistid = intent.getLongExtra(ARTIST_ID, 0);
            userid = intent.getLongExtra(USER_ID, 0);
            inviteid = intent.getStringExtra(INVITE_ID);
            preRoomid = intent.getLongExtra(PRE_ROOM_ID, 0);
            CommandCenter.getInstance().execute(
                    new Command(CommandID.CONNECT_SOCKET, artistid, true, new StarRoomInfo.RoomExtraInfo())
            );
            LogUtils.debug("lisi", "artistid=" + artistid);
            Log.d("connectWebSocket", "CONNECT_SOCKET1");
        }
        // The reset runs before parseIntent, so the parsed values are the ones left in place for
        // the rest of the screen.
        LiveCommonData.resetState();
        LiveCommonData.parseIntent(getIntent());
        LiveCommonData.setRoomDetached(false);
        LiveCommonData.setNewUser(getIntent().getBooleanExtra("new_user", false));
        CommandCenter.getInstance().execute(new Command(CommandID.ADD_RECENTLY_VIEW_STAR));
    }

    /**
     * Runs only after a status request succeeds, and reads the cache rather than the callback
     * argument. If the current user is the artist in the status, the viewer's picture and stream
     * are shown; otherwise the artist's are. The remote party's id, as a string, is the stream id.
     * Nothing happens when the cache is empty.
     */
    private void initView() {
        AudioRoomPrivateStatusResult privateStatusResult = Cache.getAudioRoomPrivateStatus();
        if (privateStatusResult != null) {
            // From here on, LiveCommonData.getStarId() returns this room id, for example in
            // requestPermission() after a later login.
            LiveCommonData.setStarId(privateStatusResult.getRoom_id());
            AudioRoomPrivateStatusResult.PrivateUser artists = privateStatusResult.getArtists();
            AudioRoomPrivateStatusResult.PrivateUser userInfo = privateStatusResult.getUserinfo();
            if (artists.getId() == UserUtils.getUserId()) {
                ImageUtils.loadImage(mUserPic, userInfo.getPic(), DisplayUtils.dpToPx(96), DisplayUtils.dpToPx(96), R.drawable.default_user_bg);
                nickname.setText(userInfo.getNickname());
                playStream(String.valueOf(userInfo.getId()));
            } else {
                ImageUtils.loadImage(mUserPic, artists.getPic(), DisplayUtils.dpToPx(96), DisplayUtils.dpToPx(96), R.drawable.default_user_bg);
                nickname.setText(artists.getNickname());
                playStream(String.valueOf(artists.getId()));
            }
            // The first call here starts the one-second chain. The timer therefore counts from
            // when the status arrives, not from onCreate.
            updateTimeView();
        }
    }

    private void onFinish() {
        finish();
    }


    /**
     * Plays the remote party's audio by stream id. No render view is passed.
     */
    private void playStream(String streamId) {
        ZegoApiManager.getInstance().getLiveRoom().startPlayingStream(streamId, null);
    }

    /**
     * Publishes local audio tied to the invite id. mLiveAudioManager must already exist, which
     * onCreate ensures before calling this.
     */
    private void publishStream() {
        mLiveAudioManager.startPublish("", 0, inviteid, false);
    }


    /**
     * Every key routes to onDataChanged. onDestroy removes this observer from all keys at once.
     */
    private void registerDataObserver() {
        DataChangeNotification.getInstance().addObserver(IssueKey.NOTIFY_LIVE_ACTIVITY_FINISH, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_GAME_WINDOW, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_GAME_TRANSPARENT_WEB, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.SELECT_SEND_GIFT, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_AUDIO_ROOM_PRIVATE_STOP, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_AUDIO_ROOM_PRIVATE_OFFICAL_STOP, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_AUDIO_ROOM_PRIVATE_START, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_AUDIO_CHAT_SPEAKING, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_AUDIO_ROOM_PRIVATE_STOP, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_LIVE_PAY_DLG, this);
    }

    private void requestPermission() {
        // Refreshes the user's flags, then asks whether the user is kicked or muted in the current
        // star id. In onCreate that id comes from the intent parse, because initView has not run
        // yet.
        RequestUtils.refreshUserInfoFlags(this, false, false, true, false, false, false);
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_KICK, LiveCommonData.getStarId()));// 请求被禁或被踢状态
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_SHUT_UP, LiveCommonData.getStarId(), false));// 请求被禁言状态

    }

    /**
     * 请求悄悄话状态
     */
    private void requestPrivateStatus() {
        // On failure nothing is shown and the timer chain never starts, so the screen keeps its
        // placeholder picture and text.
        AudioRoomLiveAPI.getPrivateChatStatus(UserUtils.getTokenKey(), inviteid).execute(UserUtils.getTokenKey(), new RequestCallback<AudioRoomPrivateStatusResult>() {
            @Override
            public void onRequestSuccess(AudioRoomPrivateStatusResult baseResult) {
                // Must come before initView(), because initView reads the cache and not
                // baseResult.
                Cache.saveAudioRoomPrivateStatus(baseResult);
                initView();
            }

            @Override
            public void onRequestFailure(AudioRoomPrivateStatusResult baseResult) {

            }
        });
    }

    /**
     * Shows the speaking indicator and starts its frame animation, then hides it after 2000 ms.
     * The hide runnables are not cancelled, so each one fires 2000 ms after its own call.
     */
    private void setAudioChattingView() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Assumes the layout gives this ImageView an AnimationDrawable. Any other drawable
                // fails the cast.
                AnimationDrawable smsAnimationDrawable = (AnimationDrawable) (mUserPicSpeaking
                        .getDrawable());
                smsAnimationDrawable.stop();
                mUserPicSpeaking.setVisibility(View.INVISIBLE);
            }
        };

        mUserPicSpeaking.setVisibility(View.VISIBLE);
        AnimationDrawable smsAnimationDrawable = (AnimationDrawable) mUserPicSpeaking.getDrawable();

        smsAnimationDrawable.start();

        mUserPicSpeaking.postDelayed(runnable, 2000);
    }

    private void setGiftFragmentLayout(int bottom) {
        // Keeps the current top margin, sets the bottom margin to the given value and zeroes the
        // left and right margins. The parent must be a RelativeLayout for the cast to hold.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mGiftFragment.getLayoutParams();
        params.setMargins(0, params.topMargin, 0, bottom);
        mGiftFragment.setLayoutParams(params);
    }

    /**
     * 结束悄悄话
     */
    private void stopPrivateChat() {
        // Both outcomes are ignored. This runs from finish(), after the screen is already closing,
        // so no UI follows either way.
        AudioRoomLiveAPI.stopPrivateChat(UserUtils.getTokenKey(), inviteid).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
            @Override
            public void onRequestFailure(BaseResult baseResult) {
            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
            }
        });
    }

    /**
     * Each call replaces any pending TIME_UPDATE with one new one before rendering, so only one
     * once-per-second chain runs at a time.
     */
    private void updateTimeView() {
        // mHandler is null after finish(), so no tick is scheduled and no text is set once the
        // teardown has run.
        if (mHandler == null) {
            return;
        }
        mHandler.removeMessages(TIME_UPDATE);
        mHandler.sendEmptyMessageDelayed(TIME_UPDATE, 1000);
        String timeText = format(time);
        // The formatted time is inserted into the resource string. For example, time=65 inserts
        // "01:05".
        mAppointmentTime.setText(getResources().getString(R.string.audio_room_private_appointment_time, timeText));
    }

    /**
     * A public entry point that goes through the same once-only finish() teardown.
     */
    public void closeActivity() {
        finish();
    }

    /**
     * super.finish() runs first and the teardown follows. The handler is emptied and set to null
     * so no further TIME_UPDATE tick runs, and the publish lock taken in onCreate is released
     * here. finish() is reached from the close button, the back dialog and both stop
     * notifications, and only the first call runs these steps.
     */
    @Override
    public void finish() {
        if (mFinished) {
            return;
        }
        mFinished = true;
        // Tracing hook paired with startTraceActivity in onCreate.
        ActivityInfo.finishActivity(this.getClass().getName());
        super.finish();
        if (mGiftListDialog != null) {
            mGiftListDialog.release();
            mGiftListDialog = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // Stops the local stream before the lock is released, so another screen cannot start
        // publishing while this one still is.
        mLiveAudioManager.stopPublishAudioStream();
        LiveAudioManager.setPublishLocked(false);
        // Undoes the CONNECT_SOCKET issued in initLiveCommonData.
        CommandCenter.getInstance().execute(new Command(CommandID.DISCONNECT_SOCKET));
        stopPrivateChat();
        // When this is the only tracked activity and no MainActivity is open, the main screen is
        // started so the app still has a screen when this one closes.
        if (ActivityManager.getInstance().getActivities().size() <= 1
                && !ActivityManager.getInstance().containsActivity(MainActivity.class)) {
            MainActivity.startMainActivity(this);
        }
        // A new Handler, separate from mHandler, so the removeCallbacksAndMessages above does not
        // cancel this post. The previous room opens about one second after finish().
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 重新回到公屏
                StarRoomInfo info = new StarRoomInfo(true, preRoomid, preRoomid, null, "", null, 0, 0, "", 0, 0, 0L, 0, 0, null);
                ShowUtils.startLiveActivity(AudioRoomPrivateChatActivity.this, info, AudioRoomChatActivity.class);
            }
        }, 1000);
    }

    /**
     * Returns 0 when there is no navigation bar. Otherwise it returns the system dimen named
     * navigation_bar_height, looked up in the android package by name.
     */
    public int getBottomMargin() {
        if (!KeyboardHeightProvider.hasNavigationBar(this, getWindow()))
            return 0;
        return getResources().getDimensionPixelSize(getResources().getIdentifier("navigation_bar_height", "dimen", "android"));
    }

    /**
     * Compares the logged-in id with the intent's artist id. With no ARTIST_ID extra, artistid
     * stays 0.
     */
    public boolean isArtist() {
        return UserUtils.getUserId() == artistid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * If the soft keyboard is up, the press is turned into ISSUE_ONKEY_BACK and consumed. If the
     * user is on the mic, a confirm dialog opens, and its negative listener, on the exit-labelled
     * button, calls finish(). Otherwise the default back handling finishes the activity, which
     * also reaches the overridden finish().
     */
    @Override
    public void onBackPressed() {
        if (InputMethodUtils.isSoftInputShown()) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ONKEY_BACK);
            return;
        }
        if (LiveCommonData.isSelfOnMic()) {
            StandardDialog homeDialog = new StandardDialog(this);
            homeDialog.setCanceledOnTouchOutside(false);
            homeDialog.setContentText(getString(R.string.mic_exit_tip));
            homeDialog.setPositiveButtonText(getString(R.string.continue_mic));
            homeDialog.setCancelButtonText(getString(R.string.exit_tip));
            homeDialog.setNegativeButtonClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    MethodInfo.onClickEventEnter(v, AudioRoomPrivateChatActivity.class);
                    finish();
                    MethodInfo.onClickEventEnd();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            homeDialog.show();
            return;
        }
        super.onBackPressed();

    }

    /**
     * The close button leads to finish(). The gift button builds a recipient from the cached
     * artist and broadcasts SELECT_SEND_GIFT, which this same activity observes in order to open
     * the gift dialog. Before any status is cached, the gift button does nothing.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        MethodInfo.onClickEventEnter(v, this);
        if (mFinishPrivAudioChat == v) {
            onFinish();
        } else if (mSndGiftBtn == v) {
            AudioRoomPrivateStatusResult privateStatusResult = Cache.getAudioRoomPrivateStatus();
            if (privateStatusResult != null) {
                To to = new To();
                to.setPic(privateStatusResult.getArtists().getPic());
                to.setId(privateStatusResult.getArtists().getId());
                to.setNickName(privateStatusResult.getArtists().getNickname());
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SELECT_SEND_GIFT, to);
            }
        }
        MethodInfo.onClickEventEnd();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Order matters here. The audio-room flag and the publish lock are set before super.onCreate,
     * and views are bound after setContentView and before initLayout uses them. The audio manager
     * is created before publishStream() needs it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(this.getClass().getName());
        try {
            System.gc();
        } catch (Exception e) {

        }
        ZegoApiManager.getInstance().ensureInitialized();
        LiveCommonData.setAudioRoom(true);
        // Stays locked for the whole screen. Only finish() releases it.
        LiveAudioManager.setPublishLocked(true);
        super.onCreate(savedInstanceState);
        initLiveCommonData();
        setContentView(R.layout.layout_private_audio_room);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        ButterKnife.bind(this);
        registerDataObserver();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Pushes the root layout down by the status bar height. The cast requires the root's
        // parent to be a FrameLayout.
        int statusBarHeight = getResources().getDimensionPixelSize(getResources().getIdentifier("status_bar_height", "dimen", "android"));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRootView.getLayoutParams();
        params.topMargin = statusBarHeight;
        mRootView.setLayoutParams(params);
        initLayout();
        requestPermission();

        // Created only if absent and configured before the first publish. onDestroy releases it.
        if (mLiveAudioManager == null) {
            mLiveAudioManager = new LiveAudioManager();
            mLiveAudioManager.init(this, false);
            mLiveAudioManager.setMode(2);
        }
        publishStream();
        ActivityInfo.endTraceActivity(this.getClass().getName());
    }

    /**
     * Handles notifications by key. For SELECT_SEND_GIFT, the dialog is created once and reused. A
     * To value selects the recipient and an Integer selects a gift id. The dialog is shown only if
     * hidden, with the To value or with null for any other value type.
     */
    @Override
    public void onDataChanged(IssueKey key, Object value) {

        if (IssueKey.SELECT_SEND_GIFT.equals(key)) {
            if (null == mGiftListDialog) {
                mGiftListDialog = new AudioRoomGiftListDialog(this);
                mGiftListDialog.setThemeType(1);
            }
            boolean instanceofTo = value instanceof To;
            if (instanceofTo) {
                To to = (To) value;
                mGiftListDialog.setSelectedMessageFrom(to, false);
            } else if (value instanceof Integer) {
                int selectedGiftId = (Integer) value;
                mGiftListDialog.setSelectGift(selectedGiftId);
            }
            if (!mGiftListDialog.isShowing()) {
                if (instanceofTo) {
                    mGiftListDialog.show((To) value);
                } else {
                    mGiftListDialog.show(null);
                }
            }
        } else if (IssueKey.ISSUE_NOTIFY_AUDIO_ROOM_PRIVATE_START.equals(key)) {
            // A start notification triggers the status fetch, which then fills the view and starts
            // the timer.
            requestPrivateStatus();
        } else if (IssueKey.ISSUE_AUDIO_CHAT_SPEAKING.equals(key)) {
            // Assumes an AudioManyChatSpeak value. A null value and the user's own speaking are
            // both ignored, so only the other party lights up the indicator.
            AudioManyChatSpeak audioManyChatSpeak = (AudioManyChatSpeak) value;
            if (audioManyChatSpeak != null
                    && UserUtils.getUserId() != audioManyChatSpeak.getmData().getUser_id()) {
                setAudioChattingView();
            }
        } else if (IssueKey.ISSUE_NOTIFY_AUDIO_ROOM_PRIVATE_STOP.equals(key)) {
            // A remote stop ends the screen at once, with the full teardown in finish().
            finish();
        } else if (IssueKey.ISSUE_NOTIFY_AUDIO_ROOM_PRIVATE_OFFICAL_STOP.equals(key)) {
            // Shows the server's reason as a toast, then finishes after 2000 ms so the toast can
            // be read. If the screen was already finished by then, the mFinished guard makes the
            // call return.
            AudioRoomPrivateOfficialStop audioRoomPrivateOfficialStop = (AudioRoomPrivateOfficialStop) value;
            PromptUtils.showToast(audioRoomPrivateOfficialStop.getmData().getReason());
            // 后台强行结束，2s后退出页面
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);
        } else if (IssueKey.ISSUE_SHOW_LIVE_PAY_DLG.equals(key)) {
            // Only one pay dialog is shown at a time. Otherwise a new dialog is built for each
            // event. The amount goes through string form, for example 30 becomes "30" and then 30.
            if (mPayLiveDialog != null && mPayLiveDialog.isShowing()) {
                return;
            }
            PayMoneyBean payMoneyBean = (PayMoneyBean) value;
            String price = "" + payMoneyBean.getPayMoney();
            int needMoney = UserUtils.toInt(price);
            mPayLiveDialog = new PayLiveDialog(this);
            if (!mPayLiveDialog.isShowing()) {
                mPayLiveDialog.setNeedMoney(needMoney);
                mPayLiveDialog.setExtentions(payMoneyBean.getExtentions());
                mPayLiveDialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removes this observer from every key and releases the audio manager. Publishing was
        // already stopped in finish().
        DataChangeNotification.getInstance().removeObserver(this);
        if (mLiveAudioManager != null) {
            mLiveAudioManager.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandMap) throws NoSuchMethodException {

        // Maps command ids to methods looked up by name. Renaming a mapped method makes this throw
        // NoSuchMethodException.
        CommandMapBuilder.create(this, commandMap)
                .add(CommandID.LOGIN_FINISHED, "onLoginFinish")
                .add(CommandID.REQUEST_ROOM_TYPE_SUCCESS, "onRequestRoomTypeSuccess");
    }


    /**
     * After a successful login, repeats the kick and mute checks for the current room.
     */
    public void onLoginFinish(CommonResult result) {
        if (result.getResultCode() == ResultCode.SUCCESS && UserUtils.isLoggedIn()) {
            requestPermission();
        }
    }

    @Override
    public void onPhoneStateChanged(int state) {
        // Rebroadcasts every phone state change as ISSUE_NOTIFY_INCOMING_RING for other observers.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_INCOMING_RING, state);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Code 1000 refreshes the network state when all permissions are granted. Code 1001 only
        // warns on denial. Code 1003 announces mic permission success. Each denial shows a toast
        // asking the user to allow the permissions in settings, and any other request code is
        // ignored.
        switch (requestCode) {
            case 1000: {
                if (PermissionUtils.isAllGranted(grantResults)) {
                    EnvironmentUtils.Network.refresh();
                } else {
                    PromptUtils.showToast("请到设置中将相关权限设为允许");
                }
                break;
            }

            case 1001: {
                if (!PermissionUtils.isAllGranted(grantResults)) {
                    PromptUtils.showToast("请到设置中将相关权限设为允许");
                }
                break;
            }
            case 1003: {
                if (PermissionUtils.isAllGranted(grantResults)) {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_AUDIO_MIC_PERMISSION_SUCCESS);
                } else {
                    PromptUtils.showToast("请到设置中将相关权限设为允许");
                }
                break;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onPause() {
        // Each lifecycle override brackets its super call with paired tracing calls. onStop
        // instead makes a single tracing call after super.
        ActivityInfo.pauseActivity(this.getClass().getName());
        super.onPause();
        ActivityInfo.endPauseActivity(this.getClass().getName());
    }

    @Override
    public void onRestart() {
        ActivityInfo.onReStartTrace(this.getClass().getName());
        super.onRestart();
        ActivityInfo.endReStartTrace(this.getClass().getName());
    }

    @Override
    public void onResume() {
        ActivityInfo.resumeActivity(this.getClass().getName());
        super.onResume();
        ActivityInfo.endResumeTrace(this.getClass().getName());
    }

    @Override
    public void onStart() {
        ActivityInfo.onStartTrace(this.getClass().getName());
        super.onStart();
        ActivityInfo.endStartTrace(this.getClass().getName());
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityInfo.stopActivity();
    }
}
