/*
 * Shows the four audio chat seats of a live room and lets the viewer join, leave or manage them.
 * requestChatList fetches the seat list from MobileLiveAPI and keeps it in chatListResult.
 * renderSeats draws the seats, LiveCommonData's on-mic flag is updated, and LiveAudioManager is
 * told which streams to play or whether this user is chatting. DataChangeNotification events
 * either trigger a new fetch or patch one seat directly. Joining runs through a level dialog, the
 * microphone permission, a mobile-binding check and then startPublish, with mySeatIndex carrying
 * the chosen 1-based seat number across those asynchronous steps.
 */
package com.welnotix.android.widget.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bonree.sdk.agent.engine.external.Instrumented;
import com.bonree.sdk.agent.engine.external.MethodInfo;
import com.bonree.sdk.agent.engine.external.XMLParseInstrumentation;
import com.welnotix.android.cloudapi.MobileLiveAPI;
import com.welnotix.android.cloudapi.config.SmsCodeType;
import com.welnotix.android.cloudapi.data.Audience;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.StreamSoundLevel;
import com.welnotix.android.cloudapi.result.AudioUserChatListResult;
import com.welnotix.android.fragment.live.mobile.LiveAudioManager;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.CheckUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PermissionUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.pay_platform.PayActivity;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.theme_manager.ThemeEnum;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout;
import com.welnotix.android.widget.dialog.UserInfoDialogNew;
import com.welnotix.android.widget.dialog.VerifyMobileDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the click listener for every avatar, and as the observer for the keys registered in
 * initView.
 */
@Instrumented
public class AudioAudienceListView extends RelativeLayout implements View.OnClickListener, OnDataChangeObserver {

    private View rootView;
    /**
     * The id arrays and the view arrays run in parallel, all four long, with index i holding seat
     * number i + 1; bindViews fills each view array from its id array.
     */
    private int[] userPicIds = {R.id.user_pic1, R.id.user_pic2, R.id.user_pic3, R.id.user_pic4};
    private RoundImageView[] userPicViews = new RoundImageView[4];
    private int[] micIconIds = {R.id.mic_icon1, R.id.mic_icon2, R.id.mic_icon3, R.id.mic_icon4};
    private ImageView[] micIconViews = new ImageView[4];
    private int[] noSeatIds = {R.id.no_seat1, R.id.no_seat2, R.id.no_seat3, R.id.no_seat4};
    private TextView[] noSeatViews = new TextView[4];
    private int[] stateLayoutIds = {R.id.audio_chat_state_layout1, R.id.audio_chat_state_layout2, R.id.audio_chat_state_layout3, R.id.audio_chat_state_layout4};
    private RoundRelativeLayout[] stateLayouts = new RoundRelativeLayout[4];
    private int[] speakingIconIds = {R.id.user_pic_speaking1, R.id.user_pic_speaking2, R.id.user_pic_speaking3, R.id.user_pic_speaking4};
    private ImageView[] speakingViews = new ImageView[4];

    /**
     * A 1-based seat number, set either when renderSeats finds the current user on a seat or when
     * onClick picks an empty seat; joinAudioChat publishes to it.
     */
    private int mySeatIndex;//当前用户坐位Index
    private VerifyMobileDialog verifyDialog;
    private LinearLayout chatLayout;
    /**
     * Set when the verify-mobile dialog is shown, so resumeAudioChat can finish the pending join
     * once and then clear it.
     */
    private boolean verifyPending = false;
    /**
     * The star id recorded when the last chat-list response arrived. It stays 0 until then, so
     * leaveMic sends nothing before the first response.
     */
    private long roomId;

    private LiveAudioManager audioManager;

    /**
     * The last response that had a non-null id; failed or empty responses leave the previous value
     * in place.
     */
    private AudioUserChatListResult chatListResult;

    /**
     * Both constructors do the same setup through initView, so the view works whether created in
     * code or from XML.
     */
    public AudioAudienceListView(Context context) {
        super(context);
        initView(context);
    }

    public AudioAudienceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In an unsupported room initView skipped observer registration and manager creation, so
        // the view just hides and unregisters here, and no fetch is made.
        if (LiveCommonData.isAudioChatUnsupported() || LiveCommonData.isAudioChatUnsupportedRoom()) {
            this.setVisibility(GONE);
            DataChangeNotification.getInstance().removeObserver(this);
            return;
        }

        // The first fetch happens once the layout is inflated and the seat views are bound.
        refreshChatList();
    }

    @Override
    public void onDataChanged(IssueKey key, Object data) {
        // A chat starting makes the view visible, asks for the star's info, and then reloads the
        // seats from the server.
        if (IssueKey.ISSUE_AUDIO_MANY_CHAT_INIT_NOTIFY.equals(key)) {
            Message.AudioManyChatInitiate init = (Message.AudioManyChatInitiate) data;
            this.setVisibility(VISIBLE);
            CommandCenter.getInstance().execute(
                    new Command(CommandID.REQUEST_STAR_INFO,
                            Long.valueOf(LiveCommonData.getStarId()), Boolean.TRUE, Boolean.valueOf(false)));
            refreshChatList();
        } else if (IssueKey.ISSUE_AUDIO_MANY_CHAT_OPER_NOTIFY.equals(key)) {
            Message.AudioManyChatOper oper = (Message.AudioManyChatOper) data;
            // Each operation is told apart by its exact action string; one that matches none of
            // them is ignored.
            if (oper.getAction().equals("many_chat.join")) {
                // Only the anchor adds the joining user's stream to its mix, passing the user id
                // as a string.
                if (LiveCommonData.isAnchor()) {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_STAR_AUDIO_MIX_STREAM,
                            String.valueOf(oper.getmData().getUser_id()));
                }
                refreshChatList();
            } else if (oper.getAction().equals("many_chat.exit")) {

                // The mirror of join: the anchor drops the leaving user's stream from its mix
                // before the seats are reloaded.
                if (LiveCommonData.isAnchor()) {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_STAR_AUDIO_DEL_MIX_STREAM,
                            String.valueOf(oper.getmData().getUser_id()));
                }
                refreshChatList();
            } else if (oper.getAction().equals("many_chat.close")) {
                // Closing hides the view and stops both publishing and the room stream at once.
                // The two stop notifications are delayed by 2000 ms on a Handler bound to the
                // calling thread's looper.
                this.setVisibility(GONE);
                audioManager.stopPublishAudioStream();
                audioManager.stopRoomStream(String.valueOf(LiveCommonData.getStarId()));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_LIANMAI_STOP_AUDIO);
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_LIANMAI_STOP);
                    }
                }, 2000);
                refreshChatList();
            } else if (oper.getAction().equals("many_chat.kick")) {

                // Only the kicked user stops publishing; everyone reloads the seat list to see the
                // emptied seat.
                if (oper.getmData().getUser_id() == UserUtils.getUserId()) {//对方踢我：自己下麦
                    audioManager.stopPublishAudioStream();
                }

                refreshChatList();
            } else if (oper.getAction().equals("many_chat.mute")) {
                // Mute pauses this device's audio only when the target is the current user, but
                // the seat's mute look changes for every viewer without a new fetch.
                if (oper.getmData().getUser_id() == UserUtils.getUserId()) {
                    audioManager.setPaused(true);
                }
                setSeatMute(oper.getmData().getSeat_no(), true);
            } else if (oper.getAction().equals("many_chat.un_mute")) {
                // Un-mute mirrors the mute branch: it resumes this device's audio for the target
                // user only, then clears the seat's mute look.
                if (oper.getmData().getUser_id() == UserUtils.getUserId()) {
                    audioManager.setPaused(false);
                }
                setSeatMute(oper.getmData().getSeat_no(), false);
            }
        } else if (IssueKey.ISSUE_AUDIO_MANY_CHAT_PUBLISH_SUCCESS.equals(key)) {
            refreshChatList();
        } else if (IssueKey.ISSUE_AUDIO_MIC_PERMISSION_SUCCESS.equals(key)) {
            getIfVerifyPhoned();
        } else if (IssueKey.ISSUE_AUDIO_SOUND_LEVEL.equals(key)) {
            // A null array is ignored, so only a delivered level list reaches handleSoundLevels.
            StreamSoundLevel[] levels = (StreamSoundLevel[]) data;
            if (levels != null) {
                handleSoundLevels(levels);
            }
        } else if (IssueKey.ISSUE_AUDIO_CHAT_SPEAKING.equals(key)) {
            Message.AudioManyChatSpeak speaking = (Message.AudioManyChatSpeak) data;
            if (speaking == null) return;
            // 如果本人当前状态在页面上显示静音，则不显示说话动画
            if (UserUtils.getUserId() == speaking.getmData().getUser_id() &&
                    (audioManager.isPaused() || audioManager.isMuted())) return;
            // The speaking animation is shown on whichever seat currently holds that user, looked
            // up in chatListResult.
            setAudioChattingView(speaking.getmData().getUser_id());
        } else if (IssueKey.ISSUE_THEME_CHANGE.equals(key)) {
            ThemeEnum themeEnum = (ThemeEnum) data;
            if (ThemeEnum.LightWhite.equals(themeEnum)) {
            } else if (ThemeEnum.Black.equals(themeEnum)) {

            }
        } else if (IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM.equals(key)) {
            // Scrolling to another room reloads the list, which also records the new star id in
            // roomId.
            refreshChatList();
        }
    }

    @Override
    protected void onDetachedFromWindow() {

        // The observer is removed first so no late event reaches a detached view. Leaving the mic
        // and releasing the manager happen only when the manager was created.
        DataChangeNotification.getInstance().removeObserver(this);
        if (audioManager != null) {
            leaveMic();
            audioManager.release();
        }
        super.onDetachedFromWindow();
    }

    private void resetState() {

    }

    private void releaseState() {

    }

    private void initView(Context context) {
        // The layout is inflated into this view, which stays hidden until a response with a chat
        // id makes it visible.
        rootView = XMLParseInstrumentation.inflate(context, R.layout.audio_lianmai_user_list, this);
        this.setVisibility(GONE);
        ButterKnife.bind(this);
        // In an unsupported room the seat views are not bound, no observers are added and
        // audioManager stays null.
        if (LiveCommonData.isAudioChatUnsupported() || LiveCommonData.isAudioChatUnsupportedRoom()) {
            return;
        }
        bindViews();
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_AUDIO_MANY_CHAT_INIT_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_AUDIO_CHAT_SPEAKING, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_AUDIO_MANY_CHAT_OPER_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_AUDIO_MIC_PERMISSION_SUCCESS, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_AUDIO_MANY_CHAT_PUBLISH_SUCCESS, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_THEME_CHANGE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, this);
        // The context must be an Activity, because init receives it through a cast.
        audioManager = new LiveAudioManager();
        audioManager.init((Activity) context, LiveCommonData.isAnchor());
    }

    private void handleSoundLevels(StreamSoundLevel[] levels) {
        for (StreamSoundLevel level : levels) {

        }
    }

    private void renderSeats(AudioUserChatListResult result) {
        // A missing result or chat id means no chat is active, so the seats are hidden instead of
        // drawn.
        if (result == null || result.getId() == null) {
            this.setVisibility(GONE);
            return;
        }
        // Every seat is reset to the empty state first, so a seat whose user left shows as empty
        // again after a reload.
        for (int i = 0; i < micIconViews.length; i++) {
            stateLayouts[i].getDelegate().setBackgroundColor(getResources().getColor(com.faceunity.R.color.transparent));
            stateLayouts[i].setVisibility(VISIBLE);
            micIconViews[i].setVisibility(GONE);
            noSeatViews[i].setVisibility(VISIBLE);
            userPicViews[i].setImageResource(com.faceunity.R.color.transparent);
            userPicViews[i].setTag(R.id.tag_second, null);
            speakingViews[i].setVisibility(GONE);
        }
        Map<Integer, Message.AudioManyChat.AudioUser> map = result.getmSeatInfo();
        if (map != null) {
            Set<Integer> set = map.keySet();
            // Map keys are seat numbers 1 to 4, and seatNum - 1 picks the view slot; a key outside
            // that range would index past the arrays.
            for (Integer seatNum : set) {
                Message.AudioManyChat.AudioUser user = map.get(seatNum);
                if (user != null) {
                    noSeatViews[seatNum - 1].setVisibility(GONE);
                    // For example, the current user on seat 3 gives mySeatIndex = 3 and uses the
                    // views at index 2.
                    if (user.getUser_id() == UserUtils.getUserId()) {
                        mySeatIndex = seatNum;
                    }
                    ImageUtils.loadImage(userPicViews[seatNum - 1], user.getPic_url(),
                            DisplayUtils.dpToPx(46), DisplayUtils.dpToPx(46), R.drawable.default_user_bg);
                    // The tag holds the seat's user, which onClick and setSeatMute read back; a
                    // null tag marks an empty seat.
                    userPicViews[seatNum - 1].setTag(R.id.tag_second, user);
                    // A muted seat shows the mic icon over a tinted layout; otherwise the icon is
                    // hidden and the layout is clear.
                    if (user.isMute()) {
                        micIconViews[seatNum - 1].setVisibility(VISIBLE);
                        stateLayouts[seatNum - 1].setBackgroundResource(R.color.white_color_20p);
                    } else {
                        micIconViews[seatNum - 1].setVisibility(GONE);
                        stateLayouts[seatNum - 1].setBackgroundResource(com.faceunity.R.color.transparent);
                    }
                }
            }
        }
    }

    private void bindViews() {
        for (int i = 0; i < userPicIds.length; i++) {
            userPicViews[i] = (RoundImageView) rootView.findViewById(userPicIds[i]);
            // Each avatar routes taps to onClick, which uses the array index to work out the seat.
            userPicViews[i].setOnClickListener(this);
            micIconViews[i] = (ImageView) rootView.findViewById(micIconIds[i]);
            noSeatViews[i] = (TextView) rootView.findViewById(noSeatIds[i]);
            stateLayouts[i] = (RoundRelativeLayout) rootView.findViewById(stateLayoutIds[i]);
            speakingViews[i] = (ImageView) rootView.findViewById(speakingIconIds[i]);
        }
        // chatLayout is assigned before setBackground runs, so setBackground does not call
        // bindViews again.
        chatLayout = (LinearLayout) rootView.findViewById(R.id.audio_lianmai_layout);
        setBackground(false);
    }

    public void setBackground(boolean showBg) {
        // A call that comes before binding binds the views first, so chatLayout is non-null below.
        if (chatLayout == null) {
            bindViews();
        }
        if (showBg) {
            chatLayout.setBackgroundResource(com.faceunity.R.color.transparent);
        } else {
            // The theme value is read from preferences with 0 as the default; a value matching
            // neither Black nor LightWhite leaves the background as it was.
            int themeIndex = Preferences.getInt("live_theme_type", 0);
            if (ThemeEnum.Black.getValue() == themeIndex) {
                chatLayout.setBackgroundResource(R.color.color_282244_90);
            } else if (ThemeEnum.LightWhite.getValue() == themeIndex) {
                chatLayout.setBackgroundResource(R.color.white);
            }
        }
    }

    private void showOnMicDialog() {
        // The user's level, worked out from finance data, decides the dialog. Level 1 or higher
        // gets a go-on-mic dialog that asks for the microphone permission; below 1 the button
        // opens PayActivity instead.
        long level = LevelUtils.getLevelInfo(UserUtils.getUserInfoResult().getData().getFinance()).getLevel();
        if (level >= 1) {
            StandardDialog dialog = new StandardDialog(getContext());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentText(getContext().getString(R.string.go_to_on_mic_with_star));
            dialog.setPositiveButtonText(getContext().getString(R.string.go_to_on_mic));
            dialog.setCancelButtonText(getContext().getString(R.string.cancle_text));
            dialog.setPositiveButtonClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Each click listener brackets its work between onClickEventEnter and
                    // onClickEventEnd, then reports the click to trackViewOnClick.
                    MethodInfo.onClickEventEnter(v, AudioAudienceListView.class);
                    getMicPermission();
                    MethodInfo.onClickEventEnd();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            dialog.show();
        } else {
            StandardDialog dialog = new StandardDialog(getContext());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentText(getContext().getString(R.string.go_to_on_mic_hint));
            dialog.setPositiveButtonText(getContext().getString(R.string.go_to_upgrade));
            dialog.setCancelButtonText(getContext().getString(R.string.cancle_text));
            dialog.setPositiveButtonClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    MethodInfo.onClickEventEnter(v, AudioAudienceListView.class);
                    Intent pay_intent = new Intent(getContext(), PayActivity.class);
                    getContext().startActivity(pay_intent);
                    MethodInfo.onClickEventEnd();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            dialog.show();
        }
    }

    private void getMicPermission() {
        // Request code 1003 is used; on a grant the flow goes on to the mobile check, the same
        // step the ISSUE_AUDIO_MIC_PERMISSION_SUCCESS event takes.
        PermissionUtils.requestPermissions(getContext(), PermissionUtils.AUDIO_PERMISSIONS, 1003, new PermissionUtils.PermissionRequestSuccessCallBack() {
            @Override
            public void onSuccess() {
                getIfVerifyPhoned();
            }
        });
    }

    private void getIfVerifyPhoned() {
        // Only a user with a bound mobile joins straight away, on the seat kept in mySeatIndex.
        if (UserUtils.isMobileBound()) {
            joinAudioChat(mySeatIndex);
        } else {
            showVerifyMobileDialog();
        }
    }

    private void showVerifyMobileDialog() {
        // No dialog is shown without a context or when isActivityValid rejects it, and
        // verifyPending is left as it was.
        if (getContext() == null) {
            return;
        }
        if (!CheckUtils.isActivityValid(getContext())) {
            return;
        }
        // Marking the join as pending lets resumeAudioChat publish later, once the user returns
        // with a bound mobile.
        verifyPending = true;
        // The dialog is built once and reused; its hint texts are set again on every show.
        if (verifyDialog == null) {
            verifyDialog = new VerifyMobileDialog(getContext());
            verifyDialog.setType(SmsCodeType.BIND_MOBILE);
        }
        verifyDialog.setBindHintText(getResources().getString(R.string.bind_hint_lianmai));
        verifyDialog.setVerifyHintText(getResources().getString(R.string.verify_hint_lianmai));
        verifyDialog.show();
    }

    private void setAudioChattingView(long userId) {
        // A seatIndex of 0 means the user holds no seat in the latest list, and then nothing is
        // animated.
        Map<Integer, Message.AudioManyChat.AudioUser> map = chatListResult == null ? null : chatListResult.getmSeatInfo();
        int seatIndex = 0;
        if (map != null) {
            Set<Map.Entry<Integer, Message.AudioManyChat.AudioUser>> set = map.entrySet();
            if (set != null) {
                Iterator<Map.Entry<Integer, Message.AudioManyChat.AudioUser>> it = set.iterator();
                while (it.hasNext()) {
                    Map.Entry<Integer, Message.AudioManyChat.AudioUser> e = it.next();
                    Message.AudioManyChat.AudioUser audioUser = e.getValue();
                    if (audioUser != null && audioUser.getUser_id() == userId) {
                        seatIndex = e.getKey();
                        break;
                    }
                }
            }
        }
        // For example, a speaker on seat 2 becomes index 1. Its view is shown and its
        // AnimationDrawable started, then stopped 2000 ms later; the view stays visible until the
        // next renderSeats hides it.
        if (seatIndex > 0) {
            seatIndex -= 1;//转换为从0开始的索引
            final int seatIndex1 = seatIndex;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    ((AnimationDrawable) speakingViews[seatIndex1].getDrawable()).stop();
                }
            };
            speakingViews[seatIndex].setVisibility(VISIBLE);
            ((AnimationDrawable) speakingViews[seatIndex].getDrawable()).start();
            speakingViews[seatIndex].postDelayed(r, 2000);
        }
    }

    private void setAudioReadyChatView(int seat) {
        micIconViews[seat - 1].setVisibility(View.GONE);
        noSeatViews[seat - 1].setVisibility(View.VISIBLE);
        stateLayouts[seat - 1].setVisibility(View.VISIBLE);
        stateLayouts[seat - 1].getDelegate().setBackgroundColor(getResources().getColor(com.faceunity.R.color.transparent));
    }

    /**
     * True only if some non-null seat user in the last response has the current user's id.
     */
    private boolean isSelfOnSeat() {
        if (chatListResult != null) {
            Map<Integer, Message.AudioManyChat.AudioUser> map = chatListResult.getmSeatInfo();
            if (map != null) {
                Set<Map.Entry<Integer, Message.AudioManyChat.AudioUser>> set = map.entrySet();
                if (set != null) {
                    for (Map.Entry<Integer, Message.AudioManyChat.AudioUser> e : set) {
                        Message.AudioManyChat.AudioUser seatUser = e.getValue();
                        if (seatUser != null && seatUser.getUser_id() == UserUtils.getUserId()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private void requestChatList(boolean isStar) {
        // The star's id picks the room; isStar decides whether the reply drives the anchor path or
        // the audience path.
        MobileLiveAPI.getManyChatStatus(String.valueOf(LiveCommonData.getStarId())).execute(new RequestCallback<AudioUserChatListResult>() {
            @Override
            public void onRequestFailure(AudioUserChatListResult baseResult) {
                // On failure the room id is still recorded, so a later leaveMic targets this room.
                // The view is hidden and the user is marked off the mic.
                roomId = LiveCommonData.getStarId();
                setVisibility(GONE);
                LiveCommonData.setSelfOnMic(false);
            }

            @Override
            public void onRequestSuccess(AudioUserChatListResult result) {
                // A null id in a successful reply is handled like a failure.
                if (result.getId() != null) {
                    setVisibility(VISIBLE);
                    chatListResult = result;
                    roomId = LiveCommonData.getStarId();
                    renderSeats(result);
                    // The on-mic flag must be set before updateMicState, which reads it to choose
                    // between chatting and stopping.
                    LiveCommonData.setSelfOnMic(isSelfOnSeat());
                    if (isStar) {
                        refreshOtherMicUsers();
                    } else {
                        updateMicState();
                    }
                } else {
                    // With no active chat the same cleanup as a failure runs.
                    roomId = LiveCommonData.getStarId();
                    setVisibility(GONE);
                    LiveCommonData.setSelfOnMic(false);
                }
            }
        });
    }

    private void refreshOtherMicUsers() {
        // The anchor plays every seated user except itself, so its own voice is not played back.
        Map<Integer, Message.AudioManyChat.AudioUser> map = chatListResult.getmSeatInfo();
        if (map != null) {
            Set<Map.Entry<Integer, Message.AudioManyChat.AudioUser>> set = map.entrySet();
            if (set != null) {
                List<Message.AudioManyChat.AudioUser> list = new ArrayList<Message.AudioManyChat.AudioUser>();
                for (Map.Entry<Integer, Message.AudioManyChat.AudioUser> e : set) {
                    Message.AudioManyChat.AudioUser user = e.getValue();
                    if (user != null && user.getUser_id() != UserUtils.getUserId()) {
                        list.add(user);
                    }
                }
                audioManager.updatePlayingUsers(list);
            }
        }
    }

    private void updateMicState() {
        // On a seat, chat state 1 is set and every other seated user's stream is played. Off the
        // seat, state 0 is set and all chat streams stop.
        if (LiveCommonData.isSelfOnMic()) {//如果在麦位上
            audioManager.setChatState(String.valueOf(LiveCommonData.getStarId()), 1);
            Map<Integer, Message.AudioManyChat.AudioUser> map = chatListResult.getmSeatInfo();
            if (map != null) {
                Set<Map.Entry<Integer, Message.AudioManyChat.AudioUser>> set = map.entrySet();
                if (set != null) {
                    List<Message.AudioManyChat.AudioUser> list = new ArrayList<Message.AudioManyChat.AudioUser>();
                    for (Map.Entry<Integer, Message.AudioManyChat.AudioUser> e : set) {
                        Message.AudioManyChat.AudioUser user = e.getValue();
                        if (user != null && user.getUser_id() != UserUtils.getUserId()) {
                            list.add(user);
                        }
                    }
                    // 不要听到自己说话的声音
                    if (LiveCommonData.isSelfOnMic()) {
                        audioManager.updatePlayingUsers(list);
                    }
                }
            }
        } else {//如果不在麦位上
            audioManager.setChatState(String.valueOf(LiveCommonData.getStarId()), 0);
            audioManager.stopAllChatStreams();
        }
    }

    /**
     * 用户上麦
     */
    private void joinAudioChat(int seat) {
        // Without a loaded chat list there is no chat id, so nothing is published. Mute is cleared
        // before publishing to the chat id and seat.
        if (chatListResult != null) {
            audioManager.setMuted(false);
            audioManager.startPublish(chatListResult.getId(), seat, null, false);
        }
    }

    private void leaveMic() {
        // Without a recorded room there is nothing to exit, so no request is sent.
        if (roomId <= 0) {
            return;
        }
        MobileLiveAPI.exitManyChat(UserUtils.getTokenKey(), String.valueOf(roomId)).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                // Only a successful exit clears the on-mic flag; a failed one leaves it set.
                LiveCommonData.setSelfOnMic(false);
            }

            @Override
            public void onRequestFailure(BaseResult baseResult) {
            }
        });
    }

    private void showSeatUser(final Message.AudioManyChat.AudioUser audioUser, int seat_no) {
        ImageUtils.loadImage(userPicViews[seat_no - 1], audioUser.getPic_url(),
                DisplayUtils.dpToPx(46), DisplayUtils.dpToPx(46), R.drawable.default_user_bg);
        userPicViews[seat_no - 1].setVisibility(VISIBLE);
        micIconViews[seat_no - 1].setVisibility(GONE);
        noSeatViews[seat_no - 1].setVisibility(GONE);
        stateLayouts[seat_no - 1].setVisibility(VISIBLE);
        stateLayouts[seat_no - 1].setBackgroundResource(com.faceunity.R.color.transparent);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        MethodInfo.onClickEventEnter(v, AudioAudienceListView.class);
        // The tapped avatar is matched against the four seat views, and its index plus one gives
        // the seat number.
        for (int i = 0; i < userPicViews.length; i++) {
            if (v == userPicViews[i]) {
                Message.AudioManyChat.AudioUser user = (Message.AudioManyChat.AudioUser) userPicViews[i].getTag(R.id.tag_second);
                // On an empty seat the anchor does nothing, and a user already on a seat gets a
                // toast. Anyone else has the seat number remembered before the join dialog is
                // shown.
                if (user == null) {
                    if (LiveCommonData.isAnchor()) {
                        // Each early return closes the click tracking itself, since the closing
                        // calls at the end are skipped.
                        MethodInfo.onClickEventEnd();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if (LiveCommonData.isSelfOnMic()) {
                        PromptUtils.showToast("您已在麦位上");
                        MethodInfo.onClickEventEnd();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    mySeatIndex = i + 1;

                    showOnMicDialog();
                } else if (user.getUser_id() == UserUtils.getUserId()) {
                    AudioLianMaiStatePopMenu popMenu = new AudioLianMaiStatePopMenu(getContext());
                    popMenu.setOperListener(new AudioLianMaiStatePopMenu.OnAudioLianMaiOperListener() {
                        @Override
                        public void onExitConfirmed() {
                            leaveMic();
                        }
                    });
                    popMenu.showForAudioMic(user.getStart_timestamp(), audioManager);
                } else if (LiveCommonData.isAnchor()) {
                    AudioLianMaiStatePopMenu popMenu = new AudioLianMaiStatePopMenu(getContext());
                    popMenu.showForKickMic(user.getStart_timestamp(), user.isMute(), user.getUser_id());
                } else {
                    // An audience member tapping someone else's seat sees that user's info panel,
                    // built from the seat's id and nickname.
                    Audience.User u = new Audience.User();
                    u.setId(user.getUser_id());
                    u.setNickName(user.getNick_name());
                    UserInfoDialogNew dialog = new UserInfoDialogNew(getContext());
                    dialog.showOperatePanel(u);
                }
            }
        }
        MethodInfo.onClickEventEnd();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 设置麦克风是否静音显示
     */
    private void setSeatMute(int index, boolean isMute) {
        // The seat number is 1-based, so seat 4 gives i = 3; a seat number of 0 or less is
        // ignored.
        int i = index - 1;
        if (i >= 0) {
            if (isMute) {
                micIconViews[i].setVisibility(VISIBLE);
                noSeatViews[i].setVisibility(GONE);
                stateLayouts[i].setVisibility(VISIBLE);
                // Muted seats show the mic icon over a dark background; un-muting hides the whole
                // state layout.
                stateLayouts[i].getDelegate().setBackgroundColor(getResources().getColor(R.color.color_000000_50));
            } else {
                micIconViews[i].setVisibility(GONE);
                noSeatViews[i].setVisibility(GONE);
                stateLayouts[i].setVisibility(GONE);
                stateLayouts[i].getDelegate().setBackgroundColor(getResources().getColor(com.faceunity.R.color.transparent));
            }
            // The tagged user's mute flag is updated as well, so later taps read the current
            // state.
            Message.AudioManyChat.AudioUser user = (Message.AudioManyChat.AudioUser) userPicViews[i].getTag(R.id.tag_second);
            if (user != null) {
                user.setMute(isMute);
            }
        }
    }

    public void refreshChatList() {
        // The anchor flag picks which path the reply takes in requestChatList.
        requestChatList(LiveCommonData.isAnchor());
    }

    public void resumeAudioChat() {
        // The join resumes only when the view is shown and a verification is pending; the flag is
        // cleared first, so a second call does not publish twice.
        if (getVisibility() == VISIBLE && verifyPending) {
            verifyPending = false;
            joinAudioChat(mySeatIndex);
        }
    }
}
