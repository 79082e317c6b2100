/*
 * Shows a confirm dialog that offers to move the viewer into another live room and, on
 * confirmation, opens that room in BroadCastRoomActivity. Either constructor fills the message
 * text, wires both buttons to onClick, registers the dialog with CommandCenter and, for STAR or
 * MOBILE rooms, issues REQUEST_ROOM_TYPE so that onRequestRoomTypeSuccess can replace mRoomType
 * with the reported type. On the positive button the dialog checks login, the current room and
 * whether the user is broadcasting, then fetches the room owner through LiveAPI.getRoomStar before
 * navigating. dismiss ends the CommandCenter registration, so replies keep arriving until it is
 * called. goToRoom is a static path that starts the room activity directly, with no dialog.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.EmoticonUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.live.chat.mobile_spannable_string.InfoString;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

/**
 * 跳转正在直播的房间
 */
public class GoToLiveDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Room to open. It is compared with LiveCommonData.getStarId() on click and with the room id in
     * room-type replies.
     */
    private long mRoomId;
    /**
     * Defaults to STAR when a constructor receives null, and can later be overwritten by
     * onRequestRoomTypeSuccess.
     */
    private RoomType mRoomType;
    private Context mContext;
    /**
     * Copied into the global SensorsConfig.roomVideoChannelType just before the live activity
     * starts; getValue is called on it then, so it must be non-null by that point.
     */
    private SensorsConfig.VideoChannelType mVideoChannelType;
    /**
     * Optional hook set by setClickListener; on the positive button it runs only when the room
     * fetch is about to start, not on the early-return paths.
     */
    private View.OnClickListener mListener;

    public GoToLiveDialog(Context context, SpannableStringBuilder spannableStringBuilder,
                          long roomId, RoomType roomType, SensorsConfig.VideoChannelType videoChannelType) {
        super(context, R.layout.dialog_go_to_live);
        this.mContext = context;
        this.mRoomId = roomId;
        this.mRoomType = roomType;
        this.mVideoChannelType = videoChannelType;
        // A null type falls back to STAR, which also means the room-type request below is sent.
        if (mRoomType == null) {
            mRoomType = RoomType.STAR;
        }

        TextView msg = findViewById(R.id.txt_dialog_go_to_live_msg);
        // A null builder leaves the layout's default text in place, because emoticon loading, span
        // cleanup and setText all run only for a non-null builder.
        if (spannableStringBuilder != null) {
            EmoticonUtils.loadEmoticon(getContext(), msg,
                    spannableStringBuilder, 0, spannableStringBuilder.length(),
                    context.getResources().getColor(R.color.black_color_80p),
                    com.zallevan.android.R.array.expression_codes, false);
            // After emoticons are loaded, every ForegroundColorSpan whose color equals the white
            // resource is removed, so that stretch of text takes the TextView's own color instead.
            // Spans are matched by exact color int, so any other color, including a near-white
            // one, is kept.
            ForegroundColorSpan[] foregroundColorSpans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), ForegroundColorSpan.class);
            if (foregroundColorSpans != null) {
                int length = foregroundColorSpans.length;
                for (int i = 0; i < length; i++) {
                    ForegroundColorSpan span = foregroundColorSpans[i];
                    if (span.getForegroundColor() == context.getResources().getColor(com.xiaoneng.xnchatui.R.color.white)) {
                        spannableStringBuilder.removeSpan(span);
                    }
                }
            }
            msg.setText(spannableStringBuilder);
        }

        findViewById(R.id.btn_dialog_go_to_live_positive).setOnClickListener(this);
        findViewById(R.id.btn_dialog_go_to_live_negative).setOnClickListener(this);
        // The handler is bound by its method name as a string, so this name must stay in step with
        // onRequestRoomTypeSuccess; the registration lasts until dismiss.
        CommandMapBuilder.create(this)
                .add(CommandID.REQUEST_ROOM_TYPE_SUCCESS, "onRequestRoomTypeSuccess").register();

        // Only STAR and MOBILE rooms ask for their type again; the reply reaches
        // onRequestRoomTypeSuccess with a room id, and replies for other ids are ignored there.
        if ((mRoomType == RoomType.STAR) || (mRoomType == RoomType.MOBILE)) {
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_ROOM_TYPE, roomId));
        }
        // mContext is cast to Activity here, so the dialog must be built with an Activity context
        // or this cast throws ClassCastException.
        InputMethodUtils.hideSoftInputForActivity((Activity) mContext);

    }

    /**
     * Starts BroadCastRoomActivity for roomId without showing the dialog, passing the room id, the
     * room type's value and the current LiveCommonData.getStarId() as pre_room_id, after writing
     * the channel type into the global SensorsConfig.roomVideoChannelType. Both videoChannelType
     * and roomType are dereferenced, so null for either throws NullPointerException, which the
     * catch does not cover.
     */
    public static void goToRoom(Context context, long roomId, RoomType roomType, SensorsConfig.VideoChannelType videoChannelType) {
        try {
            SensorsConfig.roomVideoChannelType = (videoChannelType.getValue());
            // The activity class is looked up by its name string; if that lookup fails, the
            // ClassNotFoundException is only printed and no activity starts.
            Intent intent = new Intent(context, Class.forName("com.welnotix.android.activity.mobile.room.BroadCastRoomActivity"));
            intent.putExtra("room_id", roomId);
            intent.putExtra("room_type", roomType.getValue());
            intent.putExtra("pre_room_id", LiveCommonData.getStarId());
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregistering after super.dismiss stops onRequestRoomTypeSuccess from being called on this
     * instance; every path in onClick that closes the dialog goes through here.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        CommandCenter.getInstance().unregister(this);
    }

    /**
     * Each of the three return paths ends with SensorsDataAutoTrackHelper.trackViewOnClick, so a
     * new early return needs the same call; a view other than the two buttons only gets that
     * report.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.btn_dialog_go_to_live_positive) {
            // When UserUtils.redirectToLoginIfNeeded(true) returns false the click does nothing
            // more and the dialog stays open.
            if (!UserUtils.redirectToLoginIfNeeded(true)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Same room as LiveCommonData.getStarId(): show the prompt and close without navigating.
            if (mRoomId == LiveCommonData.getStarId()) {
                PromptUtils.showToast("您正在该直播间");
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // While the user is broadcasting, navigation is refused: an information prompt with
            // the hint_is_on_line_now text is shown and this dialog closes without any request.
            if (LiveCommonData.isSelfLive()) {
                StandardPromptDialog standardPromptDialog = new StandardPromptDialog(mContext, null);
                standardPromptDialog.setDismissible(true);
                standardPromptDialog.setCanceledOnTouchOutside(true);
                standardPromptDialog.setBuyingPromptText(mContext.getResources().getString(R.string.hint_is_on_line_now));
                standardPromptDialog.setSureButtonText(mContext.getResources().getString(R.string.just_know_about_text));
                standardPromptDialog.show();
                dismiss();

            } else {

                // The listener runs before the room request is sent, so it sees the click even if
                // the fetch later fails.
                if (null != mListener) {
                    mListener.onClick(v);
                }

                // The fetch is asynchronous and the dialog stays open until a callback calls
                // dismiss: on failure after a toast, on success after starting the activity or
                // showing a toast.
                LiveAPI.getRoomStar(mRoomId).execute(new RequestCallback<RoomStarResult>() {
                    @Override
                    public void onRequestFailure(RoomStarResult result) {
                        PromptUtils.showToast("获取信息异常，跳转失败");
                        dismiss();
                    }

                    @Override
                    public void onRequestSuccess(RoomStarResult result) {
                        // Navigation needs the result; on null only a toast is shown, and dismiss
                        // runs in both cases.
                        if (result != null) {
                            // The global channel type is set from this dialog's value right before
                            // the activity starts, as goToRoom does.
                            SensorsConfig.roomVideoChannelType = mVideoChannelType.getValue();
                            RoomStarResult.User user = result.getData().getUser();
                            RoomStarResult.Room room = result.getData().getRoom();
                            // Only the leading flag, room id, user id, user picture, room app
                            // picture, nickname and the room's extension type come from the reply;
                            // the remaining arguments are fixed zeros, an empty string and null.
                            StarRoomInfo info = new StarRoomInfo(true, mRoomId, user.getId(), user.getPicUrl(), room.getAppPicUrl(), user.getNickName(), 0, 0, "", 0, 0, 0L, 0, 0, null, room.getExtension_type());
                            // The room being left is recorded as previewId, the counterpart of
                            // pre_room_id in goToRoom.
                            info.setPreviewId(LiveCommonData.getStarId());
                            ShowUtils.startLiveActivity(mContext, info, BroadCastRoomActivity.class);
                        } else {
                            PromptUtils.showToast("获取房间信息失败");
                        }
                        dismiss();

                    }
                });
            }
        } else if (v.getId() == R.id.btn_dialog_go_to_live_negative) {
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Handler registered in the constructors for REQUEST_ROOM_TYPE_SUCCESS. The reported type is
     * applied only when the reply's id equals mRoomId, e.g. with mRoomId 1001 a reply for 1002
     * leaves mRoomType as it was; the Long is unboxed for that comparison.
     */
    public void onRequestRoomTypeSuccess(Long roomId, RoomType roomType, Boolean isSuccess) {
        if (mRoomId == roomId) {
            this.mRoomType = roomType;
        }
    }

    /**
     * A later call replaces an earlier listener, and null turns the hook off; it is read only at
     * click time.
     */
    public void setClickListener(View.OnClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Builds the prompt from a broadcast message and passes color on to EmoticonUtils.loadEmoticon. The span
     * handling mirrors the other constructor, so keep the two in step.
     */
    public GoToLiveDialog(Context context, Message.BroadCastModel broadCastModel, int color, SensorsConfig.VideoChannelType videoChannelType) {
        super(context, R.layout.dialog_go_to_live);
        // Room id and type come from the broadcast's data, and as in the other constructor a null
        // type becomes STAR.
        long roomId = broadCastModel.getData().getRoomId();
        RoomType roomType = broadCastModel.getData().getRoomType();
        this.mContext = context;
        this.mRoomId = roomId;
        this.mRoomType = roomType;
        this.mVideoChannelType = videoChannelType;
        if (mRoomType == null) {
            mRoomType = RoomType.STAR;
        }

        TextView msg = findViewById(R.id.txt_dialog_go_to_live_msg);

        InfoString infoString = new InfoString(broadCastModel, msg);
        // The text shown is element 8 of the span array InfoString builds for this broadcast and
        // msg, passed to loadEmoticon directly.
        SpannableStringBuilder spannableStringBuilder = (infoString.getSpans())[8];
        EmoticonUtils.loadEmoticon(mContext, msg,
                spannableStringBuilder, 0, spannableStringBuilder.length(), color,
                com.zallevan.android.R.array.expression_codes, false);
        ForegroundColorSpan[] foregroundColorSpans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), ForegroundColorSpan.class);
        if (foregroundColorSpans != null) {
            int length = foregroundColorSpans.length;
            for (int i = 0; i < length; i++) {
                ForegroundColorSpan span = foregroundColorSpans[i];
                if (span.getForegroundColor() == context.getResources().getColor(com.xiaoneng.xnchatui.R.color.white)) {
                    spannableStringBuilder.removeSpan(span);
                }
            }
        }
        msg.setText(spannableStringBuilder);


        findViewById(R.id.btn_dialog_go_to_live_positive).setOnClickListener(this);
        findViewById(R.id.btn_dialog_go_to_live_negative).setOnClickListener(this);
        CommandMapBuilder.create(this)
                .add(CommandID.REQUEST_ROOM_TYPE_SUCCESS, "onRequestRoomTypeSuccess").register();

        if ((mRoomType == RoomType.STAR) || (mRoomType == RoomType.MOBILE)) {
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_ROOM_TYPE, roomId));
        }
        InputMethodUtils.hideSoftInputForActivity((Activity) mContext);
    }

}
