/*
 * Bottom-anchored dialog that shows a chat user's nickname and avatar next to one fixed gift's
 * name, price and image, and sends a private audio chat invite when its button is tapped.
 * setChatUser must be called before the dialog is used: it stores the user, captures the current
 * star id as the room id and fills the views through initView. A tap checks that the user is
 * logged in and that the coin balance covers the gift price, then calls skitPrivateAudioChat. A
 * successful invite closes this dialog and opens AudioRoomCountdownDlg for the invited user, and a
 * failure shows the server's message as a toast.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnotix.android.cloudapi.AudioRoomLiveAPI;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class AudioRoomAppointmentDlg extends BaseDialog {
    /**
     * Looked up through GiftUtils on every initView call, and the gift found supplies both the
     * labels and the price that goAppointment checks.
     */
    private static final int giftID = 816;
    @BindView(R.id.star_nick_name)
    TextView mStarNickName;
    @BindView(R.id.gift_name)
    TextView mGiftName;
    @BindView(R.id.coins)
    TextView mCoinsName;
    @BindView(R.id.gift_image)
    ImageView mGiftImage;
    @BindView(R.id.go_appointment)
    RoundTextView mGoAppointment;
    @BindView(R.id.head_pic)
    RoundImageView headPic;

    private long mRoomid;
    private GiftListResult.Gift gift;
    private Message.AudioManyChat.AudioUser audioUser;
    /**
     * Kept so the countdown dialog opened after a successful invite is built with the same context
     * as this one.
     */
    private Context mContext;

    public AudioRoomAppointmentDlg(Context context) {
        super(context, R.layout.audio_room_appointment_dlg);
        this.mContext = context;
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.BOTTOM);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    @OnClick({R.id.go_appointment})
    @SensorsDataInstrumented
    public void onClick(View view) {
        // go_appointment is the only id bound to this handler, so the comparison only guards the
        // invite path, and the tracking call below runs on every click.
        if (view == mGoAppointment) {
            goAppointment();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void goAppointment() {
        // A logged-out user gets no prompt and no request, because the tap does nothing.
        if (UserUtils.isLoggedIn()) {
            // The balance stays 0 when finance data is absent, so a found gift with a positive
            // price always routes to recharge in that case.
            long coins = 0;
            if (UserUtils.getUserInfoResult().getData().getFinance() != null) {
                coins = UserUtils.getUserInfoResult().getData().getFinance()
                        .getCoinCount();
            }
            // The invite is sent only when the balance covers the gift price. For example, 99
            // coins against a price of 100 opens the recharge page instead. An unknown gift price
            // leaves the check to the server.
            if (gift != null && coins < gift.getCoinPrice()) {
                PromptUtils.showToast(R.string.money_not_enough);
                AppUtils.openRecharge(getContext());
            } else {
                // audioUser must already be set by setChatUser, and mRoomid is the star id read at
                // that moment, not at tap time.
                skitPrivateAudioChat(mRoomid, audioUser.getUser_id());
            }
        }
    }

    private void initView() {
        // findGiftById may return null, and then the gift views keep their layout defaults and the
        // price check in goAppointment is skipped.
        gift = GiftUtils.findGiftById(giftID);
        mStarNickName.setText(getContext().getString(R.string.audio_room_go_appointment, audioUser.getNick_name()));
        // The avatar is requested at 76dp square, with default_user_bg as the placeholder.
        ImageUtils.loadImage(headPic, audioUser.getPic_url(),
                DisplayUtils.dpToPx(76),
                DisplayUtils.dpToPx(76),
                R.drawable.default_user_bg);

        if (gift != null) {
            mGiftName.setText(getContext().getString(R.string.audio_room_appointment_gift, gift.getName()));
            mCoinsName.setText(getContext().getString(R.string.audio_room_appointment_coins, gift.getCoinPrice()));
            ImageUtils.loadImage(mGiftImage, gift.getPicUrl(),
                    DisplayUtils.dpToPx(53),
                    DisplayUtils.dpToPx(53),
                    R.drawable.img_default_gift_bg);
        }
    }

    public void setChatUser(Message.AudioManyChat.AudioUser chatUser) {
        this.audioUser = chatUser;
        // The room is fixed when the user is set, so an invite targets this star id even if the
        // live room changes before the tap.
        mRoomid = LiveCommonData.getStarId();
        // initView reads audioUser, so it has to run after the assignment above.
        initView();
    }

    /**
     * 发起私聊邀请，成功后显示倒计时弹框
     */
    private void skitPrivateAudioChat(long room_id, long artistId) {
        // The same token key goes to both the request and execute, and both ids are sent as
        // decimal strings, for example 12345 as "12345".
        AudioRoomLiveAPI.invitePrivateChat(UserUtils.getTokenKey(), String.valueOf(room_id), String.valueOf(artistId)).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
            @Override
            public void onRequestFailure(BaseResult baseResult) {
                PromptUtils.showToast(baseResult.getServerMsg());
            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                // This dialog is dismissed before the countdown opens, so only one of the two is
                // on screen, and artistId, the invited user's id, becomes the countdown dialog's
                // artist id.
                dismiss();
                new AudioRoomCountdownDlg(mContext).show(artistId);
            }
        });
    }
}
