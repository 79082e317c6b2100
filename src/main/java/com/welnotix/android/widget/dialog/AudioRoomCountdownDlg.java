/*
 * Centered dialog that counts down ten seconds while waiting for the answer to a private audio
 * chat invite. Touching outside does not close it. The constructor registers it with
 * DataChangeNotification for the confirm, timeout and refuse keys, and the dismiss listener
 * removes it again and cancels the timer. Callers must use show(long) rather than plain show, so
 * the artist id is stored and the timer starts. A confirm dismisses the dialog and starts
 * AudioRoomPrivateChatActivity, timeout or refuse shows a toast and dismisses, and the timer
 * running out dismisses silently.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnotix.android.activity.mobile.show.AudioRoomPrivateChatActivity;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.modules.live.LiveIntentBuilder;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.zallevan.android.R;

public class AudioRoomCountdownDlg extends BaseDialog implements OnDataChangeObserver {
   @BindView(R.id.count_down_time)
    RoundTextView mCountDownTime;
    private Context mContext;
    private CountDownTimer countDownTimer;
    /**
     * Set by show(long), and used by enterPrivateRoom as both the room id and the star id.
     */
    long artistid;


    public AudioRoomCountdownDlg(Context context) {
        super(context, R.layout.audio_room_countdown_dlg);
        this.mContext = context;
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(false);
        getWindow().setGravity(Gravity.CENTER);
        // Registration happens at construction, so notifications posted before show are already
        // delivered, and it lasts until the dismiss listener removes it.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_AUDIO_ROOM_PRIVATE_CONFIRM, AudioRoomCountdownDlg.this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_AUDIO_ROOM_PRIVATE_TIMEOUT, AudioRoomCountdownDlg.this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_AUDIO_ROOM_PRIVATE_REFUSE, AudioRoomCountdownDlg.this);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The timer is cancelled and dropped so no tick or onFinish reaches a closed
                // dialog, and a later init starts a fresh one.
                DataChangeNotification.getInstance().removeObserver(AudioRoomCountdownDlg.this);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
        });
    }

    private void init() {
        // The null check keeps a repeated show(long) from starting a second timer while one is
        // running.
        if (countDownTimer == null) {
            // 10,000 ms in total with a tick every 1,000 ms.
            countDownTimer = new CountDownTimer(1000 * 10, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The cast applies before the division and the result is truncated, so a tick
                    // with 9,987 ms left shows 9.
                    int mCount = (int) millisUntilFinished / 1000;
                    mCountDownTime.setText(mCount + "");
                }

                @Override
                public void onFinish() {
                    mCountDownTime.setVisibility(View.GONE);
                    countDownTimer.cancel();
                    // Dismissing triggers the dismiss listener, which unregisters the observer and
                    // clears the timer field.
                    dismiss();
                }
            }.start();
        }
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    public void show(long artistId) {
        // artistid is assigned before init, and it must be set before a confirm notification
        // arrives, because enterPrivateRoom reads it.
        super.show();
        this.artistid = artistId;
        init();
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.ISSUE_NOTIFY_AUDIO_ROOM_PRIVATE_CONFIRM.equals(key)) {
            dismiss();
            // The cast expects confirm payloads to be Message.AudioRoomPrivateInviteAgree, and any
            // other type throws ClassCastException here.
            Message.AudioRoomPrivateInviteAgree data = (Message.AudioRoomPrivateInviteAgree) value;
            // The dialog is dismissed first, then the private room is entered with the current
            // user's id, the stored artist id and the invite id from the payload.
            enterPrivateRoom(UserUtils.getUserId(), artistid, data.getmData().getInvite_id());
        } else if (IssueKey.ISSUE_NOTIFY_AUDIO_ROOM_PRIVATE_TIMEOUT.equals(key)) {
            PromptUtils.showToast(getContext().getString(R.string.audio_room_private_appointment_timeout));
            dismiss();
        } else if (IssueKey.ISSUE_NOTIFY_AUDIO_ROOM_PRIVATE_REFUSE.equals(key)) {
            PromptUtils.showToast(getContext().getString(R.string.audio_room_private_appointment_busy));
            dismiss();
        }
    }

    private void enterPrivateRoom(long chatUserID, long artistid, String invite_id) {
        Intent intent = new Intent(getContext(), AudioRoomPrivateChatActivity.class);
        intent.putExtra("user_id", chatUserID);
        intent.putExtra("artist_id", artistid);
        intent.putExtra("invite_id", invite_id);
        // Records the star id of the room being left, read at the moment of entry.
        intent.putExtra("pre_roomid", LiveCommonData.getStarId());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        LiveIntentBuilder builder = new LiveIntentBuilder(intent);
        // Built locally with the live flag true and artistid as both room id and star id, while
        // the other fields are empty or zero.
        StarRoomInfo info = new StarRoomInfo(true, artistid, artistid, null, "", null, 0, 0, "", 0, 0, 0L, 0, 0, null);
        // The builder wraps the same intent that startActivity receives below.
        builder.putLiveInfo(
                info.getIsLive(),
                info.getRoomId(),
                info.getStarId(),
                info.getNickName(),
                info.getStarLevel(),
                info.getPicUrl(),
                info.getCoverUrl(),
                info.getRealVisiterCount(),
                info.getLocation(),
                info.getVtype(),
                info.getLiveType(),
                info.getmFollowers());

        builder.setNearEntry(info.getShowNearEntry());
        builder.setShowSignGift(info.getShowSignGift());
        getContext().startActivity(intent);
        // Posted after the activity start so other observers learn that a private room was
        // entered.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ENTER_OR_LEAVE_PRIVATE_ROOM, true);
    }
}
