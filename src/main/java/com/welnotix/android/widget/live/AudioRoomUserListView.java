/*
 * Shows the seats of a multi-user audio chat room in a four-column grid and keeps them in step
 * with seat events pushed through DataChangeNotification. It also drives a LiveAudioManager that
 * publishes the local microphone and plays the other participants. init registers the view as an
 * observer and builds the audio manager, and onDataChanged handles each event. Most events call
 * loadChatUserList, which fetches the seat map, caches it in chatUserListResult and chooses
 * between one mixed stream (listening only) and per-seat streams (on a seat). Mute, lock, gift and
 * similar events patch the cached map in place. Seat taps go through the adapter callback to join,
 * leave, the host menu or gift selection.
 */
package com.welnotix.android.widget.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bonree.sdk.agent.engine.external.Instrumented;
import com.bonree.sdk.agent.engine.external.MethodInfo;
import com.bonree.sdk.agent.engine.external.XMLParseInstrumentation;
import com.welnotix.android.activity.mobile.show.AudioRoomChatActivity;
import com.welnotix.android.activity.mobile.show.AudioRoomPrivateChatActivity;
import com.welnotix.android.adapter.AudioRoomUserListAdapter;
import com.welnotix.android.cloudapi.AudioRoomLiveAPI;
import com.welnotix.android.cloudapi.config.SmsCodeType;
import com.welnotix.android.cloudapi.data.Audience;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.StreamSoundLevel;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.cloudapi.result.AudioRoomChatUserListResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.fragment.live.mobile.LiveAudioManager;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.modules.live.LiveIntentBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PermissionUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.pay_platform.PayActivity;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.theme_manager.ThemeEnum;
import com.welnotix.android.utils.ZegoApiManager;
import com.welnotix.android.widget.AudioRippleView;
import com.welnotix.android.widget.dialog.BottomPopupListDialog;
import com.welnotix.android.widget.dialog.UserInfoDialogNew;
import com.welnotix.android.widget.dialog.VerifyMobileDialog;
import com.welnotix.android.widget.image_selector.DividerItemDecoration;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Observes DataChangeNotification keys registered in init. onDetachedFromWindow removes them and
 * releases the audio manager. The local user's seat state is kept both in fields here and in
 * LiveCommonData's self-on-mic flag and seat number.
 */
@Instrumented
public class AudioRoomUserListView extends RelativeLayout implements View.OnClickListener,
        OnDataChangeObserver {

    private static final String TAG = AudioRoomUserListView.class.getName();
    private LiveAudioManager audioManager;
    /**
     * Set by a join event naming the local user, and cleared by exit, kick or take-down events.
     * Seat-tap logic reads LiveCommonData.isSelfOnMic() rather than this field.
     */
    private boolean onMic = false;
    /**
     * True while the room's "<starId>_audio_mix" stream is playing. loadChatUserList uses it to
     * start that stream only once while off a seat, and to stop it before per-seat streams start.
     */
    private boolean mixStreamPlaying = false;
    /**
     * Wall-clock milliseconds of the local user's last join; reset to 0 when the local user
     * leaves, is kicked or is taken down.
     */
    private long joinChatTime = 0L;
    /**
     * The last fetch that reported an active chat. It stays null until then, and while it is null
     * the in-place seat handlers and lookup helpers return early or return null. A later
     * non-chatting fetch does not replace it.
     */
    private AudioRoomChatUserListResult chatUserListResult;
    private int pendingSeatNo; // 验证手机后上麦使用的麦位
    /**
     * Seat number from the local user's last join event, or 0 when not seated. Exit and kick
     * events are matched against it by seat number.
     */
    private int mySeatNo = 0;

    @BindView(com.zallevan.android.R.id.audio_room_user_list_view)
    UltimateRecyclerView mAudioRoomListUserView;
    /**
     * Handed to the audio manager in init and used as the surface when the mixed stream is played.
     */
    @BindView(com.xiaoneng.xnchatui.R.id.video_view)
    TextureView mVideoView;
    private NoScrollStaggeredGridLayoutManager layoutManager;
    private AudioRoomUserListAdapter adapter;

    private View rootView;
    /**
     * Created on first use and reused; only the hint texts are set again on each show.
     */
    private VerifyMobileDialog verifyMobileDialog;

    /**
     * Star id captured on each successful chatting load. exitAudioChat does nothing while it is 0
     * or below, so no exit request is sent before a room has been loaded.
     */
    private long currentRoomId;
    /**
     * The constructor's context, later cast to Activity in init and to BaseActivity in closeRoom,
     * so this view must be created with an activity context.
     */
    private Context activityContext;
    /**
     * Both constructors run the same init, so inflation, observer registration and audio setup
     * happen once per instance.
     */
    public AudioRoomUserListView(Context context) {
        super(context);
        init(context);
    }

    public AudioRoomUserListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Ignores its argument; this boolean overload leaves the background unchanged.
     */
    public void setBackground(boolean b) {

    }


    /**
     * Sends the server exit requests, which return early when no room was loaded, and then stops
     * local publishing. The requests are asynchronous, so publishing stops before they finish.
     */
    public void leaveAudioRoom() {
        exitAudioChat();
        if (audioManager != null) {
            audioManager.stopPublishAudioStream();
        }
    }

    /**
     * Makes only the tracking enter/end calls, with no other effect for the clicked view.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        MethodInfo.onClickEventEnter(v, AudioRoomUserListView.class);
        MethodInfo.onClickEventEnd();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Dispatches on the key. Seat operations arrive as Message.AudioRoomChatOper and are split by
     * their action string.
     */
    @Override
    public void onDataChanged(IssueKey key, Object data) {
        if (IssueKey.ISSUE_AUDIO_MANY_CHAT_OPER_NOTIFY.equals(key)) {
            Message.AudioRoomChatOper oper = (Message.AudioRoomChatOper) data;
            // A join naming the local user records the seat state and broadcasts
            // ISSUE_NOTIFY_JOIN_CHAT_SELF true. It then reloads with gotoVoice true, which lets
            // loadChatUserList send the socket reconnect in hudong mode. A join by anyone else
            // only reloads.
            if (oper.getAction().equals("chat_room.join")) {
                // The seat user can be null, so it is checked before its id is compared.
                if (oper.getmData().getmSeatInfo().getmSeatUser() != null && oper.getmData().getmSeatInfo()
                        .getmSeatUser().getUser_id() == UserUtils.getUserId()) {
                    // 本人上麦成功
                    onMic = true;
                    joinChatTime = System.currentTimeMillis();
                    // Stored so that later exit and kick events can be matched by seat number
                    // alone.
                    mySeatNo = oper.getmData().getSeat_no();
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_JOIN_CHAT_SELF, true);
                    loadChatUserList(true);
                } else {
                    loadChatUserList(false);
                }
            } else if (oper.getAction().equals("chat_room.exit")) {

                if (oper.getmData().getmSeatInfo().getmSeatUser() != null) {
                    if (UserUtils.getUserId() == oper.getmData().getmSeatInfo().getmSeatUser().getUser_id()) {
                        audioManager.stopPublishAudioStream();
                        joinChatTime = 0l;
                    }
                }
                // The full leave clears the fields, broadcasts join-self false, issues
                // RECONNECT_SOCKET for the star with false, and shows the stepped-down toast.
                if (mySeatNo == oper.getmData().getSeat_no()) {
                    mySeatNo = 0;
                    onMic = false;
                    audioManager.stopPublishAudioStream();

                    joinChatTime = 0L;
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_JOIN_CHAT_SELF, false);
                    CommandCenter.getInstance().execute(new Command(CommandID.RECONNECT_SOCKET, LiveCommonData.getStarId(), false));
                    PromptUtils.showToast(getResources().getString(com.zallevan.android.R.string.down_mic_tips));
                }
                loadChatUserList(false);
            } else if (oper.getAction().equals("chat_room.close")) {
                audioManager.stopPublishAudioStream();
                audioManager.stopRoomStream(String.valueOf(LiveCommonData.getStarId()));
                // new Handler() binds to the calling thread's Looper, so this branch must run on a
                // thread that has one, such as the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_LIANMAI_STOP);
                    }
                }, 2000);
                loadChatUserList(false);

            } else if (oper.getAction().equals("chat_room.kick")) {
                if (mySeatNo == oper.getmData().getSeat_no()) {
                    mySeatNo = 0;
                    onMic = false;
                    audioManager.stopPublishAudioStream();

                    joinChatTime = 0l;
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_JOIN_CHAT_SELF, false);
                    PromptUtils.showToast(getResources().getString(com.zallevan.android.R.string.take_down_mic_tips));
                }
                loadChatUserList(false);
            } else if (oper.getAction().equals("chat_room.mute")) {
                if (oper.getmData().getmSeatInfo().getmSeatUser() != null) {
                    if (oper.getmData().getmSeatInfo().getmSeatUser().getUser_id() == UserUtils.getUserId()) {
                        audioManager.setPaused(true);
                    }
                }
                // The seat is updated in the cached map in place instead of reloading. This is
                // skipped until chatUserListResult is loaded, and requires the event's seat number
                // to be a key with a user. The same rule applies to the other in-place seat updates below.
                if (chatUserListResult == null) {
                    return;
                }
                chatUserListResult.getmSeatInfo().get(oper.getmData().getSeat_no()).getUser()
                        .setMute(true);
                // The adapter is given the same map and redraws every seat, not just the one that
                // changed.
                adapter.setSeatMap(chatUserListResult.getmSeatInfo());
                adapter.notifyDataSetChanged();
            } else if (oper.getAction().equals("chat_room.un_mute")) {
                if (oper.getmData().getmSeatInfo().getmSeatUser() != null) {
                    if (oper.getmData().getmSeatInfo().getmSeatUser().getUser_id() == UserUtils.getUserId()) {
                        audioManager.setPaused(false);
                    }
                }
                if (chatUserListResult == null) {
                    return;
                }
                chatUserListResult.getmSeatInfo().get(oper.getmData().getSeat_no()).getUser()
                        .setMute(false);
                adapter.setSeatMap(chatUserListResult.getmSeatInfo());
                adapter.notifyDataSetChanged();
            } else if (oper.getAction().equals("chat_room.own_mute")) {
                if (oper.getmData().getmSeatInfo().getmSeatUser() != null) {
                    if (oper.getmData().getmSeatInfo().getmSeatUser().getUser_id() == UserUtils.getUserId()) {
                        audioManager.setMuted(true);
                    }
                }
                // The ripple hidden is the one on the local user's own seat, found in the cached
                // map. It is skipped when that seat cannot be found.
                Message.AudioRoomSeatInfo seatINfo = getMyselfSeatInfo();
                if (seatINfo != null) {
                    AudioRippleView mPlayeringView = (AudioRippleView) adapter.getSpeakingView(seatINfo.getSeatNo());
                    mPlayeringView.setVisibility(View.INVISIBLE);
                }

                if (chatUserListResult == null) {
                    return;
                }
                chatUserListResult.getmSeatInfo().get(oper.getmData().getSeat_no()).getUser()
                        .setOwn_mute(true);
                adapter.setSeatMap(chatUserListResult.getmSeatInfo());
                adapter.notifyDataSetChanged();
            } else if (oper.getAction().equals("chat_room.own_un_mute")) {
                if (oper.getmData().getmSeatInfo().getmSeatUser() != null) {
                    if (oper.getmData().getmSeatInfo().getmSeatUser().getUser_id() == UserUtils.getUserId()) {
                        audioManager.setMuted(false);
                    }
                }

                if (chatUserListResult == null) {
                    return;
                }
                chatUserListResult.getmSeatInfo().get(oper.getmData().getSeat_no()).getUser()
                        .setOwn_mute(false);
                adapter.setSeatMap(chatUserListResult.getmSeatInfo());
                adapter.notifyDataSetChanged();
            } else if (oper.getAction().equals("chat_room.un_lock")) {
                // Lock and unlock change only the seat status string ("NONE" or "LOCK"); the user
                // on the seat is left untouched. updateRemoteStreams counts only "OCCUPIED" seats.
                int num = oper.getmData().getSeat_no();
                if (chatUserListResult == null) {
                    return;
                }
                chatUserListResult.getmSeatInfo().get(num).setStatus("NONE");
                adapter.setSeatMap(chatUserListResult.getmSeatInfo());
                adapter.notifyDataSetChanged();
            } else if (oper.getAction().equals("chat_room.lock")) {
                int num = oper.getmData().getSeat_no();
                if (chatUserListResult == null) {
                    return;
                }
                chatUserListResult.getmSeatInfo().get(num).setStatus("LOCK");
                adapter.setSeatMap(chatUserListResult.getmSeatInfo());
                adapter.notifyDataSetChanged();
            } else if (oper.getAction().equals("chat_room.take_down")) {

                if (oper.getmData().getmSeatInfo().getmSeatUser() != null) {
                    if (UserUtils.getUserId() == oper.getmData().getmSeatInfo().getmSeatUser().getUser_id()) {
                        audioManager.stopPublishAudioStream();
                        joinChatTime = 0l;
                        mySeatNo = 0;
                        onMic = false;
                    }
                }
                loadChatUserList(false);
            } else if (oper.getAction().equals("chat_room.off") || oper.getAction().equals("chat_room.on")) {
                // Only "off" broadcasts join-self false; both actions reload the seat list.
                if (oper.getAction().equals("chat_room.off")) {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_JOIN_CHAT_SELF, false);
                }
                loadChatUserList(false);
            } else if (oper.getAction().equals("chat_room.receive_gift")) {
                // The seat's vc is replaced with the event's running total, not increased by it.
                // For example, a cached vc of 120 and an event total of 150 shows 150.
                if (chatUserListResult == null) {
                    return;
                }
                chatUserListResult.getmSeatInfo().get(oper.getmData().getSeat_no()).getUser()
                        .setVc(oper.getmData().getmSeatInfo().getmSeatUser().getReceive_gift_total());
                adapter.setSeatMap(chatUserListResult.getmSeatInfo());
                adapter.notifyDataSetChanged();
            }
        } else if (IssueKey.ISSUE_AUDIO_MANY_CHAT_PUBLISH_SUCCESS.equals(key)) {

        } else if (IssueKey.ISSUE_AUDIO_MIC_PERMISSION_SUCCESS.equals(key)) {

        } else if (IssueKey.ISSUE_AUDIO_SOUND_LEVEL.equals(key)) {
            // Sound levels are passed on only when the array is present.
            StreamSoundLevel[] result = (StreamSoundLevel[]) data;
            if (result != null) {
                onSoundLevels(result);
            }
        } else if (IssueKey.ISSUE_AUDIO_CHAT_SPEAKING.equals(key)) {
            // The speaking user's id is mapped to a seat, whose ripple is started.
            Message.AudioManyChatSpeak speakData = (Message.AudioManyChatSpeak) data;
            if (speakData != null) {
                setAudioChattingView(speakData.getmData().getUser_id());
            }
        } else if (IssueKey.ISSUE_THEME_CHANGE.equals(key)) {
            ThemeEnum themeEnum = (ThemeEnum) data;
            if (ThemeEnum.LightWhite.equals(themeEnum)) {
            } else if (ThemeEnum.Black.equals(themeEnum)) {
            }
        } else if (IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM.equals(key)) {

        } else if (IssueKey.ISSUE_AUDIO_CHAT_EXIT_AUDIO_CHAT.equals(key)) {
            // Passing null makes the dialog resolve the local user's seat from the cache.
            showExitMicDialog(null);
        } else if (IssueKey.ISSUE_AUDIO_CHAT_CLOSE_MIC.equals(key)) {
            // While paused by the host, self-unmute is refused with a toast. Otherwise muted is
            // toggled locally first, the server is told through setMuteForSelf, and the mute style
            // is broadcast. The server's answer does not undo the local toggle.
            if (audioManager.isPaused()) {
                PromptUtils.showToast("已被主播静音");
            } else {
                if (audioManager.isMuted()) {
                    audioManager.setMuted(false);
                    setMuteForSelf(false);

                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_SHOW_MIC_MUTE_STYLE, false);
                    PromptUtils.showToast(getResources().getString(com.zallevan.android.R.string.cancel_own_mute_mic));
                } else {
                    audioManager.setMuted(true);
                    setMuteForSelf(true);

                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_SHOW_MIC_MUTE_STYLE, true);

                    PromptUtils.showToast(getResources().getString(com.zallevan.android.R.string.own_mute_mic));
                }
            }
        } else if (IssueKey.ISSUE_NOTIFY_SET_EMOJI_MSG.equals(key)) {
            Message.ChatRoomSeatFace chatRoomSeatFace = (Message.ChatRoomSeatFace) data;
            if (chatRoomSeatFace != null) {
                // Seat number, emoji name and status index go straight to the adapter, which plays
                // the face on that seat.
                adapter.playFaceMsg(chatRoomSeatFace.getmData().getSeat_no(), chatRoomSeatFace.getmData().getEmoji_name(), chatRoomSeatFace.getmData().getStatus_index());
            }
        } else if (IssueKey.ISSUE_NOTIFY_AUDIO_ROOM_CLOSE.equals(key)) {
            LogUtils.info("zhangsan", "ISSUE_NOTIFY_AUDIO_ROOM_CLOSE");
            // Exit requests are sent before release; both are skipped when there is no audio
            // manager.
            if (audioManager != null) {
                exitAudioChat();
                audioManager.release();
            }
        } else if (IssueKey.ISSUE_HUDONG_HOSTER_CLOSE_ROOM.equals(key)) {
            // Asks the server to close the room; the activity finishes only on success.
            closeRoom();
        } else if (IssueKey.ISSUE_NOTIFY_AUDIO_ROOM_STAR_INVITE.equals(key)) {
            Message.StarInviteInAudioRoom starInvite = (Message.StarInviteInAudioRoom) data;
            if (starInvite != null) {
                showStarInviteDialog(starInvite);
            }
        } else if (IssueKey.ISSUE_NOTIFY_AUDIO_ROOM_PRIVATE_INVITE.equals(key)) {
            Message.AudioRoomPrivateInvite audioRoomPrivateInvite = (Message.AudioRoomPrivateInvite) data;
            if (audioRoomPrivateInvite != null) {
                showPrivateInviteDialog(audioRoomPrivateInvite);
            }
        } else if (IssueKey.ISSUE_NOTIFY_ZEGO_LOGOUT_ROOM.equals(key)) {
            // Releases the audio engine without sending exit requests.
            audioManager.release();
        }
    }

    private void onSoundLevels(StreamSoundLevel[] result) {
        for (StreamSoundLevel soundLevel : result
                ) {
        }
    }

    /**
     * Order matters here. The layout must be inflated before ButterKnife.bind fills the fields,
     * and both must happen before initRecyclerView and setVideoView use the bound views. The
     * (Activity) cast fails for any context that is not an activity.
     */
    private void init(Context context) {
        activityContext = context;
        // Inflated with this view as the root, so the layout's views become its children.
        rootView = XMLParseInstrumentation.inflate(context, com.zallevan.android.R.layout.audio_room_user_list, this);
        ButterKnife.bind(this);
        initRecyclerView();
        // Every registration here is undone by the single removeObserver(this) in
        // onDetachedFromWindow.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_AUDIO_MANY_CHAT_INIT_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_AUDIO_CHAT_SPEAKING, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_AUDIO_CHAT_EXIT_AUDIO_CHAT, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_AUDIO_CHAT_CLOSE_MIC, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_AUDIO_MANY_CHAT_OPER_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_AUDIO_MIC_PERMISSION_SUCCESS, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_AUDIO_MANY_CHAT_PUBLISH_SUCCESS, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SET_EMOJI_MSG, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_AUDIO_ROOM_CLOSE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_HUDONG_HOSTER_CLOSE_ROOM, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_AUDIO_ROOM_STAR_INVITE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_AUDIO_ROOM_PRIVATE_INVITE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_AUDIO_ROOM_PRIVATE_TIMEOUT, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_ZEGO_LOGOUT_ROOM, this);

        // Created after the observers are registered; the handlers use it without null checks in
        // most branches.
        audioManager = new LiveAudioManager();
        audioManager.init((Activity) context, false);
        audioManager.setMode(1);
        audioManager.setVideoView(mVideoView);
    }

    /**
     * Sets up a four-column grid with zero-dp dividers, transparent background colours and an
     * empty-view layout, then connects the seat callbacks.
     */
    private void initRecyclerView() {
        mAudioRoomListUserView.setHasFixedSize(false);
        adapter = new AudioRoomUserListAdapter(getContext());
        mAudioRoomListUserView.setLayoutManager(new BasicGridLayoutManager(getContext(), 4, adapter));
        mAudioRoomListUserView.addItemDecoration(new DividerItemDecoration(getContext(), 1, 0, DisplayUtils.dpToPx(0), com.faceunity.R.color.transparent));
        mAudioRoomListUserView.setRecylerViewBackgroundColor(getResources().getColor(com.faceunity.R.color.transparent));
        mAudioRoomListUserView.setEmptyView(com.zallevan.android.R.layout.empty_view, UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY);
        mAudioRoomListUserView.setAdapter(adapter);
        adapter.setOnMicOperation(new AudioRoomUserListAdapter.OnMicOperation() {

            // Uses LiveCommonData's flag, set by loadChatUserList, to refuse a second seat. Paused
            // and muted are cleared first so a new publish starts audible.
            @Override
            public void onEmptySeatClick(int seatNo) {
                //上麦
                if (!LiveCommonData.isSelfOnMic()) {
                    audioManager.setPaused(false);
                    audioManager.setMuted(false);
                    applyForMic(seatNo, null);
                } else {
                    PromptUtils.showToast("当前你已经在麦上!");
                }
            }

            // Requests an exit for the current star's room and only shows a toast. The local
            // stream state changes when the matching exit event arrives.
            @Override
            public void onSeatAction(int index) {
                //下麦
                AudioRoomLiveAPI.exitRoom(LiveCommonData.getStarId(), UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestFailure(BaseResult result) {
                        PromptUtils.showToast("下麦失败");
                    }

                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        PromptUtils.showToast("下麦成功");
                    }
                });

            }

            @Override
            public void onOccupiedSeatClick(Message.AudioRoomSeatInfo seatInfo) {
                if (seatInfo.getUser().getUser_id() == UserUtils.getUserId()) {
                    showExitMicDialog(seatInfo);
                } else {
                    if (isCurrentUserHost()) {
                        showSeatOperationMenu(seatInfo);
                    } else {
                        sendGiftToUser(seatInfo);
                    }
                }
            }
        });
        adapter.notifyDataSetChanged();
    }

    /**
     * True if the local user sits on a seat flagged as host, or if the local user id equals the
     * star id. Both checks need a loaded, non-null seat map. For example, with user 42 and star 42
     * it is true once the map is loaded and false before then.
     */
    private boolean isCurrentUserHost() {
        if (chatUserListResult != null) {
            Map<Integer, Message.AudioRoomSeatInfo> seatMap = chatUserListResult.getmSeatInfo();
            if (seatMap != null) {
                Set<Map.Entry<Integer, Message.AudioRoomSeatInfo>> entries = seatMap.entrySet();
                for (Map.Entry<Integer, Message.AudioRoomSeatInfo> item : entries) {
                    Message.AudioRoomSeatInfo seatInfo = item.getValue();
                    if (seatInfo != null) {
                        if (seatInfo.getUser() != null && seatInfo.getUser().getUser_id() == UserUtils.getUserId() && seatInfo.getUser().isHost()) {
                            return true;
                        }
                    }
                }

                if (UserUtils.getUserId() == LiveCommonData.getStarId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks for audio permissions with request code 1003 and publishes only when they are granted.
     * It passes an empty room id, the seat, and the invite id (seat -1 is used for invites).
     */
    private void applyForMic(final int seatNo, final String invite_id) {

        PermissionUtils.requestPermissions(getContext(), PermissionUtils.AUDIO_PERMISSIONS, 1003,
                new PermissionUtils.PermissionRequestSuccessCallBack() {
                    @Override
                    public void onSuccess() {
                        audioManager.startPublish("", seatNo, invite_id, false);
                    }
                });
    }

    /**
     * Collects the users on "OCCUPIED" seats other than the local user and passes the whole list
     * to playRemoteStreams. With seat 1 holding self, seat 2 holding B and seat 3 locked, the list
     * is [B]. chatUserListResult must already be set, as it is by the caller.
     */
    private void updateRemoteStreams() {
        Map<Integer, Message.AudioRoomSeatInfo> seatMap = chatUserListResult.getmSeatInfo();
        if (seatMap != null) {
            Set<Map.Entry<Integer, Message.AudioRoomSeatInfo>> entries = seatMap.entrySet();
            if (entries != null) {
                List<Message.AudioManyChat.AudioUser> users = new ArrayList<>();
                for (Map.Entry<Integer, Message.AudioRoomSeatInfo> item : entries) {
                    Message.AudioRoomSeatInfo seatInfo = item.getValue();
                    if (seatInfo.getStatus().equals("OCCUPIED") && seatInfo.getUser() != null
                            && seatInfo.getUser().getUser_id() != UserUtils.getUserId()) {
                        users.add(seatInfo.getUser());
                    }
                }
                audioManager.playRemoteStreams(users);
            }
        }
    }

    /**
     * While on a seat it sets chat state 1 on the star's room and plays the others' streams.
     * Otherwise it sets state 0 and stops every chat stream. The on-seat branch needs
     * chatUserListResult to be non-null.
     */
    private void refreshChatStreams() {
        if (LiveCommonData.isSelfOnMic()) {
            audioManager.setChatState(String.valueOf(LiveCommonData.getStarId()), 1);
            Map<Integer, Message.AudioRoomSeatInfo> seatMap = chatUserListResult.getmSeatInfo();
            if (seatMap != null) {
                Set<Map.Entry<Integer, Message.AudioRoomSeatInfo>> entries = seatMap.entrySet();
                if (entries != null) {
                    List<Message.AudioManyChat.AudioUser> users = new ArrayList<>();
                    for (Map.Entry item : entries) {
                        Message.AudioManyChat.AudioUser user = (Message.AudioManyChat.AudioUser) item.getValue();
                        if (user != null && user.getUser_id() != UserUtils.getUserId()) {
                            users.add(user);
                        }
                    }
                    if (LiveCommonData.isSelfOnMic()) {
                        audioManager.playRemoteStreams(users);
                    }
                }
            }
        } else {
            audioManager.setChatState(String.valueOf(LiveCommonData.getStarId()), 0);
            audioManager.stopAllChatStreams();
        }
    }

    private void showGoToMicDialog() {

        // The level is computed from the user's finance value. Level 1 or more gets the join
        // dialog, and anything lower gets an upgrade dialog that opens PayActivity.
        long coin = LevelUtils.getLevelInfo(UserUtils.getUserInfoResult().getData().getFinance()).getLevel();
        if (coin >= 1) {

            final StandardDialog dialog = new StandardDialog(getContext());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentText(getContext().getString(com.zallevan.android.R.string.go_to_on_mic_with_star));
            dialog.setPositiveButtonText(getContext().getString(com.zallevan.android.R.string.go_to_on_mic));
            dialog.setCancelButtonText(getContext().getString(com.zallevan.android.R.string.cancle_text));
            dialog.setPositiveButtonClickListener(new OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    MethodInfo.onClickEventEnter(v, AudioRoomUserListView.class);
                    // Leads to permission, then the phone check, then
                    // joinMicAtSeat(pendingSeatNo).
                    getMicPermission();
                    MethodInfo.onClickEventEnd();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            dialog.show();
        } else {

            final StandardDialog dialog = new StandardDialog(getContext());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentText(getContext().getString(com.zallevan.android.R.string.go_to_on_mic_hint));
            dialog.setPositiveButtonText(getContext().getString(com.zallevan.android.R.string.go_to_upgrade));
            dialog.setCancelButtonText(getContext().getString(com.zallevan.android.R.string.cancle_text));
            dialog.setPositiveButtonClickListener(new OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    MethodInfo.onClickEventEnter(v, AudioRoomUserListView.class);
                    Intent intent = new Intent(getContext(), PayActivity.class);
                    getContext().startActivity(intent);
                    MethodInfo.onClickEventEnd();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            dialog.show();
        }

    }

    private void requestArtistList() {
        // Fires REQUEST_ARTIST_LIST for the current star through the command centre.
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_ARTIST_LIST, LiveCommonData.getStarId()));
    }

    /**
     * Unlike applyForMic, this passes the room id from the cached result, so it does nothing until
     * a list is loaded.
     */
    private void joinMicAtSeat(int seatNo) {
        if (chatUserListResult != null) {
            audioManager.setPaused(false);
            audioManager.setMuted(false);
            int sort = seatNo;
            audioManager.startPublish(chatUserListResult.getId(), sort, null, false);
        }
    }

    /**
     * Refreshes the seat list. It returns early when the hosting activity is gone or finishing, so
     * no request or stream change starts for a closing screen. Failures are ignored and leave the
     * current state in place.
     */
    private void loadChatUserList(final boolean gotoVoice) {
        Activity item = ActivityManager.getActivity(activityContext);
        if (item == null || item.isFinishing()) {
            return;
        }
        AudioRoomLiveAPI.getRoomChatUsers(LiveCommonData.getStarId())
                .execute(new RequestCallback<AudioRoomChatUserListResult>() {
                    @Override
                    public void onRequestFailure(AudioRoomChatUserListResult result) {

                    }

                    @Override
                    public void onRequestSuccess(AudioRoomChatUserListResult result) {
                        // The room counts as chatting only when the result has an id and
                        // isChating() is true; otherwise the else branch tears the local streams
                        // down.
                        if (result.getId() != null && result.isChating()) {
                            setVisibility(View.VISIBLE);
                            chatUserListResult = result;
                            currentRoomId = LiveCommonData.getStarId();
                            // findAndSaveMySeat also writes LiveCommonData's self seat number,
                            // which is -1 when the local user holds no seat.
                            LiveCommonData.setSelfOnMic(findAndSaveMySeat());

                            if (LiveCommonData.isSelfOnMic()) {
                                // On a seat, the mixed stream is stopped before the individual
                                // streams start. The stream id is the star id plus "_audio_mix",
                                // so star 1001 gives "1001_audio_mix".
                                if (mixStreamPlaying) {
                                    String tpStreamID = LiveCommonData.getStarId() + "_audio_mix";
                                    ZegoApiManager.getInstance().getLiveRoom().stopPlayingStream(tpStreamID);
                                    LogUtils.info("zhangsan", "stopRemoteStream  tpStreamid=" + tpStreamID);
                                    mixStreamPlaying = false;
                                }

                                updateRemoteStreams();
                            }

                            // Off a seat, the mixed stream is started once. The flag stops every
                            // later reload from starting it again, and a finishing activity is
                            // skipped.
                            if (!LiveCommonData.isSelfOnMic() && !mixStreamPlaying) {
                                if (!((BaseActivity) getContext()).isFinishing()) {
                                    audioManager.playMixStream(mVideoView, String.valueOf(LiveCommonData.getStarId()));
                                    mixStreamPlaying = true;
                                }
                            }
                            // The adapter gets the fresh map in both branches, so the grid always
                            // reflects the latest fetch.
                            adapter.setSeatMap(result.getmSeatInfo());
                            adapter.notifyDataSetChanged();
                        } else {
                            // No active chat: the mixed stream is stopped, and if the local user
                            // was flagged on a seat, all chat streams and publishing stop and the
                            // flag is cleared. Visibility and chatUserListResult are not changed
                            // here.
                            if (mixStreamPlaying) {
                                String tpStreamID = LiveCommonData.getStarId() + "_audio_mix";
                                ZegoApiManager.getInstance().getLiveRoom().stopPlayingStream(tpStreamID);
                                LogUtils.info("zhangsan", "stopRemoteStream  tpStreamid=" + tpStreamID);
                                mixStreamPlaying = false;
                            }

                            if (LiveCommonData.isSelfOnMic()) {
                                audioManager.stopAllChatStreams();
                                audioManager.stopPublishAudioStream();
                                LiveCommonData.setSelfOnMic(false);
                            }
                            adapter.setSeatMap(result.getmSeatInfo());
                            adapter.notifyDataSetChanged();
                        }

                        // Only a reload triggered by the local user's own join sends the hudong
                        // socket reconnect.
                        if (gotoVoice && LiveCommonData.isHudongMode()) {
                            CommandCenter.getInstance().execute(new Command(CommandID.RECONNECT_SOCKET_FOR_HUDONG,
                                    LiveCommonData.getStarId()));
                        }

                        // The raw result is broadcast for the live title whichever branch ran.
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_AUDIO_ROOM_LIVE_TITLE, result);
                    }
                });
    }

    private void showVerifyMobileDialog() {
        // Casts the context to AudioRoomChatActivity to check whether it is finishing.
        if (getContext() == null || ((AudioRoomChatActivity) getContext()).isFinishing()) {
            return;
        }
        if (verifyMobileDialog == null) {
            verifyMobileDialog = new VerifyMobileDialog(getContext());
            verifyMobileDialog.setType(SmsCodeType.BIND_MOBILE);
        }
        verifyMobileDialog.setBindHintText(getResources().getString(com.zallevan.android.R.string.bind_hint_lianmai));
        verifyMobileDialog.setVerifyHintText(getResources().getString(com.zallevan.android.R.string.verify_hint_lianmai));
        verifyMobileDialog.show();
    }

    /**
     * The menu shows the user card, then mute or unmute depending on the seat's current mute flag,
     * then take-down and kick. A choice is identified by comparing the tapped text with the same
     * string resources, so those labels must stay distinct.
     */
    private void showSeatOperationMenu(final Message.AudioRoomSeatInfo seatInfo) {
        List<String> items = new ArrayList<>();
        items.add(getResources().getString(com.zallevan.android.R.string.audio_room_user_card));
        if (!seatInfo.getUser().isMute()) {
            items.add(getResources().getString(com.zallevan.android.R.string.audio_room_mute));
        } else {
            items.add(getResources().getString(com.zallevan.android.R.string.audio_room_unmute));
        }

        items.add(getResources().getString(com.zallevan.android.R.string.audio_room_take_down));
        items.add(getResources().getString(com.zallevan.android.R.string.audio_room_kick_btn));

        BottomPopupListDialog dialog = new BottomPopupListDialog(getContext(), items);
        dialog.setDispCancel(false);
        dialog.setOnItemClickListener(new BottomPopupListDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View itemView) {
                String str = ((TextView) itemView).getText().toString();
                if (str.equals(getResources().getString(com.zallevan.android.R.string.audio_room_user_card))) {
                    showUserInfoDialog(seatInfo);
                } else if (str.equals(getResources().getString(com.zallevan.android.R.string.audio_room_mute))) {
                    // Success does nothing here; the seat change comes back as a chat_room
                    // operation event. Failure shows the server's message.
                    AudioRoomLiveAPI.requestMute(seatInfo.getUser().getUser_id(), LiveCommonData.getStarId(), UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                        @Override
                        public void onRequestSuccess(BaseResult result) {

                        }

                        @Override
                        public void onRequestFailure(BaseResult result) {
                            PromptUtils.showToast(result.getServerMsg());
                        }
                    });
                } else if (str.equals(getResources().getString(com.zallevan.android.R.string.audio_room_unmute))) {
                    AudioRoomLiveAPI.requestUnmute(seatInfo.getUser().getUser_id(), LiveCommonData.getStarId(), UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                        @Override
                        public void onRequestSuccess(BaseResult result) {

                        }

                        @Override
                        public void onRequestFailure(BaseResult result) {
                            PromptUtils.showToast(result.getServerMsg());
                        }
                    });

                } else if (str.equals(getResources().getString(com.zallevan.android.R.string.audio_room_take_down))) {
                    AudioRoomLiveAPI.requestTakeDown(seatInfo.getUser().getUser_id(), LiveCommonData.getStarId(), UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                        @Override
                        public void onRequestSuccess(BaseResult result) {

                        }

                        @Override
                        public void onRequestFailure(BaseResult result) {
                            PromptUtils.showToast(result.getServerMsg());
                        }
                    });

                } else if (str.equals(getResources().getString(com.zallevan.android.R.string.audio_room_kick_btn))) {
                    // Kick needs a confirmation. That dialog closes only on success, and on
                    // failure it stays open with the server's message.
                    final StandardDialog dialog = new StandardDialog(getContext());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setContentText(com.zallevan.android.R.string.audio_room_kick_content);
                    dialog.setPositiveButtonText2(com.zallevan.android.R.string.audio_room_kick_btn);
                    dialog.setCancelButtonText(com.zallevan.android.R.string.audio_room_kick_cancel_btn);
                    dialog.setPositiveButtonClickListener(new View.OnClickListener() {

                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            MethodInfo.onClickEventEnter(v, AudioRoomUserListView.class);
                            AudioRoomLiveAPI.requestKick(seatInfo.getUser().getUser_id(), LiveCommonData.getStarId(), UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                                @Override
                                public void onRequestSuccess(BaseResult result) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onRequestFailure(BaseResult result) {
                                    PromptUtils.showToast(result.getServerMsg());
                                }
                            });
                            MethodInfo.onClickEventEnd();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    dialog.setNegativeButtonClickListener(new View.OnClickListener() {

                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            MethodInfo.onClickEventEnter(v, AudioRoomUserListView.class);
                            dialog.dismiss();
                            MethodInfo.onClickEventEnd();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    dialog.show();
                }
            }
        });
        dialog.show();
    }

    private void sendGiftToUser(Message.AudioRoomSeatInfo seatInfo) {
        // Builds the gift target from the seat user's id, nickname, picture and artist flag, with
        // the seat number as mic index, and broadcasts SELECT_SEND_GIFT.
        To to = new To();
        to.setId(seatInfo.getUser().getUser_id());
        to.setNickName(seatInfo.getUser().getNick_name());
        to.setMic_index(seatInfo.getSeatNo());
        to.setPic(seatInfo.getUser().getPic_url());
        to.setArtistsType(seatInfo.getUser().isIs_artists());

        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SELECT_SEND_GIFT, to);
    }

    /**
     * The positive "continue" button only dismisses. The cancel button is the one that leaves the
     * seat.
     */
    private void showExitMicDialog(final Message.AudioRoomSeatInfo item) {
        // 下麦提示
        final StandardDialog dialog = new StandardDialog(getContext());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentText(getContext().getString(com.zallevan.android.R.string.mic_exit_tip));
        dialog.setPositiveButtonText(getContext().getString(com.zallevan.android.R.string.continue_mic));
        dialog.setCancelButtonText(getContext().getString(com.zallevan.android.R.string.exit_tip));
        dialog.setPositiveButtonClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                MethodInfo.onClickEventEnter(v, AudioRoomUserListView.class);
                dialog.dismiss();
                MethodInfo.onClickEventEnd();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.setNegativeButtonClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                MethodInfo.onClickEventEnter(v, AudioRoomUserListView.class);

                Message.AudioRoomSeatInfo seatInfo = getMyselfSeatInfo();
                // The seat comes from the passed item, else from the local user's cached seat,
                // else 0. With a null item and own seat 3 it uses 3; with nothing cached it uses
                // 0, and the null check on the view covers a missing ripple.
                int seatNo = (item == null ? (seatInfo == null ? 0 : seatInfo.getSeatNo()) : item.getSeatNo());
                AudioRippleView mPlayeringView = (AudioRippleView) adapter.getSpeakingView(seatNo);
                if (mPlayeringView != null) {
                    mPlayeringView.setVisibility(View.INVISIBLE);
                }
                leaveAudioRoom();

                dialog.dismiss();
                MethodInfo.onClickEventEnd();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.show();
    }

    private void showUserInfoDialog(Message.AudioRoomSeatInfo item) {
        // Builds a minimal user holding only the id, nickname and the audio-room flag for the info
        // panel.
        Audience.User to = new Audience.User();
        to.setId(item.getUser().getUser_id());
        to.setNickName(item.getUser().getNick_name());
        to.setAudioRoomUser(true);
        UserInfoDialogNew dialog = new UserInfoDialogNew(getContext());
        dialog.showOperatePanel(to);

    }

    private void showStarInviteDialog(final Message.StarInviteInAudioRoom invite) {
        final StandardDialog dialog = new StandardDialog(getContext());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentText(getContext().getString(com.zallevan.android.R.string.audio_star_invite_info));
        dialog.setPositiveButtonText(getContext().getString(com.zallevan.android.R.string.accept_invite));
        dialog.setCancelButtonText(getContext().getString(com.zallevan.android.R.string.current_time_refuse));
        dialog.setNegativeButtonClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                MethodInfo.onClickEventEnter(v, AudioRoomUserListView.class);
                // The dialog is dismissed whether refusing succeeds or fails.
                AudioRoomLiveAPI.refuseRoomInvite(UserUtils.getTokenKey(), invite.getmData().getInvite_id()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRequestFailure(BaseResult result) {
                        dialog.dismiss();
                    }
                });
                MethodInfo.onClickEventEnd();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.setPositiveButtonClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                MethodInfo.onClickEventEnter(v, AudioRoomUserListView.class);
                // Accepting clears paused and muted, then applies with seat -1 and the invite id.
                // The dialog closes at once, without waiting for the permission result.
                audioManager.setPaused(false);
                audioManager.setMuted(false);

                applyForMic(-1, invite.getmData().getInvite_id());
                dialog.dismiss();
                MethodInfo.onClickEventEnd();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.show();
    }

    private void getIfVerifyPhoned() {
        // With a bound mobile the user joins pendingSeatNo at once; otherwise the verify dialog is
        // shown.
        if (UserUtils.isMobileBound()) {
            joinMicAtSeat(pendingSeatNo);
        } else {
            showVerifyMobileDialog();
        }
    }

    private void getMicPermission() {
        // Uses the same request code, 1003, as applyForMic.
        PermissionUtils.requestPermissions(getContext(), PermissionUtils.AUDIO_PERMISSIONS, 1003,
                new PermissionUtils.PermissionRequestSuccessCallBack() {
                    @Override
                    public void onSuccess() {
                        getIfVerifyPhoned();
                    }
                });
    }

    /**
     * Returns the first seat whose user id matches the local user, in the map's own iteration
     * order, or null when there is no match or no list is loaded.
     */
    private Message.AudioRoomSeatInfo getMyselfSeatInfo() {
        if (chatUserListResult != null) {
            Map<Integer, Message.AudioRoomSeatInfo> seatMap = chatUserListResult.getmSeatInfo();
            if (seatMap != null) {
                Set<Map.Entry<Integer, Message.AudioRoomSeatInfo>> entries = seatMap.entrySet();
                if (entries != null) {
                    for (Map.Entry<Integer, Message.AudioRoomSeatInfo> item : entries) {
                        Message.AudioRoomSeatInfo seatInfo = item.getValue();
                        if (seatInfo.getUser() != null && seatInfo.getUser().getUser_id() == UserUtils.getUserId()) {
                            return seatInfo;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Starts the speaking ripple on the seat of the given user. This does nothing until
     * chatUserListResult is loaded.
     */
    private void setAudioChattingView(long userId) {
        if (chatUserListResult == null) {
            return;
        }
        Map<Integer, Message.AudioRoomSeatInfo> seatMap = chatUserListResult.getmSeatInfo();
        // Stays 0 when the user is not found, and the check below skips seat numbers of 0 or less.
        // A user on seat 2 gets a ripple; a user on seat 0 never does.
        int speakSeatNo = 0;
        if (seatMap != null) {
            Set<Map.Entry<Integer, Message.AudioRoomSeatInfo>> entries = seatMap.entrySet();
            if (entries != null) {
                for (Map.Entry<Integer, Message.AudioRoomSeatInfo> item : entries) {
                    Message.AudioRoomSeatInfo seatInfo = item.getValue();
                    if (seatInfo.getUser() != null && seatInfo.getUser().getUser_id() == userId) {
                        speakSeatNo = seatInfo.getSeatNo();
                        break;
                    }
                }
            }
        }

        if (speakSeatNo > 0) {
            AudioRippleView mPlayeringView = (AudioRippleView) adapter.getSpeakingView(speakSeatNo);
            mPlayeringView.setVisibility(View.VISIBLE);
            mPlayeringView.startRipple();
        }
    }

    /**
     * Tells the server about a self-mute change. Both outcomes are ignored, since the caller has
     * already changed the local mute.
     */
    private void setMuteForSelf(boolean isMute) {
        if (isMute) {
            AudioRoomLiveAPI.muteSelfInRoom(UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                @Override
                public void onRequestSuccess(BaseResult result) {

                }

                @Override
                public void onRequestFailure(BaseResult result) {

                }
            });
        } else {
            AudioRoomLiveAPI.unmuteSelfInRoom(UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                @Override
                public void onRequestSuccess(BaseResult result) {

                }

                @Override
                public void onRequestFailure(BaseResult result) {

                }
            });
        }

    }

    //退出语音聊天
    private void exitAudioChat() {
        LogUtils.info("zhangsan", "audioChatExit()");
        // Does nothing until a chatting room has been loaded into currentRoomId.
        if (currentRoomId <= 0) {
            return;
        }
        // An unmute is sent first, and the exit request follows it on success and on failure
        // alike. currentRoomId is read when each callback runs, not when the method is called.
        AudioRoomLiveAPI.unmuteSelfInRoom(UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                AudioRoomLiveAPI.exitRoom(currentRoomId, UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestSuccess(BaseResult baseResult) {
                        LogUtils.info("AudioRoom", "requestAudioRoomLiveExit onRequestSuccess,currentRoomid = " + currentRoomId);

                    }

                    @Override
                    public void onRequestFailure(BaseResult baseResult) {
                        LogUtils.info("AudioRoom", "requestAudioRoomLiveExit onRequestFailure,currentRoomid = " + currentRoomId);
                    }
                });
            }

            @Override
            public void onRequestFailure(BaseResult t) {
                AudioRoomLiveAPI.exitRoom(currentRoomId, UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestSuccess(BaseResult baseResult) {
                        LogUtils.info("AudioRoom", "requestAudioRoomLiveExit onRequestSuccess,currentRoomid = " + currentRoomId);

                    }

                    @Override
                    public void onRequestFailure(BaseResult baseResult) {
                        LogUtils.info("AudioRoom", "requestAudioRoomLiveExit onRequestFailure,currentRoomid = " + currentRoomId);
                    }
                });
            }
        });
    }

    private void changeSeat(int sort) {
        // Asks the server to move the local user to seat sort in currentRoomId; the result is
        // ignored.
        AudioRoomLiveAPI.requestChangeSeat(currentRoomId, sort, UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult baseResult) {

            }

            @Override
            public void onRequestFailure(BaseResult baseResult) {
            }
        });

    }

    /**
     * When a seat map exists, the saved seat number is reset to -1 and then set to the map key of
     * the local user's seat, and true is returned. The map key is stored, not getSeatNo(). Without
     * a loaded map it returns false and leaves the saved number unchanged.
     */
    private boolean findAndSaveMySeat() {
        if (chatUserListResult != null) {
            Map<Integer, Message.AudioRoomSeatInfo> seatMap = chatUserListResult.getmSeatInfo();
            if (seatMap != null) {
                Set<Map.Entry<Integer, Message.AudioRoomSeatInfo>> entries = seatMap.entrySet();
                LiveCommonData.setSelfSeatNo(-1);
                for (Map.Entry<Integer, Message.AudioRoomSeatInfo> item : entries) {
                    Message.AudioRoomSeatInfo seatInfo = item.getValue();
                    if (seatInfo != null && seatInfo.getUser() != null) {
                        if (seatInfo.getUser().getUser_id() == UserUtils.getUserId()) {
                            LiveCommonData.setSelfSeatNo(item.getKey());
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private void closeRoom() {
        // On success it shows a toast and finishes the activity through the BaseActivity cast; on
        // failure it only shows a toast.
        AudioRoomLiveAPI.closeRoom(UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                PromptUtils.showToast("关闭房间成功");
                ((BaseActivity) activityContext).finish();
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                PromptUtils.showToast("关闭房间失败");
            }
        });
    }

    /**
     * Reused across invites; text, countdown and listeners are set again on each show.
     */
    StandardDialog privateInviteDialog;

    private void showPrivateInviteDialog(final Message.AudioRoomPrivateInvite invite) {
        if (privateInviteDialog == null) {
            privateInviteDialog = new StandardDialog(getContext());
        }
        privateInviteDialog.setCanceledOnTouchOutside(false);
        privateInviteDialog.setContentText(getContext().getString(com.zallevan.android.R.string.audio_room_private_chat_invite_info, invite.getmData().getNick_name()));
        privateInviteDialog.setPositiveButtonText("接受邀请");
        privateInviteDialog.setCancelButtonText("暂不");

        // The timeout is an epoch time in milliseconds, and the countdown is the remaining whole
        // seconds. A timeout 25,400 ms ahead gives 25 seconds, while one already passed falls back
        // to 10 seconds.
        if ((invite.getmData().getTimeout() - System.currentTimeMillis()) > 0) {
            privateInviteDialog.startPromptCountdown((int) ((invite.getmData().getTimeout() - System.currentTimeMillis()) / 1000));
        } else {
            privateInviteDialog.startPromptCountdown(10);
        }
        privateInviteDialog.setPositiveButtonClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                MethodInfo.onClickEventEnter(v, AudioRoomUserListView.class);
                // The dialog closes at once, and the private room opens only after the server
                // confirms.
                AudioRoomLiveAPI.confirmPrivateChat(UserUtils.getTokenKey(), invite.getmData().getInvite_id()).execute(UserUtils.getTokenKey(),
                        new RequestCallback<BaseResult>() {
                            @Override
                            public void onRequestSuccess(BaseResult result) {
                                // The inviter's user id goes in as the room id, and the local
                                // user's id as the star id.
                                enterPrivateRoom(invite.getmData().getUser_id(),
                                        UserUtils.getUserId(),
                                        invite.getmData().getInvite_id());
                            }

                            @Override
                            public void onRequestFailure(BaseResult result) {
                                PromptUtils.showToast(result.getServerMsg());
                            }
                        });
                privateInviteDialog.dismiss();
                MethodInfo.onClickEventEnd();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }

        });
        privateInviteDialog.setNegativeButtonClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                MethodInfo.onClickEventEnter(v, AudioRoomUserListView.class);
                // The refusal is sent without handling either outcome.
                AudioRoomLiveAPI.refusePrivateChat(UserUtils.getTokenKey(), invite.getmData().getInvite_id()).execute(UserUtils.getTokenKey(),
                        new RequestCallback<BaseResult>() {
                            @Override
                            public void onRequestSuccess(BaseResult result) {
                            }

                            @Override
                            public void onRequestFailure(BaseResult result) {
                            }
                        });

                privateInviteDialog.dismiss();
                MethodInfo.onClickEventEnd();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        privateInviteDialog.show();
    }

    /**
     * Puts the room, artist, invite and previous star ids into the intent and adds
     * FLAG_ACTIVITY_CLEAR_TOP. It fills the live info on the same intent from a StarRoomInfo whose
     * room and star ids are both starUserId, then starts the activity and broadcasts entry into a
     * private room.
     */
    final void enterPrivateRoom(long roomId, long starUserId, String inviteId) {
        Intent intent = new Intent(getContext(), AudioRoomPrivateChatActivity.class);
        intent.putExtra("user_id", roomId);
        intent.putExtra("artist_id", starUserId);
        intent.putExtra("invite_id", inviteId);
        intent.putExtra("pre_roomid", LiveCommonData.getStarId());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        LiveIntentBuilder lib = new LiveIntentBuilder(intent);
        StarRoomInfo info = new StarRoomInfo(true, starUserId, starUserId, null, "",
                null, 0, 0,
                "", 0, 0, 0L, 0, 0, null);
        lib.putLiveInfo(info.getIsLive(), info.getRoomId(), info.getStarId(), info.getNickName(), info
                        .getStarLevel(), info
                        .getPicUrl(), info.getCoverUrl(), info.getRealVisiterCount(),
                info.getLocation(), info.getVtype(),
                info.getLiveType(), info.getmFollowers());
        lib.setNearEntry(info.getShowNearEntry());
        lib.setShowSignGift(info.getShowSignGift());

        getContext().startActivity(intent);
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ENTER_OR_LEAVE_PRIVATE_ROOM, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Undoes every registration made in init. init runs only from the constructors, so a view
        // that is attached again receives no further events.
        DataChangeNotification.getInstance().removeObserver(this);
        if (audioManager != null) {
            audioManager.release();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        // Loads the seat list and requests the artist list once inflation has finished.
        super.onFinishInflate();
        loadChatUserList(false);
        requestArtistList();
    }
}
