/*
 * A bottom-anchored dialog for one live audio mic session that shows a ticking "connected"
 * duration and offers two actions: toggle mute and end the session. showForAudioMic serves the
 * local guest and stores the LiveAudioManager, while showForKickMic serves the anchor and stores
 * the target user's id and mute state. onClick branches on LiveCommonData.isAnchor() and reads
 * only the state its role's show method set, so the matching show method must run before any
 * click. Anchor actions go to the server and close the menu on any reply. Guest actions change the
 * local stream, and ending the session goes through a second confirmation dialog.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bonree.sdk.agent.engine.external.Instrumented;
import com.bonree.sdk.agent.engine.external.MethodInfo;
import com.welnotix.android.cloudapi.AudioRoomLiveAPI;
import com.welnotix.android.cloudapi.MobileLiveAPI;
import com.welnotix.android.fragment.live.mobile.LiveAudioManager;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.framework.widget.dialog.RoomStandardDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.DateUtils;
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

@Instrumented
public class AudioLianMaiStatePopMenu extends BaseDialog implements View.OnClickListener {
    /**
     * The only message code the handler acts on; removing it stops the duration tick.
     */
    private static final int MSG_REFRESH_DURATION = 1;
    /**
     * ButterKnife.bind in the constructor fills these, so they are null until it runs and after
     * the binding is unbound.
     */
    @BindView(R.id.in_mic_duaration)
    TextView mDuarationTv;

    @BindView(R.id.mic_hint_tv)
    TextView mMicHintTv;

    @BindView(R.id.finish_text)
    TextView mFinishTv;

    @BindView(R.id.swith_mic_layout)
    LinearLayout mSwitchMicLayout;

    @BindView(R.id.finish_mic_layout)
    LinearLayout mFinishMicLayout;

    @BindView(R.id.open_or_close_mai)
    RoundRelativeLayout mMicLayout;
    @BindView(R.id.mic_pic)
    ImageView mMicIv;

    private final Context context;
    /**
     * Seconds on mic, shown before the next increment; each show method resets it from its start
     * timestamp and each tick adds one.
     */
    private int durationSeconds = 0;
    /**
     * Mute state of the target user as passed to showForKickMic; only the anchor branch of onClick
     * reads it, and nothing here changes it afterwards.
     */
    private boolean muted = false;
    /**
     * Id of the user the anchor acts on; it is sent to the server as a decimal string.
     */
    private long targetUserId;
    /**
     * Set only by showForAudioMic; every guest branch of onClick dereferences it.
     */
    private LiveAudioManager audioManager;
    /**
     * May stay null; it is checked before the exit callback fires.
     */
    private OnAudioLianMaiOperListener operListener;

    // Refreshes the mic duration text once per second.
    private Handler durationHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Shows the current count, then increments it and reschedules itself. One message
            // keeps a chain going until onDetachedFromWindow (or a show that leaves the menu
            // hidden) removes it, and each extra
            // MSG_REFRESH_DURATION sent starts another chain.
            if (msg.what == MSG_REFRESH_DURATION) {
                mDuarationTv.setText("已连麦 " + DateUtils.formatDuration(durationSeconds));
                durationSeconds++;

                this.sendEmptyMessageDelayed(MSG_REFRESH_DURATION, 1000);
            }
        }
    };

    /**
     * Full width, content height, bottom gravity. bind must come before the listeners are attached
     * because the layout fields are null until then.
     */
    public AudioLianMaiStatePopMenu(Context context) {
        super(context, R.layout.audio_chat_menu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        this.context = context;
        getWindow().setWindowAnimations(R.style.AnimationDialog);
        ButterKnife.bind(this);

        mSwitchMicLayout.setOnClickListener(this);
        mFinishMicLayout.setOnClickListener(this);

        // Reported once per constructed menu, not once per show.
        SensorsUtils.getCurrentInstance().reportScreenView("Atc084");

    }

    public void setOperListener(OnAudioLianMaiOperListener l) {
        this.operListener = l;
    }



    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Paired with onClickEventEnd at the end of the method; no branch returns early, so the
        // pair always matches.
        MethodInfo.onClickEventEnter(v, AudioLianMaiStatePopMenu.class);
        if (v == mSwitchMicLayout) {
            // The anchor changes another user's state through the server, while a guest changes
            // its own local audio stream.
            if (LiveCommonData.isAnchor()) {
                // When muted is true the button unmutes, otherwise it mutes; the choice relies on
                // the value captured at show time.
                if (muted) {
                    // The token goes both into the request and into execute; for example a
                    // targetUserId of 10086 is sent as "10086".
                    MobileLiveAPI.unmuteManyChatUser(UserUtils.getTokenKey(), targetUserId + "")
                            .execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                                @Override
                                public void onRequestFailure(BaseResult e) {
                                    // The menu closes on failure as well as success; a toast
                                    // appears only when the server sent a non-empty message.
                                    AudioLianMaiStatePopMenu.this.dismiss();

                                    if (e != null && !TextUtils.isEmpty(e.getServerMsg())) {
                                        PromptUtils.showToast(e.getServerMsg());
                                    }
                                }

                                @Override
                                public void onRequestSuccess(BaseResult result) {
                                    AudioLianMaiStatePopMenu.this.dismiss();
                                    PromptUtils.showToast("解除静音成功");
                                }
                            });
                } else {
                    MobileLiveAPI.muteManyChatUser(UserUtils.getTokenKey(), targetUserId + "")
                            .execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                                @Override
                                public void onRequestFailure(BaseResult e) {
                                    AudioLianMaiStatePopMenu.this.dismiss();

                                    if (e != null && !TextUtils.isEmpty(e.getServerMsg())) {
                                        PromptUtils.showToast(e.getServerMsg());
                                    }
                                }

                                @Override
                                public void onRequestSuccess(BaseResult result) {

                                    AudioLianMaiStatePopMenu.this.dismiss();

                                    PromptUtils.showToast("静音成功");

                                }
                            });
                }
            } else {
                // A paused stream is checked first, so a guest in that state cannot toggle;
                // otherwise local mute flips, the server is told, and the view updates while the
                // menu stays open.
                if (audioManager.isPaused()) {
                    PromptUtils.showToast("已被主播静音");
                } else if (audioManager.isMuted()) {
                    audioManager.setMuted(false);
                    // The server call ignores its outcome, so local mute is not rolled back if the
                    // request fails.
                    requestMicState(false);
                    updateMicView(false);
                } else {
                    audioManager.setMuted(true);
                    requestMicState(true);
                    updateMicView(true);
                }
            }
        } else if (v == mFinishMicLayout) {
            // Tracked for both roles before the branch.
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc084b001");
            if (LiveCommonData.isAnchor()) {
                // Removes the target user from the mic and closes the menu on any reply.
                MobileLiveAPI.kickManyChatUser(UserUtils.getTokenKey(), targetUserId + "")
                        .execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                            @Override
                            public void onRequestFailure(BaseResult e) {
                                AudioLianMaiStatePopMenu.this.dismiss();

                                if (e != null && !TextUtils.isEmpty(e.getServerMsg())) {
                                    PromptUtils.showToast(e.getServerMsg());
                                }
                            }

                            @Override
                            public void onRequestSuccess(BaseResult result) {

                                AudioLianMaiStatePopMenu.this.dismiss();
                                PromptUtils.showToast("下麦成功");

                            }
                        });

            } else {
                // A guest must confirm. The negative button carries the exit text and ends the
                // session, while the positive one only closes the menu.
                RoomStandardDialog dialog = new RoomStandardDialog(context);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentText(context.getString(R.string.mic_exit_tip));
                dialog.setPositiveButtonText(context.getString(R.string.continue_mic));
                dialog.setNegativeText(context.getString(R.string.exit_tip));
                dialog.setNegativeButtonClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        MethodInfo.onClickEventEnter(v, AudioLianMaiStatePopMenu.class);
                        if (operListener != null) {
                            // The listener runs before the local stream stops.
                            operListener.onExitConfirmed();
                        }
                        audioManager.stopPublishAudioStream();
                        SensorsAutoTrackUtils.getInstance().trackEvent("Atc085b002");
                        // The anonymous listener has no dismiss of its own, so this call closes
                        // the pop menu.
                        dismiss();
                        MethodInfo.onClickEventEnd();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                dialog.setPositiveButtonClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        MethodInfo.onClickEventEnter(v, AudioLianMaiStatePopMenu.class);
                        SensorsAutoTrackUtils.getInstance().trackEvent("Atc085b001");
                        dismiss();
                        MethodInfo.onClickEventEnd();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                dialog.show();
                // Reported after the confirmation dialog is shown.
                SensorsUtils.getCurrentInstance().reportScreenView("Atc085");

            }
        }
        MethodInfo.onClickEventEnd();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * Dropping pending ticks once the window is gone ends the self-rescheduling chain.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (durationHandler != null) {
            durationHandler.removeMessages(MSG_REFRESH_DURATION);
        }
    }


    /**
     * The menu shows muted when the stream is either muted or paused. If the session began 125,400
     * ms ago, durationSeconds is 125; the immediate message then shows 125 again, sets the count
     * to 126, and repeats each second.
     */
    public void showForAudioMic(long durationStartTimestamp, LiveAudioManager audioManager) {
        this.audioManager = audioManager;

        if (this.audioManager.isMuted() || this.audioManager.isPaused()) {
            updateMicView(true);
        } else {
            updateMicView(false);
        }

        durationSeconds = (int) (System.currentTimeMillis() - durationStartTimestamp) / 1000;
        mDuarationTv.setText("已连麦 " + DateUtils.formatDuration(durationSeconds));
        mFinishTv.setText("结束");
        durationHandler.sendEmptyMessage(MSG_REFRESH_DURATION);
        try {
            // Any exception from show or from the notification is swallowed. The
            // hide-bottom-button notice goes out only if show returned normally.
            show();
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_HIDE_BOTTOM_BUTTON);
        } catch (Exception e) {
        }
        // BaseDialog.show() logs its own failures and skips a finishing screen, so a menu left
        // hidden drops the tick chain started above.
        if (!isShowing()) {
            durationHandler.removeMessages(MSG_REFRESH_DURATION);
        }
    }

    /**
     * For the anchor: records the target's mute state and id, which onClick reads, and labels the
     * finish button with the kick text.
     */
    public void showForKickMic(long durationStartTimestamp, boolean muted, long targetUserId) {
        this.muted = muted;
        this.targetUserId = targetUserId;
        updateMicView(muted);
        durationSeconds = (int) (System.currentTimeMillis() - durationStartTimestamp) / 1000;
        mDuarationTv.setText("已连麦 " + DateUtils.formatDuration(durationSeconds));
        mFinishTv.setText(context.getString(R.string.kick_mic));
        durationHandler.sendEmptyMessage(MSG_REFRESH_DURATION);
        try {
            show();
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_HIDE_BOTTOM_BUTTON);
        } catch (Exception e) {
        }
        if (!isShowing()) {
            durationHandler.removeMessages(MSG_REFRESH_DURATION);
        }
    }


    /**
     * Tells the server the local user muted or unmuted themselves; both callbacks are empty, so
     * the result is not used.
     */
    private void requestMicState(boolean muted) {
        if (muted) {
            AudioRoomLiveAPI.muteSelfInRoom(UserUtils.getTokenKey())
                    .execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                        @Override
                        public void onRequestFailure(BaseResult e) {

                        }

                        @Override
                        public void onRequestSuccess(BaseResult result) {

                        }
                    });
        } else {
            AudioRoomLiveAPI.unmuteSelfInRoom(UserUtils.getTokenKey())
                    .execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                        @Override
                        public void onRequestFailure(BaseResult e) {

                        }

                        @Override
                        public void onRequestSuccess(BaseResult result) {

                        }
                    });
        }
    }

    /**
     * true shows the muted look (mic_icon, white background) and false the open look
     * (mic_icon_open, transparent). The hint text depends on role, and each call also tracks an
     * event, including calls made during show.
     */
    private void updateMicView(boolean muted) {
        if (muted) {
            mMicHintTv.setText(LiveCommonData.isAnchor() ? context.getString(R.string.dis_ban_mic) : context.getString(R.string.open_mic));
            mMicIv.setImageResource(R.drawable.mic_icon);
            mMicLayout.getDelegate().setBackgroundColor(Color.WHITE);
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc084b002");
        } else {
            mMicHintTv.setText(LiveCommonData.isAnchor() ? context.getString(R.string.ban_mic) : context.getString(R.string.close_mic));

            mMicLayout.getDelegate().setBackgroundColor(Color.TRANSPARENT);
            mMicIv.setImageResource(R.drawable.mic_icon_open);
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc084b003");

        }
    }

    /**
     * Callback for a guest who confirmed ending the session; it is invoked before the audio stream
     * stops.
     */
    public interface OnAudioLianMaiOperListener {
        void onExitConfirmed();
    }
}
