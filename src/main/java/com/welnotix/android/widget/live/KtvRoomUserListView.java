/*
 * Shows the seat row of a KTV-style voice room and keeps this client's microphone publishing in
 * step with server seat events. refreshRoomInfo fetches room status. setUserListView filters and
 * sorts the seats and shares the list through LiveCommonData. rebuildUserList then draws the
 * seats, and tapping an empty seat asks for audio permission before publishing starts. Server and
 * app events reach onDataChanged through the DataChangeNotification keys registered in initView;
 * most end in another refreshRoomInfo, while mute events edit roomResult in place.
 * onDetachedFromWindow cancels delayed work, releases audio and unregisters the view.
 */
package com.welnotix.android.widget.live;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bonree.sdk.agent.engine.external.Instrumented;
import com.bonree.sdk.agent.engine.external.MethodInfo;
import com.bonree.sdk.agent.engine.external.XMLParseInstrumentation;
import com.welnotix.android.adapter.KtvRoomUserListAdapter;
import com.welnotix.android.cloudapi.AudioRoomLiveAPI;
import com.welnotix.android.cloudapi.KTVRoomLiveAPI;
import com.welnotix.android.cloudapi.config.SmsCodeType;
import com.welnotix.android.cloudapi.data.Audience;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.StreamSoundLevel;
import com.welnotix.android.cloudapi.result.KtvRoomUserListResult;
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
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PermissionUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.theme_manager.ThemeEnum;
import com.welnotix.android.utils.ZegoApiManager;
import com.welnotix.android.widget.AudioRippleView;
import com.welnotix.android.widget.common.ComputableHorizontalScrollView;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout;
import com.welnotix.android.widget.dialog.BottomPopupListDialog;
import com.welnotix.android.widget.dialog.UserInfoDialogNew;
import com.welnotix.android.widget.dialog.VerifyMobileDialog;
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager;
import com.opensource.svgaplayer.SVGAImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.droidsonroids.gif.GifImageView;

/**
 * The view is its own click listener and data observer. Every click handler in this class wraps
 * its work between the MethodInfo enter and end hooks, then reports the click to the analytics
 * helper.
 */
@Instrumented
public class KtvRoomUserListView extends RelativeLayout implements View.OnClickListener, OnDataChangeObserver {

    private static final String TAG = KtvRoomUserListView.class.getName();

    private View rootView;
    private NoScrollStaggeredGridLayoutManager layoutManager;
    private KtvRoomUserListAdapter adapter;
    /**
     * Created in initView from the hosting Activity. It is released on detach and on the logout
     * event, and every publish, mute and mix-play call in this view goes through it.
     */
    private LiveAudioManager audioManager;

    /**
     * Holds only OCCUPIED or SINGING entries, each with seatNo copied from its map key. It is null
     * when the server sent no seat map.
     */
    private List<Message.AudioRoomSeatInfo> seatInfoList;//服务器返回房间所有用户信息座位列表按机位顺序排序
    /**
     * Null until the first status fetch succeeds. The mute handlers in onDataChanged write into
     * its seat map directly, so that map is what isSelfOnSeat, isCurrentUserHost and
     * syncMicUserList read.
     */
    private KtvRoomUserListResult roomResult;//用户列表etc数据
    /**
     * Set to the star id on each successful fetch that carries a room id. It stays 0 before that,
     * which makes requestExitRoom return without a request.
     */
    private long currentRoomId;
    /**
     * Built lazily on the first showVerifyMobileDialog call and reused afterwards.
     */
    private VerifyMobileDialog verifyMobileDialog;

    private int seatIndex;

    @BindView(R.id.ktv_scroll_view)
    ComputableHorizontalScrollView mKtvScrollView;

    @BindView(R.id.ktv_user_list_view)
    LinearLayout mKtvUserListView;

    @BindView(R.id.singer_head_pic)
    RoundImageView mSingerHeadPic;

    @BindView(R.id.singer_layout)
    RelativeLayout mSingerLayout;

    private StandardDialog standardDialog;
    /**
     * Supplied by the ISSUE_KTV_ROOM_SET_REMOTE_VIDEO_VIEW event. The delayed mix playback in
     * refreshRoomInfo renders into it, and it is still null if that event has not arrived yet.
     */
    private TextureView remoteVideoView;
    private TextureView playerVideoView;
    /**
     * Set or cleared by ISSUE_KTV_SINGER_USER_UPDATE and read by updateSingerView.
     */
    private KtvRoomUserListResult.CurrentSong currentSong;
    /**
     * Holds one holder per child of mKtvUserListView, in the same order, so holder i and child i
     * describe the same item. rebuildUserList clears and refills both together.
     */
    private List<UserItemView> userItemViews = new ArrayList<>();
    /**
     * joinedKtv and joinTimeMillis are set when a ktv.join event names this user. They are reset
     * by exit or kick events that match this user or joinSeatNo.
     */
    private boolean joinedKtv = false;
    private boolean audioMixPlaying = false;
    private long joinTimeMillis = 0;
    //只有自己在麦上设置
    private int joinSeatNo = 0;
    /**
     * Bound to the thread that builds the view, so posted runnables run there.
     * onDetachedFromWindow removes every pending runnable, so no sync or mix playback starts after
     * audioManager is released.
     */
    private final Handler delayHandler = new Handler();

    /**
     * Both constructors run initView, so observers are registered and audio is set up as soon as
     * the view exists. The context must be an Activity because initView casts it.
     */
    public KtvRoomUserListView(Context context) {
        super(context);
        initView(context);
    }

    public KtvRoomUserListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Returns true when any entry in the loaded seat map has a user, whatever its status. A null
     * roomResult, null map or null entry counts as no user. refreshRoomInfo uses this to decide
     * whether a listener should play the mixed stream.
     */
    private boolean hasSeatedUser() {
        if (roomResult != null) {
            Map<Integer, Message.AudioRoomSeatInfo> seatInfoMap = roomResult.getmSeatInfo();
            if (seatInfoMap != null) {
                for (Map.Entry<Integer, Message.AudioRoomSeatInfo> entry : seatInfoMap.entrySet()) {
                    Message.AudioRoomSeatInfo info = entry.getValue();
                    if (info == null) continue;
                    if (info.getUser() != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Fires a command keyed by the current star id. This view only issues the command and does not
     * read its result.
     */
    private void requestArtistList() {
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_ARTIST_LIST, LiveCommonData.getStarId()));
    }

    /**
     * Inflates the layout into this view and binds the annotated fields first, because
     * startSingerRotation touches mSingerHeadPic and must stay after the binding. The view is
     * registered for 18 keys here, and they are removed only in onDetachedFromWindow.
     */
    private void initView(Context context) {
        rootView = XMLParseInstrumentation.inflate(context, R.layout.ktv_room_user_list, this);
        ButterKnife.bind(this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_AUDIO_MANY_CHAT_INIT_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_AUDIO_CHAT_SPEAKING, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_AUDIO_CHAT_EXIT_AUDIO_CHAT, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_AUDIO_CHAT_CLOSE_MIC, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_AUDIO_MIC_PERMISSION_SUCCESS, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_AUDIO_MANY_CHAT_PUBLISH_SUCCESS, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SET_EMOJI_MSG, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_AUDIO_ROOM_CLOSE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_HUDONG_HOSTER_CLOSE_ROOM, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_KTV_ROOM_JOIN_KTV_ROOM, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_KTV_ROOM_SET_PLAYER_VIDEO_VIEW, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_KTV_ROOM_SET_REMOTE_VIDEO_VIEW, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_KTV_ROOM_ON_OFF_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_KTV_SINGER_USER_UPDATE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_KTV_ROOM_CHAT_OPER_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_CLOSE_HUDONG_DOWN_MIC, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_ZEGO_LOGOUT_ROOM, this);
        audioManager = new LiveAudioManager();
        // The cast throws ClassCastException when the view is built with a context that is not an
        // Activity, such as an application context.
        audioManager.init((Activity) context, false);
        audioManager.setMode(3);
        startSingerRotation();
    }

    /**
     * Clears both pause and mute before publishing so the new seat starts audible. Nothing happens
     * until roomResult exists, because the room id comes from it.
     */
    private void requestSeat(int seatNo) {
        if (roomResult != null) {
            audioManager.setPaused(false);
            audioManager.setMuted(false);
            audioManager.startPublish(roomResult.getId(), seatNo, null, true);
        }
    }

    /**
     * The guard on currentRoomId means a view that never loaded a room sends no exit request. Both
     * callbacks only log, so a failed exit is not shown to the user.
     */
    private void requestExitRoom() {
        if (currentRoomId <= 0) {
            return;
        }
        KTVRoomLiveAPI.exitRoom(currentRoomId, UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(),
                new RequestCallback<BaseResult>() {

                    @Override
                    public void onRequestFailure(BaseResult result) {
                        LogUtils.debug("AudioRoom", "requestAudioRoomLiveExit onRequestFailure,currentRoomid = " + currentRoomId);
                    }

                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        LogUtils.debug("AudioRoom", "requestAudioRoomLiveExit onRequestSuccess,currentRoomid = " + currentRoomId);
                    }
                });
    }

    /**
     * Fetches room status for the current star id and acts on the result. A failed request becomes
     * a synthetic ktv.off event that this view also observes, so the view hides and leaves the mic
     * the same way a server off does. A result with an id means the room is live; one without an
     * id means it is not, and mix playback and own publishing stop. Both success branches rebuild
     * the seat row.
     */
    private void refreshRoomInfo(boolean needUpdateState) {
        // No request is sent when no running Activity is found for this context or that Activity
        // is finishing.
        Activity runningActivity = ActivityManager.getActivity(getContext());
        if (runningActivity != null && !runningActivity.isFinishing()) {
            KTVRoomLiveAPI.getRoomStatus(LiveCommonData.getStarId()).execute(new RequestCallback<KtvRoomUserListResult>() {
                @Override
                public void onRequestFailure(KtvRoomUserListResult result) {
                    // This message comes back into onDataChanged, where ktv.off hides this view
                    // with INVISIBLE and calls exitMic.
                    Message.KtvRoomOnOff onOffMsg = new Message.KtvRoomOnOff();
                    onOffMsg.setAction("ktv.off");
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_KTV_ROOM_ON_OFF_NOTIFY, onOffMsg);
                }

                @Override
                public void onRequestSuccess(KtvRoomUserListResult result) {
                    if (result.getId() != null) {
                        setVisibility(VISIBLE);
                        // Must be stored before isSelfOnSeat runs, because that method reads
                        // roomResult and also records this user's seat number in LiveCommonData.
                        roomResult = result;
                        currentRoomId = LiveCommonData.getStarId();
                        LiveCommonData.setSelfOnMic(isSelfOnSeat());
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_KTV_ROOM_LIVE_TITLE, result);
                        if (LiveCommonData.isSelfOnMic()) {
                            // A user on a seat gets the other seated users through
                            // syncMicUserList, so the mixed stream is stopped first. The stream id
                            // is the star id plus a suffix: star 12345 gives 12345_audio_mix.
                            if (audioMixPlaying) {
                                String tpStreamid = String.valueOf(LiveCommonData.getStarId()) + "_audio_mix";
                                ZegoApiManager.getInstance().getLiveRoom().stopPlayingStream(tpStreamid);
                                LogUtils.debug("liubin", "stopRemoteStream  tpStreamid=" + tpStreamid);
                                audioMixPlaying = false;
                            }
                            //在麦上时延迟1s同步其他麦上用户
                            delayHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    syncMicUserList();
                                }
                            }, 1000);
                        }
                        // This check runs after setSelfOnMic above, so it sees the fresh value. A
                        // listener gets the mixed stream after a 1000 ms delay when someone is
                        // seated. audioMixPlaying only turns true inside the runnable, which
                        // checks the Activity again because it may finish during the delay.
                        if ((!LiveCommonData.isSelfOnMic() && hasSeatedUser() && !audioMixPlaying)) {
                            delayHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!((BaseActivity) getContext()).isFinishing()) {
                                        audioManager.playMixStream(remoteVideoView, String.valueOf(LiveCommonData.getStarId()));
                                        audioMixPlaying = true;
                                    }
                                }
                            }, 1000);
                        }
                        // The rebuild comes after the audio decisions, so seatInfoList and the
                        // LiveCommonData seat list match this result.
                        setUserListView(result.getmSeatInfo());
                    } else {
                        // With no room id, any mixed-stream playback and any own publishing are
                        // stopped and the self-on-mic flag is cleared. The row is still rebuilt
                        // from whatever seat map came back.
                        if (audioMixPlaying) {
                            String tpStreamid = String.valueOf(LiveCommonData.getStarId()) + "_audio_mix";
                            ZegoApiManager.getInstance().getLiveRoom().stopPlayingStream(tpStreamid);
                            LogUtils.debug("liubin", "stopRemoteStream  tpStreamid=" + tpStreamid);
                            audioMixPlaying = false;
                        }
                        if (LiveCommonData.isSelfOnMic()) {
                            audioManager.stopAllChatStreams();
                            audioManager.stopPublishAudioStream();
                            LiveCommonData.setSelfOnMic(false);
                        }
                        setUserListView(result.getmSeatInfo());
                    }
                    // Only the ktv.join path for this user passes true. Other callers reload the
                    // row without asking LiveCommonData to recompute mic state.
                    if (needUpdateState) {
                        LiveCommonData.updateMicState();
                    }
                }
            });
        }
    }

    /**
     * Does nothing when currentSong is null; the ISSUE_KTV_SINGER_USER_UPDATE handler hides the
     * layout in that case. The avatar loads at 36 dp square with the default user image as
     * placeholder.
     */
    private void updateSingerView() {
        if (currentSong != null) {
            mSingerLayout.setVisibility(VISIBLE);
            ImageUtils.loadImage(mSingerHeadPic, currentSong.getPic_url(), DisplayUtils.dpToPx(36), DisplayUtils.dpToPx(36), R.drawable.default_user_bg);
        }
    }

    /**
     * Acts only when the holder list is longer than seatNo, and then edits the holder at seatNo -
     * 1. For example, seatNo 3 needs at least 4 holders and changes index 2. Muted shows the mic
     * icon on a dark overlay; unmuted hides the overlay and the icon.
     */
    private void updateSeatMuteState(int seatNo, boolean mute) {
        if (userItemViews.size() > seatNo) {
            UserItemView userItemView = userItemViews.get(seatNo - 1);
            if (userItemView != null) {
                if (mute) {
                    userItemView.micIcon.setVisibility(VISIBLE);
                    userItemView.noSeatText.setVisibility(GONE);
                    userItemView.muteIcon.setVisibility(GONE);
                    userItemView.chatStateLayout.setVisibility(VISIBLE);
                    userItemView.chatStateLayout.getDelegate().setBackgroundColor(getResources().getColor(R.color.black_color_30));
                } else {
                    userItemView.micIcon.setVisibility(GONE);
                    userItemView.muteIcon.setVisibility(GONE);
                    userItemView.noSeatText.setVisibility(VISIBLE);
                    userItemView.chatStateLayout.setVisibility(GONE);
                    userItemView.chatStateLayout.getDelegate().setBackgroundColor(getResources().getColor(R.color.white_color_20p));
                }
            }
        }
    }

    private void startSingerRotation() {
        // One full turn about the avatar's centre every 4000 ms at constant speed, repeating
        // without end, after a 4 ms start offset. The animation is attached to the view, not
        // started explicitly.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(4000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setStartOffset(4);
        mSingerHeadPic.setAnimation(rotateAnimation);
    }

    /**
     * Returns at once when the context is missing or its Activity is finishing. The dialog is
     * built once with the bind-mobile SMS type, and both hint texts are set again on every show.
     */
    private void showVerifyMobileDialog() {
        if (getContext() == null || ((BaseActivity) getContext()).isFinishing()) {
            return;
        }

        if (verifyMobileDialog == null) {
            verifyMobileDialog = new VerifyMobileDialog(getContext());
            verifyMobileDialog.setType(SmsCodeType.BIND_MOBILE);
        }
        verifyMobileDialog.setBindHintText(getResources().getString(R.string.bind_hint_lianmai));
        verifyMobileDialog.setVerifyHintText(getResources().getString(R.string.verify_hint_lianmai));
        verifyMobileDialog.show();
    }

    /**
     * Caches the child views of one inflated list item, each looked up by id once in the
     * constructor. Instances live only in userItemViews and are replaced on every rebuild.
     */
    private class UserItemView {
        View itemView;
        RoundImageView userPic;
        TextView noSeatText;
        ImageView micIcon;
        ImageView muteIcon;
        TextView nickNameText;
        RoundRelativeLayout chatStateLayout;
        LinearLayout userInfoLayout;
        AudioRippleView speakingRipple;
        GifImageView faceMsgView;
        SVGAImageView svgaView;
        TextView userTypeText;

        public UserItemView(View itemView) {
            this.itemView = itemView;
            speakingRipple = (AudioRippleView) itemView.findViewById(R.id.user_pic_speaking);
            userPic = (RoundImageView) this.itemView.findViewById(R.id.user_pic);
            noSeatText = (TextView) this.itemView.findViewById(R.id.no_seat);
            micIcon = (ImageView) this.itemView.findViewById(R.id.mic_icon);
            muteIcon = (ImageView) this.itemView.findViewById(R.id.mute);
            nickNameText = (TextView) this.itemView.findViewById(R.id.user_nick_name);
            chatStateLayout = (RoundRelativeLayout) this.itemView.findViewById(R.id.audio_chat_state_layout);
            userInfoLayout = (LinearLayout) this.itemView.findViewById(R.id.user_info_layout);
            faceMsgView = (GifImageView) this.itemView.findViewById(R.id.facemsg);
            svgaView = (SVGAImageView) this.itemView.findViewById(R.id.svga_view);
            userTypeText = (TextView) this.itemView.findViewById(R.id.user_type);
        }

        /**
         * Shows the overlay with the empty-seat text and hides the mute icon. It leaves micIcon
         * and the avatar as they were inflated.
         */
        public void showNoSeatState() {
            chatStateLayout.setVisibility(VISIBLE);
            noSeatText.setVisibility(VISIBLE);
            muteIcon.setVisibility(GONE);
        }

        /**
         * Loads the avatar at 36 dp and applies one ripple and border colour for sex value 1 and
         * another for every other value, then shows mute state. A muted user gets the mic icon on
         * a dark overlay, and an unmuted one gets no overlay. The user must be non-null.
         */
        public void bindUser(Message.AudioManyChat.AudioUser user) {
            chatStateLayout.setVisibility(View.GONE);
            ImageUtils.loadImage(userPic, user.getPic_url(), DisplayUtils.dpToPx(36), DisplayUtils.dpToPx(36), R.drawable.default_user_bg);
            if (user.getSex() == 1) {
                speakingRipple.setColor(Color.parseColor("#64AFFF"));
                userPic.setBorderColor(ColorStateList.valueOf(Color.parseColor("#64AFFF")));
            } else {
                speakingRipple.setColor(Color.parseColor("#FF84EB"));
                userPic.setBorderColor(ColorStateList.valueOf(Color.parseColor("#FF84EB")));
            }
            if (user.isMute()) {
                micIcon.setVisibility(VISIBLE);
                noSeatText.setVisibility(GONE);
                muteIcon.setVisibility(GONE);
                chatStateLayout.setVisibility(VISIBLE);
                chatStateLayout.getDelegate().setBackgroundColor(getResources().getColor(R.color.black_color_30));
            } else {
                micIcon.setVisibility(GONE);
                muteIcon.setVisibility(GONE);
                noSeatText.setVisibility(VISIBLE);
                chatStateLayout.setVisibility(GONE);
                chatStateLayout.getDelegate().setBackgroundColor(getResources().getColor(R.color.white_color_20p));
            }
        }
    }

    /**
     * Offers a user card, then mute or unmute according to the user's current isMute flag, then
     * take down and kick. The choice is identified by comparing the tapped item's text with the
     * same string resources, so these texts must stay distinct. Mute, unmute and take down send
     * their request at once and only toast the server message on failure. The row changes when the
     * matching ktv.* event arrives.
     */
    private void showSeatOperationMenu(final Message.AudioRoomSeatInfo seatInfo) {
        final List<String> ktvTypes = new ArrayList<>();
        ktvTypes.add(getResources().getString(R.string.audio_room_user_card));
        if (!seatInfo.getUser().isMute()) {
            ktvTypes.add(getResources().getString(R.string.audio_room_mute));
        } else {
            ktvTypes.add(getResources().getString(R.string.audio_room_unmute));
        }
        ktvTypes.add(getResources().getString(R.string.audio_room_take_down));
        ktvTypes.add(getResources().getString(R.string.audio_room_kick_btn));
        final BottomPopupListDialog bottomDialog = new BottomPopupListDialog(getContext(), ktvTypes);
        // No cancel row is shown, so the menu closes only through the dialog's own dismissal.
        bottomDialog.setDispCancel(false);

        bottomDialog.setOnItemClickListener(new BottomPopupListDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View v) {
                // The tapped item is cast to TextView, so each row the dialog hands back must be a
                // TextView.
                TextView valueText = (TextView) v;
                String value = valueText.getText().toString();
                if (value.equals(getResources().getString(R.string.audio_room_user_card))) {
                    showUserInfoPanel(seatInfo);
                } else if (value.equals(getResources().getString(R.string.audio_room_mute))) {
                    //静音
                    KTVRoomLiveAPI.mute(seatInfo.getUser().getUser_id(), LiveCommonData.getStarId(), UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                        @Override
                        public void onRequestFailure(BaseResult baseResult) {
                            PromptUtils.showToast(baseResult.getServerMsg());
                        }

                        @Override
                        public void onRequestSuccess(BaseResult baseResult) {
                        }
                    });
                } else if (value.equals(getResources().getString(R.string.audio_room_unmute))) {
                    //解除静音
                    KTVRoomLiveAPI.unmute(seatInfo.getUser().getUser_id(), LiveCommonData.getStarId(), UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                        @Override
                        public void onRequestFailure(BaseResult baseResult) {
                            PromptUtils.showToast(baseResult.getServerMsg());
                        }

                        @Override
                        public void onRequestSuccess(BaseResult baseResult) {

                        }
                    });
                } else if (value.equals(getResources().getString(R.string.audio_room_take_down))) {
                    //下麦
                    KTVRoomLiveAPI.takeDownUser(seatInfo.getUser().getUser_id(), LiveCommonData.getStarId(), UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                        @Override
                        public void onRequestFailure(BaseResult baseResult) {
                            PromptUtils.showToast(baseResult.getServerMsg());
                        }

                        @Override
                        public void onRequestSuccess(BaseResult baseResult) {

                        }
                    });
                } else if (value.equals(getResources().getString(R.string.audio_room_kick_btn))) {
                    //踢出房间
                    final StandardDialog dialog = new StandardDialog(getContext());
                    // Kicking needs confirmation, and taps outside the dialog do not close it. The
                    // dialog closes only after the kick succeeds, so a failure leaves it open with
                    // the server message shown as a toast.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setContentText(R.string.audio_room_kick_content);
                    dialog.setPositiveButtonText2(R.string.audio_room_kick_btn);
                    dialog.setCancelButtonText(R.string.audio_room_kick_cancel_btn);
                    dialog.setPositiveButtonClickListener(new OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            MethodInfo.onClickEventEnter(v, KtvRoomUserListView.class);
                            KTVRoomLiveAPI.kick(seatInfo.getUser().getUser_id(), LiveCommonData.getStarId(), UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                                @Override
                                public void onRequestFailure(BaseResult baseResult) {
                                    PromptUtils.showToast(baseResult.getServerMsg());
                                }

                                @Override
                                public void onRequestSuccess(BaseResult baseResult) {
                                    dialog.dismiss();
                                }
                            });
                            MethodInfo.onClickEventEnd();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    dialog.setNegativeButtonClickListener(new OnClickListener() {

                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            MethodInfo.onClickEventEnter(v, KtvRoomUserListView.class);
                            dialog.dismiss();
                            MethodInfo.onClickEventEnd();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    dialog.show();
                }
            }
        });

        bottomDialog.show();
    }

    /**
     * Builds a minimal user with only the id, nickname and audio-room flag taken from the seat
     * entry, and opens the operation panel for that user.
     */
    private void showUserInfoPanel(Message.AudioRoomSeatInfo seatInfo) {
        Audience.User user = new Audience.User();
        user.setId(seatInfo.getUser().getUser_id());
        user.setNickName(seatInfo.getUser().getNick_name());
        user.setAudioRoomUser(true);

        UserInfoDialogNew userInfoPanel = new UserInfoDialogNew(getContext());
        userInfoPanel.showOperatePanel(user);
    }

    /**
     * Implements the click interface but runs only the instrumentation hooks and has no behaviour
     * of its own.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        MethodInfo.onClickEventEnter(v, KtvRoomUserListView.class);
        MethodInfo.onClickEventEnd();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Clears the row and rebuilds it from seatInfoList. When the first sorted seat holds a host,
     * the host item comes first. Otherwise an empty seat tagged 1 leads, and every seat, from
     * index 0 on, is drawn after it. Seats without a user are skipped. One trailing empty seat may
     * follow, tagged with the holder count plus one.
     */
    private void rebuildUserList() {
        userItemViews.clear();
        mKtvUserListView.removeAllViews();
        // 1 when the first seat is taken by the host
        int hostSeat = 0;
        // An empty list takes the else branch as well, giving a lone empty front seat tagged 1.
        if (seatInfoList != null && seatInfoList.size() > 0) {
            Message.AudioRoomSeatInfo firstInfo = seatInfoList.get(0);
            int startIndex = 1;
            if (firstInfo != null && firstInfo.getUser() != null && firstInfo.getUser().isHost()) {
                // The host item shows the user-type label and gets no click listener, so tapping
                // the host does nothing.
                View itemView = RelativeLayout.inflate(getContext(), R.layout.ktv_room_user_list_item, null);
                UserItemView userItemView = new UserItemView(itemView);
                userItemView.userTypeText.setVisibility(View.VISIBLE);
                userItemView.bindUser(firstInfo.getUser());
                userItemViews.add(userItemView);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                mKtvUserListView.addView(itemView, layoutParams);
                hostSeat = 1;
            } else {
                View itemView = RelativeLayout.inflate(getContext(), R.layout.ktv_room_user_list_item, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // The tag holds the seat number that a tap on this item asks to publish on; the
                // click handler reads it back.
                itemView.setTag(1);
                mKtvUserListView.addView(itemView, layoutParams);
                UserItemView userItemView = new UserItemView(itemView);
                userItemView.userTypeText.setVisibility(VISIBLE);
                userItemViews.add(userItemView);
                userItemView.showNoSeatState();
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        MethodInfo.onClickEventEnter(v, KtvRoomUserListView.class);
                        // A tap while this user is already on a seat only shows a toast. Otherwise
                        // pause and mute are cleared, and publishing on the tagged seat starts
                        // once audio permission is granted.
                        if (((Integer) v.getTag()) != null) {
                            if (!LiveCommonData.isSelfOnMic()) {
                                audioManager.setPaused(false);
                                audioManager.setMuted(false);
                                //用户抱麦
                                joinMicWithPermission(((Integer) v.getTag()), null);
                            } else {
                                PromptUtils.showToast("当前你已经在麦上!");
                            }
                        }
                        MethodInfo.onClickEventEnd();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                // Starting at 0 draws the first seat too, because the empty placeholder took the
                // front slot.
                startIndex = 0;
            }

            for (int i = startIndex; i < seatInfoList.size(); i++) {
                final Message.AudioRoomSeatInfo seatInfo;
                seatInfo = seatInfoList.get(i);
                // A seat with no user produces no item, so item positions can drift from seat
                // order; childIndexForSeat repeats this counting.
                if (seatInfo.getUser() != null) {
                    View itemView = RelativeLayout.inflate(getContext(), R.layout.ktv_room_user_list_item, null);
                    final UserItemView userItemView = new UserItemView(itemView);
                    // Guest items hide the user-type label with INVISIBLE, so it keeps its space
                    // and items stay aligned with the host item.
                    userItemView.userTypeText.setVisibility(View.INVISIBLE);
                    userItemView.bindUser(seatInfo.getUser());
                    userItemViews.add(userItemView);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    mKtvUserListView.addView(itemView, layoutParams);
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View view) {
                            MethodInfo.onClickEventEnter(view, KtvRoomUserListView.class);
                            // Only the host gets the operation menu; taps by anyone else do
                            // nothing beyond instrumentation.
                            if (isCurrentUserHost()) {
                                showSeatOperationMenu(seatInfo);
                            }
                            MethodInfo.onClickEventEnd();
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        }
                    });
                }
            }

        } else {
            // With no seat data, the row shows the same empty front seat tagged 1 as the branch
            // above.
            View itemView = RelativeLayout.inflate(getContext(), R.layout.ktv_room_user_list_item, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            itemView.setTag(1);
            mKtvUserListView.addView(itemView, layoutParams);
            UserItemView userItemView = new UserItemView(itemView);
            userItemView.userTypeText.setVisibility(VISIBLE);
            userItemViews.add(userItemView);
            userItemView.showNoSeatState();
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    MethodInfo.onClickEventEnter(v, KtvRoomUserListView.class);
                    if (((Integer) v.getTag()) != null) {
                        if (!LiveCommonData.isSelfOnMic()) {
                            audioManager.setPaused(false);
                            audioManager.setMuted(false);
                            //用户抱麦
                            joinMicWithPermission(((Integer) v.getTag()), null);
                        } else {
                            PromptUtils.showToast("当前你已经在麦上!");
                        }
                    }
                    MethodInfo.onClickEventEnd();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        // Adds one more empty seat while fewer than 8 seats are listed. It is skipped when no host
        // leads and 7 or more seats are listed, because the front placeholder already took a slot.
        // Examples: a null list gives a front seat tagged 1 plus this one tagged 2; a host plus 2
        // guests gives 3 holders, so this seat is tagged 4.
        if (seatInfoList == null || seatInfoList.size() < 8) {
            if (hostSeat == 0 && (seatInfoList != null && seatInfoList.size() >= 7)) {
                return;
            }
            View itemView = RelativeLayout.inflate(getContext(), R.layout.ktv_room_user_list_item, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            itemView.setTag(userItemViews.size() + 1);
            mKtvUserListView.addView(itemView, layoutParams);
            UserItemView userItemView = new UserItemView(itemView);
            userItemView.userTypeText.setVisibility(INVISIBLE);
            userItemViews.add(userItemView);
            userItemView.showNoSeatState();
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    MethodInfo.onClickEventEnter(v, KtvRoomUserListView.class);
                    // Same handling as the front empty seat, but it publishes on the computed
                    // trailing seat number from the tag.
                    if (((Integer) v.getTag()) != null) {
                        if (!LiveCommonData.isSelfOnMic()) {
                            audioManager.setPaused(false);
                            audioManager.setMuted(false);
                            //用户抱麦
                            joinMicWithPermission(((Integer) v.getTag()), null);
                        } else {
                            PromptUtils.showToast("当前你已经在麦上!");
                        }
                    }
                    MethodInfo.onClickEventEnd();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * Returns true when this user's seat entry is flagged host, or when this user's id equals the
     * star id. The star-id check runs only once roomResult and its seat map exist, so before the
     * first load this returns false even for the star.
     */
    private boolean isCurrentUserHost() {
        if (roomResult != null) {
            Map<Integer, Message.AudioRoomSeatInfo> seatInfoMap = roomResult.getmSeatInfo();
            if (seatInfoMap != null) {
                Set<Map.Entry<Integer, Message.AudioRoomSeatInfo>> set = seatInfoMap.entrySet();
                for (Map.Entry<Integer, Message.AudioRoomSeatInfo> entry : set) {
                    Message.AudioRoomSeatInfo info = entry.getValue();
                    if (info != null && info.getUser() != null) {
                        if (info.getUser().getUser_id() == UserUtils.getUserId() && info.getUser().isHost()) {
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
     * Also records this user's seat number in LiveCommonData. It resets the number to -1 before
     * scanning, then stores the map key of the first entry whose user is this user. With no
     * roomResult or no map, the stored number is left unchanged and false is returned.
     */
    private boolean isSelfOnSeat() {
        if (roomResult != null) {
            Map<Integer, Message.AudioRoomSeatInfo> seatInfoMap = roomResult.getmSeatInfo();
            if (seatInfoMap != null) {
                Set<Map.Entry<Integer, Message.AudioRoomSeatInfo>> set = seatInfoMap.entrySet();
                LiveCommonData.setSelfSeatNo(-1);
                for (Map.Entry<Integer, Message.AudioRoomSeatInfo> entry : set) {
                    Message.AudioRoomSeatInfo info = entry.getValue();
                    if (info != null && info.getUser() != null) {
                        if (info.getUser().getUser_id() == UserUtils.getUserId()) {
                            LiveCommonData.setSelfSeatNo(entry.getKey());
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Turns the room off on the server. Success finishes the hosting Activity, so the context must
     * be a BaseActivity; failure only shows a toast.
     */
    private void requestCloseRoom() {
        KTVRoomLiveAPI.turnOff(UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
            @Override
            public void onRequestFailure(BaseResult baseResult) {
                PromptUtils.showToast("关闭房间失败");
            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                ((BaseActivity) getContext()).finish();
                PromptUtils.showToast("关闭房间成功");
            }
        });
    }

    /**
     * Dispatches on the key alone. data must have the type each branch casts to, or a
     * ClassCastException is thrown. Several branches end in refreshRoomInfo instead of editing the
     * row directly.
     */
    @Override
    public void onDataChanged(IssueKey key, Object data) {
        if (IssueKey.ISSUE_KTV_ROOM_CHAT_OPER_NOTIFY.equals(key)) {
            Message.KtvRoomChatOper ktvRoomChatOper = (Message.KtvRoomChatOper) data;
            // getAction() and the nested seat data must be non-null for every chat-operation
            // message, because equals and the getters are called on them without checks.
            if (ktvRoomChatOper.getAction().equals("ktv.join")) {
                //用户加入房间
                if (ktvRoomChatOper.getmData().getmSeatInfo().getmSeatUser() != null &&
                        ktvRoomChatOper.getmData().getmSeatInfo().getmSeatUser().getUser_id() == UserUtils.getUserId()) {
                    // Only a join by this user records the join state, broadcasts that it joined
                    // and reloads with a mic-state update; any other join just reloads.
                    joinedKtv = true;
                    joinTimeMillis = System.currentTimeMillis();
                    joinSeatNo = ktvRoomChatOper.getmData().getSeat_no();
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_JOIN_CHAT_SELF, true);
                    refreshRoomInfo(true);
                } else {
                    refreshRoomInfo(false);
                }
            } else if (ktvRoomChatOper.getAction().equals("ktv.exit") || ktvRoomChatOper.getAction().equals("ktv.kick")) {
                //用户退出房间
                if (ktvRoomChatOper.getmData().getmSeatInfo().getmSeatUser() != null &&
                        UserUtils.getUserId() == ktvRoomChatOper.getmData().getmSeatInfo().getmSeatUser().getUser_id()) {
                    // When the event names this user, publishing stops even if joinSeatNo does not
                    // match the event's seat.
                    audioManager.stopPublishAudioStream();
                    joinTimeMillis = 0;
                }
                // A match on the recorded seat clears the join state, stops publishing, and tells
                // listeners that this user left and that singing stopped. It then shows the exit
                // or kick toast according to the action. joinSeatNo is 0 until this user has
                // joined.
                if (joinSeatNo == ktvRoomChatOper.getmData().getSeat_no()) {
                    joinSeatNo = 0;
                    joinedKtv = false;
                    audioManager.stopPublishAudioStream();
                    joinTimeMillis = 0;
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_JOIN_CHAT_SELF, false);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_KTV_ROOM_STOP_KTVING);
                    if (ktvRoomChatOper.getAction().equals("ktv.exit")) {
                        PromptUtils.showToast(getResources().getString(R.string.down_mic_tips));
                    } else {
                        PromptUtils.showToast(getResources().getString(R.string.take_down_mic_tips));
                    }
                }
                // Every exit or kick reloads the room, which also recomputes self-on-mic from the
                // server seats.
                refreshRoomInfo(false);
            } else if (ktvRoomChatOper.getAction().equals("ktv.mute")) {
                // A host mute pauses this client's publishing instead of setting its own mute
                // flag, so the ISSUE_AUDIO_CHAT_CLOSE_MIC handler can tell the two apart.
                if (ktvRoomChatOper.getmData().getmSeatInfo().getmSeatUser() != null &&
                        ktvRoomChatOper.getmData().getmSeatInfo().getmSeatUser().getUser_id() == UserUtils.getUserId()) {
                    audioManager.setPaused(true);
                }
                // Needs roomResult loaded and an entry with a user at the event's seat number, or
                // a NullPointerException is thrown. The flag is written into the map before
                // setUserListView rebuilds the row from it.
                roomResult.getmSeatInfo().get(ktvRoomChatOper.getmData().getSeat_no()).getUser().setMute(true);
                updateSeatMuteState(ktvRoomChatOper.getmData().getSeat_no(), true);
                setUserListView(roomResult.getmSeatInfo());
            } else if (ktvRoomChatOper.getAction().equals("ktv.un_mute")) {
                if (ktvRoomChatOper.getmData().getmSeatInfo().getmSeatUser() != null &&
                        ktvRoomChatOper.getmData().getmSeatInfo().getmSeatUser().getUser_id() == UserUtils.getUserId()) {
                    audioManager.setPaused(false);
                }
                roomResult.getmSeatInfo().get(ktvRoomChatOper.getmData().getSeat_no()).getUser().setMute(false);
                updateSeatMuteState(ktvRoomChatOper.getmData().getSeat_no(), false);
                setUserListView(roomResult.getmSeatInfo());
            } else if (ktvRoomChatOper.getAction().equals("ktv.own_mute")) {
                // An own mute changes only this client's mute flag and the stored own_mute value;
                // the row is not rebuilt.
                if (ktvRoomChatOper.getmData().getmSeatInfo().getmSeatUser() != null &&
                        ktvRoomChatOper.getmData().getmSeatInfo().getmSeatUser().getUser_id() == UserUtils.getUserId()) {
                    audioManager.setMuted(true);
                }
                roomResult.getmSeatInfo().get(ktvRoomChatOper.getmData().getSeat_no()).getUser().setOwn_mute(true);
            } else if (ktvRoomChatOper.getAction().equals("ktv.own_un_mute")) {
                if (ktvRoomChatOper.getmData().getmSeatInfo().getmSeatUser() != null &&
                        ktvRoomChatOper.getmData().getmSeatInfo().getmSeatUser().getUser_id() == UserUtils.getUserId()) {
                    audioManager.setMuted(false);
                }
                roomResult.getmSeatInfo().get(ktvRoomChatOper.getmData().getSeat_no()).getUser().setOwn_mute(false);
            }
        } else if (IssueKey.ISSUE_AUDIO_SOUND_LEVEL.equals(key)) {
            StreamSoundLevel[] streamSoundLevels = (StreamSoundLevel[]) data;
            if (streamSoundLevels != null) {
                handleSoundLevels(streamSoundLevels);
            }
        } else if (IssueKey.ISSUE_AUDIO_CHAT_SPEAKING.equals(key)) {
            Message.AudioManyChatSpeak audioChatSpeak = (Message.AudioManyChatSpeak) data;
            if (audioChatSpeak != null) {
                setAudioChattingView(audioChatSpeak.getmData().getUser_id());
            }
        } else if (IssueKey.ISSUE_THEME_CHANGE.equals(key)) {
            final ThemeEnum theme = (ThemeEnum) data;

            if (ThemeEnum.LightWhite.equals(theme)) {
            } else if (ThemeEnum.Black.equals(theme)) {
            }
        } else if (IssueKey.ISSUE_NOTIFY_CLOSE_HUDONG_DOWN_MIC.equals(key)) {
            // true asks the user first through showLeaveMicDialog. false leaves the mic at once
            // and announces that singing stopped. A null Boolean throws on unboxing.
            Boolean showDialog = (Boolean) data;
            if (showDialog) {
                showLeaveMicDialog();
            } else {
                exitMic();
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_KTV_ROOM_STOP_KTVING);
            }
        } else if (IssueKey.ISSUE_AUDIO_CHAT_CLOSE_MIC.equals(key)) {
            // Paused means the host muted this user, who cannot lift it, so only a toast is shown.
            // Otherwise the own mute is toggled locally, sent to the server and broadcast so the
            // mic button style follows.
            if (audioManager.isPaused()) {
                PromptUtils.showToast("已被主播静音");
            } else if (audioManager.isMuted()) {
                audioManager.setMuted(false);
                setMuteForSelf(false);
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_SHOW_MIC_MUTE_STYLE, false);
                PromptUtils.showToast(getResources().getString(R.string.cancel_own_mute_mic));
            } else {
                audioManager.setMuted(true);
                setMuteForSelf(true);
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_SHOW_MIC_MUTE_STYLE, true);
                PromptUtils.showToast(getResources().getString(R.string.own_mute_mic));
            }
        } else if (IssueKey.ISSUE_NOTIFY_SET_EMOJI_MSG.equals(key)) {
            Message.ChatRoomSeatFace msg = (Message.ChatRoomSeatFace) data;

        } else if (IssueKey.ISSUE_KTV_ROOM_JOIN_KTV_ROOM.equals(key)) {
            // Pause and mute are cleared even when this user is already on a seat. This entry
            // point always asks for seat 2.
            audioManager.setPaused(false);
            audioManager.setMuted(false);
            //用户抱麦
            if (!LiveCommonData.isSelfOnMic()) {
                joinMicWithPermission(2, null);
            } else {
                PromptUtils.showToast("当前你已经在麦上!");
            }
        } else if (IssueKey.ISSUE_KTV_ROOM_SET_PLAYER_VIDEO_VIEW.equals(key)) {
            TextureView textureView = (TextureView) data;
            if (textureView != null) {
                // The player view is only stored; nothing else in this view reads it.
                playerVideoView = textureView;
            }
        } else if (IssueKey.ISSUE_KTV_ROOM_SET_REMOTE_VIDEO_VIEW.equals(key)) {
            TextureView textureView = (TextureView) data;
            if (textureView != null) {
                // Also handed to audioManager and kept for the delayed mix playback in
                // refreshRoomInfo. A null view is ignored, so any earlier view stays in use.
                remoteVideoView = textureView;
                audioManager.setVideoView(textureView);
            }
        } else if (IssueKey.ISSUE_KTV_ROOM_ON_OFF_NOTIFY.equals(key)) {
            Message.KtvRoomOnOff onOff = (Message.KtvRoomOnOff) data;
            if (onOff != null) {
                // ktv.on shows the view and reloads. ktv.off hides it with INVISIBLE, keeping its
                // layout space, and leaves the mic through exitMic.
                if (onOff.getAction().equals("ktv.on")) {
                    setVisibility(VISIBLE);
                    refreshRoomInfo(false);
                } else if (onOff.getAction().equals("ktv.off")) {
                    setVisibility(INVISIBLE);
                    exitMic();
                }
            }
        } else if (IssueKey.ISSUE_KTV_SINGER_USER_UPDATE.equals(key)) {
            KtvRoomUserListResult.CurrentSong singer = (KtvRoomUserListResult.CurrentSong) data;
            // A non-null singer shows the layout and loads the avatar; null clears the song and
            // hides the layout with GONE.
            if (singer != null) {
                mSingerLayout.setVisibility(VISIBLE);
                currentSong = singer;
                updateSingerView();
            } else {
                currentSong = null;
                mSingerLayout.setVisibility(GONE);
            }
        } else if (IssueKey.ISSUE_HUDONG_HOSTER_CLOSE_ROOM.equals(key)) {
            requestCloseRoom();
        } else if (IssueKey.ISSUE_NOTIFY_ZEGO_LOGOUT_ROOM.equals(key)) {
            // Audio is released here as well as in onDetachedFromWindow.
            audioManager.release();
        }
    }

    /**
     * Reports this user's own mute change to the server. Both callbacks are empty, so a failed
     * call leaves the local mute state as it is.
     */
    private void setMuteForSelf(boolean own_mute) {
        if (own_mute) {
            AudioRoomLiveAPI.muteSelfInRoom(UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                @Override
                public void onRequestFailure(BaseResult baseResult) {
                }

                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                }
            });
        } else {
            AudioRoomLiveAPI.unmuteSelfInRoom(UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                @Override
                public void onRequestFailure(BaseResult baseResult) {
                }

                @Override
                public void onRequestSuccess(BaseResult baseResult) {

                }
            });
        }
    }

    /**
     * Keeps only OCCUPIED and SINGING entries, copies each map key into its entry as seatNo,
     * clears the user's emoji name, and sorts by ascending seatNo. Entries are changed in place,
     * so roomResult's map sees the same seatNo and emoji values. Example: keys 5, 2 and 3 with
     * statuses SINGING, OCCUPIED and any other value give a list of seat 2 then seat 5.
     */
    private void setUserListView(Map<Integer, Message.AudioRoomSeatInfo> seatInfoMap) {
        if (seatInfoMap != null) {
            List<Message.AudioRoomSeatInfo> userList = new ArrayList<Message.AudioRoomSeatInfo>();
            Set<Map.Entry<Integer, Message.AudioRoomSeatInfo>> set = seatInfoMap.entrySet();
            if (set != null) {
                Iterator it = set.iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    int seatNo = (Integer) entry.getKey();
                    Message.AudioRoomSeatInfo info = (Message.AudioRoomSeatInfo) entry.getValue();
                    if (info != null) {
                        // getStatus() must be non-null for every non-null entry, or equals throws.
                        if (info.getStatus().equals("OCCUPIED") || info.getStatus().equals("SINGING")) {
                            info.setSeatNo(seatNo);
                            if (info.getUser() != null) {
                                info.getUser().setEmojiName("");
                            }
                            userList.add(info);
                        }
                    }
                }
                seatInfoList = userList;
                Collections.sort(seatInfoList, new Comparator<Message.AudioRoomSeatInfo>() {
                    @Override
                    public int compare(Message.AudioRoomSeatInfo v1, Message.AudioRoomSeatInfo v2) {
                        return v1.getSeatNo() - v2.getSeatNo();
                    }
                });
            }
        } else {
            // A null map clears the list, so rebuildUserList draws only empty seats: a front one
            // tagged 1 and a trailing one tagged 2.
            seatInfoList = null;
        }
        // The filtered, sorted list is shared through LiveCommonData before the row is rebuilt
        // from it.
        LiveCommonData.setSeatInfos(seatInfoList);
        rebuildUserList();
    }

    private void handleSoundLevels(StreamSoundLevel[] soundLevels) {
        for (StreamSoundLevel level : soundLevels) {

        }
    }

    /**
     * Child index of the item drawn for seatNo, following the layout built by rebuildUserList, or
     * -1 when no item shows that seat.
     */
    private int childIndexForSeat(int seatNo) {
        if (seatInfoList == null || seatInfoList.isEmpty()) {
            return -1;
        }
        // The index starts at 0 when the host item leads and at 1 when the empty placeholder
        // leads. It then counts only entries with a user, as rebuildUserList draws them. Example:
        // guests on seats 2 and 5 give placeholder 0, seat 2 at 1 and seat 5 at 2, so seat 5
        // returns 2.
        Message.AudioRoomSeatInfo firstInfo = seatInfoList.get(0);
        int index = (firstInfo.getUser() != null && firstInfo.getUser().isHost()) ? 0 : 1;
        for (Message.AudioRoomSeatInfo info : seatInfoList) {
            if (info.getSeatNo() == seatNo) {
                return index;
            }
            if (info.getUser() != null) {
                index++;
            }
        }
        return -1;
    }

    /**
     * Starts the ripple on the item drawn for the speaking user's seat. Nothing happens before
     * roomResult is loaded; map values must be non-null here. seatNo stays 0 when the user is not
     * found, and then nothing happens.
     */
    private void setAudioChattingView(long userId) {
        if (roomResult == null) {
            return;
        }
        Map<Integer, Message.AudioRoomSeatInfo> seatInfoMap = roomResult.getmSeatInfo();
        int seatNo = 0;
        if (seatInfoMap != null) {
            Set<Map.Entry<Integer, Message.AudioRoomSeatInfo>> set = seatInfoMap.entrySet();
            if (set != null) {
                Iterator it = set.iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    Message.AudioRoomSeatInfo info = (Message.AudioRoomSeatInfo) entry.getValue();
                    if (info.getUser() != null) {
                        if (info.getUser().getUser_id() == userId) {
                            // The seatNo read here is the one setUserListView copied from the map
                            // key, so it lines up with childIndexForSeat.
                            seatNo = info.getSeatNo();
                            break;
                        }
                    }
                }
            }
        }
        if (seatNo > 0) {
            // getChildAt returns null for -1 or an index past the last child, so a seat that is
            // not drawn gets no ripple.
            View itemView = mKtvUserListView.getChildAt(childIndexForSeat(seatNo));
            if (itemView != null) {
                AudioRippleView audioRippleView = (AudioRippleView) itemView.findViewById(R.id.user_pic_speaking);
                if (audioRippleView != null) {
                    audioRippleView.setVisibility(VISIBLE);
                    audioRippleView.setInitRadius(DisplayUtils.dpToPx(19));
                    audioRippleView.startRipple();
                }
            }
        }
    }

    /**
     * Does nothing unless this user is on a seat. Confirming leaves the mic and announces that
     * singing stopped; the negative button only closes the dialog.
     */
    public void showLeaveMicDialog() {
        if (LiveCommonData.isSelfOnMic()) {
            final StandardDialog dialog = new StandardDialog(getContext());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentText(getContext().getString(R.string.leave_mic_tips));
            dialog.setPositiveButtonText(getContext().getString(R.string.leave_yes));
            dialog.setCancelButtonText(getContext().getString(R.string.leave_no));
            dialog.setPositiveButtonClickListener(new OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    MethodInfo.onClickEventEnter(v, KtvRoomUserListView.class);
                    exitMic();
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_KTV_ROOM_STOP_KTVING);
                    dialog.dismiss();
                    MethodInfo.onClickEventEnd();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            dialog.setNegativeButtonClickListener(new OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    MethodInfo.onClickEventEnter(v, KtvRoomUserListView.class);
                    dialog.dismiss();
                    MethodInfo.onClickEventEnd();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            dialog.show();
        }
    }

    /**
     * The server exit and stream teardown happen only when LiveCommonData says this user is on a
     * seat. The not-joined broadcast is sent every time, for example on ktv.off for a listener.
     */
    private void exitMic() {
        if (LiveCommonData.isSelfOnMic()) {
            requestExitRoom();
            audioManager.stopPublishAudioStream();
            audioManager.stopAllChatStreams();
            LiveCommonData.setSelfOnMic(false);
        }
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_JOIN_CHAT_SELF, false);
    }

    /**
     * The positive button keeps the user on the mic. The negative button exits the room, announces
     * that singing stopped and stops publishing. Unlike exitMic, it leaves chat streams and the
     * self-on-mic flag as they are.
     */
    private void showMicExitDialog() {
        final StandardDialog dialog = new StandardDialog(getContext());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentText(getContext().getString(R.string.mic_exit_tip));
        dialog.setPositiveButtonText(getContext().getString(R.string.continue_mic));
        dialog.setCancelButtonText(getContext().getString(R.string.exit_tip));
        dialog.setPositiveButtonClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                MethodInfo.onClickEventEnter(v, KtvRoomUserListView.class);
                dialog.dismiss();
                MethodInfo.onClickEventEnd();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.setNegativeButtonClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                MethodInfo.onClickEventEnter(v, KtvRoomUserListView.class);
                requestExitRoom();
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_KTV_ROOM_STOP_KTVING);
                audioManager.stopPublishAudioStream();
                dialog.dismiss();
                MethodInfo.onClickEventEnd();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.show();
    }

    /**
     * Publishing starts only from the permission success callback, with an empty room id and the
     * given seat and stream id. Nothing here reacts when permission is refused. 1003 is the
     * request code passed to the permission helper.
     */
    private void joinMicWithPermission(final int seatNo, final String streamId) {
        //判断权限是否已经打开
        PermissionUtils.requestPermissions(getContext(),
                PermissionUtils.AUDIO_PERMISSIONS,
                1003,
                new PermissionUtils.PermissionRequestSuccessCallBack() {
                    @Override
                    public void onSuccess() {
                        audioManager.startPublish("", seatNo, streamId, true);
                    }
                }
        );
    }

    /**
     * Gives audioManager the users in OCCUPIED or SINGING seats other than this user, as its list
     * of users to play. roomResult is read without a null check; refreshRoomInfo calls this 1000
     * ms after setting it. Map values and their statuses must be non-null.
     */
    private void syncMicUserList() {
        Map<Integer, Message.AudioRoomSeatInfo> seatInfoMap = roomResult.getmSeatInfo();
        if (seatInfoMap != null) {
            Set<Map.Entry<Integer, Message.AudioRoomSeatInfo>> set = seatInfoMap.entrySet();
            if (set != null) {
                List<Message.AudioManyChat.AudioUser> userList = new ArrayList<Message.AudioManyChat.AudioUser>();
                Iterator it = set.iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    Message.AudioRoomSeatInfo info = (Message.AudioRoomSeatInfo) entry.getValue();
                    if (info.getStatus().equals("OCCUPIED") || info.getStatus().equals("SINGING")) {
                        if (info.getUser() != null) {
                            if (info.getUser().getUser_id() != UserUtils.getUserId()) {
                                userList.add(info.getUser());
                            }
                        }
                    }
                }
                audioManager.updatePlayingUsers(userList);
            }
        }
    }

    /**
     * Runs only when this view is inflated from XML, after the constructor's initView. It loads
     * room status and requests the artist list.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refreshRoomInfo(false);
        requestArtistList();
    }

    /**
     * Leaves the room on the server and broadcasts ISSUE_DRAW_RED_PACKET_NOFITY. It then removes
     * pending delayed runnables before releasing audio, so none of them runs against a released
     * manager, and stops observing. A view attached again would get no events, because observers
     * are added only in initView.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        requestExitRoom();
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_DRAW_RED_PACKET_NOFITY);
        delayHandler.removeCallbacksAndMessages(null);
        audioManager.release();
        DataChangeNotification.getInstance().removeObserver(this);
    }
}
