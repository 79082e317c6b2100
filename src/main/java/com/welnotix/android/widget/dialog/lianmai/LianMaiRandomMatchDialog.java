/*
 * Runs a bottom dialog for random mic-link matching as a four-step state machine held in mStep.
 * Creating it renders the init step, which at once moves to matching, sends the start-match
 * request and starts a 300000 ms countdown. The match outcome does not come from that request's
 * callback: it arrives as DataChangeNotification events on the keys registered in the constructor,
 * which move the dialog to the success or failed step. On success, the side whose user id equals
 * the first room's id sends the invite, and the other side accepts when a matching invite event
 * arrives. One CountDownTimer drives the status text and ends the matching or success step, and
 * release removes the observer.
 */
package com.welnotix.android.widget.dialog.lianmai;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnotix.android.cloudapi.MobileLiveAPI;
import com.welnotix.android.cloudapi.data.EventParam;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.result.LianMaiInviteResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.Constants;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.utils.report.MemeReportEventKt;
import com.welnotix.android.framework.utils.report.MemeReporter;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.RoundImageView;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.zallevan.android.R;

import java.util.Random;

import org.jetbrains.annotations.NotNull;

/**
 * Acts as both the click listener for the match button and the observer for the link events it
 * registers.
 */
public class LianMaiRandomMatchDialog extends BaseDialog implements View.OnClickListener, OnDataChangeObserver {

    /**
     * Countdown length in milliseconds for the success step; when it runs out, onFinish resets to
     * MATCH_INIT and closes the dialog.
     */
    public static final int TIME_COUNT_10S = 3000;
    /**
     * Countdown length in milliseconds for the matching step, and also the fallback
     * startDownCountTimer uses for a non-positive time; if it runs out while still matching, the
     * dialog moves to the failed step.
     */
    public static final int TIME_COUNT_300S = 300000;

    @BindView(R.id.matching_state_layout)
    LinearLayout mMatchingStatelayout;

    @BindView(R.id.my_head_pic)
    RoundImageView mMyHeadPic;
    @BindView(R.id.my_nick_name)
    TextView myNickName;

    @BindView(R.id.remote_head_pic)
    RoundImageView mRemoteHeadPic;
    @BindView(R.id.nick_name_remote)
    TextView remoteNickName;

    @BindView(R.id.but_match)
    TextView mButMatch;

    @BindView(R.id.matchingState)
    TextView matchingState;

    @BindView(R.id.sivMatching)
    SVGAImageView sivMatching;

    private Context mContext;
    /**
     * The click handler, the timer callbacks, showDlg and the invite handling all branch on this,
     * so each method that renders a step also assigns it.
     */
    private FreedomMatchStep mStep = FreedomMatchStep.MATCH_INIT;

    /**
     * Must be set before a cancel click or a match event arrives, since every call site uses it
     * without a null check.
     */
    private OnActionListener mActionListener;

    /**
     * Link id from the last invite result or received invite; while it is empty, the send-agree
     * event is ignored.
     */
    private String mLianmaiID = "";
    private Random random;
    /**
     * Last success message, kept so that a later invite can be checked against its first room's
     * id.
     */
    private Message.LianmaiMatchMessage msg;
    /**
     * Placeholder images for the opponent who is not yet known; matchIcon picks one at random.
     */
    private int[] match_icons = {R.drawable.match_head_palce1, R.drawable.match_head_palce2, R.drawable.match_head_palce3, R.drawable.match_head_palce4};
    /**
     * At most one timer exists at a time, because startDownCountTimer cancels and clears the old
     * one before creating a new one.
     */
    private CountDownTimer countDownTimer;

    public LianMaiRandomMatchDialog(Context context) {
        super(context, R.layout.lianmai_freedom_matching_state, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mContext = context;
        // Views are bound before setMatchInit runs, because it writes to them; that call also
        // sends the match request, so matching starts when the dialog is created, not when it is
        // shown.
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(true);
        setDialogAttributes(context);
        // Registers for five keys; release is the only place the observer is removed.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_LIANMAI_CANCEL, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIANMAI_MATCH_PK, this); //随机匹配
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_LIANMAI_INVITE, this); //连麦邀请
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_lIANMAI_SND_AGREE, this); //同意
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_LIANMAI_STOP, this);

        setMatchInit();
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                SensorsUtils.getCurrentInstance().reportScreenView("Atc097");
                // The animation is decoded again on each show; the null check covers the view
                // having been cleared by unbind before decoding completes.
                SVGAParser.Companion.shareParser().decodeFromAssets("svga/lianmai_matching.svga",new SVGAParser.ParseCompletion(){
                    @Override
                    public void onComplete(@NotNull SVGAVideoEntity svgaVideoEntity) {
                        if(sivMatching!=null){
                            sivMatching.setImageDrawable(new SVGADrawable(svgaVideoEntity));
                            sivMatching.setLoops(0);
                            sivMatching.startAnimation();
                        }
                    }


                    @Override
                    public void onError() {

                    }
                });
            }
        });

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stops and clears the animation so it does not keep running after the dialog
                // closes.
                if(sivMatching!=null){
                    sivMatching.stopAnimation(true);
                    sivMatching.clearAnimation();
                }
            }
        });

    }

    public void setOnActionListener(OnActionListener listener) {
        mActionListener = listener;
    }


    public interface OnActionListener {
        /**
         * 取消匹配成功
         */
        void onDestroy();

        /**
         * 重新选择连麦模式
         */
        void onReturnLianmaiSelectMode();

        /**
         * connect mic when match success
         *
         * @param mlianMaiId
         */
        void onLianMaiInvite(String mlianMaiId, String remoteId);


        void onMatchSuccess(Message.LianmaiMatchMessage messageObject);



    }

    public void showDlg() {

        // Re-renders the stored step before showing. For MATCH_INIT this sends a new match
        // request. MATCHING restarts the 300000 ms countdown without a new request.
        // MATCHING_SUCCESSED passes null, so the opponent views keep their content and only the
        // success countdown restarts.
        if (mStep.equals(FreedomMatchStep.MATCH_INIT)) {
            setMatchInit();

        } else if (mStep.equals(FreedomMatchStep.MATCHING)) {
            setMatching();
            startDownCountTimer(TIME_COUNT_300S);

        } else if (mStep.equals(FreedomMatchStep.MATCHING_SUCCESSED)) {
            setMatchSuccessed(null);

        } else if (mStep.equals(FreedomMatchStep.MATCHING_FAILD)) {
            setMatchFaild();
        }
        super.show();
    }

    private void setDialogAttributes(Context context) {
        // The context must be an Activity, or this cast throws; the window takes the full display
        // width and sits at the bottom.
        final WindowManager windowManager = ((Activity) context).getWindowManager();
        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = windowManager.getDefaultDisplay().getWidth();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(wl);
        window.setWindowAnimations(com.xiaoneng.xnchatui.R.style.AnimationDialog);
    }


    private void setMatchInit() {

        mStep = FreedomMatchStep.MATCH_INIT;
        //set my user info

        ImageUtils.loadUrlWithMaxSize(mMyHeadPic, LiveCommonData.getStarPicUrl(), R.drawable.default_user_bg);
        myNickName.setText(UserUtils.getUserInfoResult().getData().getNickName());
        // Until a match arrives, the opponent shows "???" and a random placeholder image.
        remoteNickName.setText("???");
        mRemoteHeadPic.setImageResource(matchIcon());
        // Moves straight on to the matching step, so the dialog never stays in MATCH_INIT after
        // this.
        matching();
    }

    private void setMatchSuccessed(Message.LianmaiMatchMessage messageObject) {
        mStep = FreedomMatchStep.MATCHING_SUCCESSED;
        matchingState.setText("匹配成功");
        mButMatch.setVisibility(View.GONE);

        // The opponent is whichever room is not mine: if the first room's id differs from my user
        // id, the first room is shown, otherwise the second. A null message, as passed by showDlg,
        // skips this step.
        if (messageObject != null) {
            if (messageObject.getmData().getFirstRoom().getRoomid() != UserUtils.getUserId()) {
                ImageUtils.loadUrlAnimated(mRemoteHeadPic, messageObject.getmData().getFirstRoom().getPic(), DisplayUtils.dpToPx(65), DisplayUtils.dpToPx(65), R.drawable.default_user_bg);
                remoteNickName.setText(messageObject.getmData().getFirstRoom().getNick_name());
            } else {
                ImageUtils.loadUrlAnimated(mRemoteHeadPic, messageObject.getmData().getSecond_room().getPic(), DisplayUtils.dpToPx(65), DisplayUtils.dpToPx(65), R.drawable.default_user_bg);
                remoteNickName.setText(messageObject.getmData().getSecond_room().getNick_name());
            }
        }

        // Starts the 3000 ms success countdown; its onFinish closes the dialog.
        startDownCountTimer(TIME_COUNT_10S);
    }

    private void setMatching() {
        mStep = FreedomMatchStep.MATCHING;
        matchingState.setText(mContext.getResources().getString(R.string.lianmai_matching));
        mButMatch.setText("取消匹配");
        mButMatch.setTextColor(Color.parseColor("#ffa3a3a3"));
        mButMatch.setBackgroundResource(R.drawable.lianmai_match_cancel_but_bg);
        mButMatch.setVisibility(View.VISIBLE);
    }

    private void setMatchFaild() {
        mStep = FreedomMatchStep.MATCHING_FAILD;
        // Stops the countdown, so a running matching timer cannot later fire onFinish in this
        // step.
        stopTimer();
        mButMatch.setVisibility(View.VISIBLE);
        mButMatch.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
        mButMatch.setText("重新匹配");
        mButMatch.setBackgroundResource(R.drawable.lianmai_match_restart_but_bg);
    }

    /**
     * Used both at init and by the retry button: it renders the step, sends the request and
     * restarts the countdown.
     */
    private void matching() {
        setMatching();
        this.requestMatching();
        startDownCountTimer(TIME_COUNT_300S);
    }

    @OnClick({R.id.but_match})
    @Override
    public void onClick(View v) {

        if (mButMatch == v) {
            // The cancel request is only sent here: the listener is told and the dialog closes
            // without waiting for the response, and a later success callback calls onDestroy and
            // dismiss again.
            if (mStep == FreedomMatchStep.MATCHING) {
                cancelMatch();
                mActionListener.onReturnLianmaiSelectMode();
                dismiss();
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc097b001"); // 取消匹配
            } else if (mStep == FreedomMatchStep.MATCHING_FAILD) {
                matching();
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc097b002"); // 重新匹配
            }
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
        SensorsAutoTrackUtils.getInstance().trackEvent("Atc097b003"); // 关闭
        // The close paths in this class all come through here, so the countdown is stopped and the
        // close event is tracked.
        stopTimer();
    }

    public void cancelMatch() {
        requestCancelMatch();
    }

    private void requestMatching() {
        // Success is ignored, because the outcome comes later as an ISSUE_LIANMAI_MATCH_PK event.
        // A failure with a non-null result resets to MATCH_INIT, shows the server message and
        // closes the dialog.
        MobileLiveAPI.startMatch(UserUtils.getTokenKey(), "LIAN_MAI").execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {

            @Override
            public void onRequestSuccess(BaseResult result) {
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                if (result != null) {
                    mStep = FreedomMatchStep.MATCH_INIT;
                    PromptUtils.showToast(result.getServerMsg());
                    dismiss();
                }
            }
        });
    }

    private void requestCancelMatch() {
        // On success it resets the step, tells the listener and closes the dialog; a failure
        // leaves everything unchanged.
        MobileLiveAPI.cancelMatch(UserUtils.getTokenKey(), "LIAN_MAI").execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {

            @Override
            public void onRequestSuccess(BaseResult result) {
                mStep = FreedomMatchStep.MATCH_INIT;
                mActionListener.onDestroy();
                dismiss();
            }

            @Override
            public void onRequestFailure(BaseResult result) {
            }
        });
    }

    private void requestLianmaiInvite(Message.LianmaiMatchMessage messageObject) {
        // Only the side whose user id equals the first room's id sends the invite, addressed to
        // the second room's id. The other side waits for the invite event instead. On success, the
        // first entry's link id is stored and passed to the listener together with the remote id
        // as a string.
        if (messageObject.getmData().getFirstRoom().getRoomid() == UserUtils.getUserId()) {
            final long remoteStarID = messageObject.getmData().getSecond_room().getRoomid();
            MobileLiveAPI.inviteLianMai(UserUtils.getTokenKey(), remoteStarID, "MATCH", "TIMING_PK", true, true).execute(UserUtils.getTokenKey(), new RequestCallback<LianMaiInviteResult>() {
                @Override
                public void onRequestFailure(LianMaiInviteResult bean) {
                    mLianmaiID = "";
                }

                @Override
                public void onRequestSuccess(LianMaiInviteResult bean) {
                    mLianmaiID = bean.getDataList().get(0).getLian_mai_id();
                    mActionListener.onLianMaiInvite(mLianmaiID, String.valueOf(remoteStarID));
                }
            });
        }

    }

    @Override
    public void onDataChanged(IssueKey key, Object data) {
        if (key.equals(IssueKey.ISSUE_LIANMAI_MATCH_PK)) {
            // The payload is cast without a check, so this key must carry a LianmaiMatchMessage.
            Message.LianmaiMatchMessage messageObject = (Message.LianmaiMatchMessage) data;
            String match_type = messageObject.getmData().getMatch_type();
            //匹配成功
            if (messageObject.getAction().equals("match.success")) {
                // Events whose match type is not a link type are ignored, so matches of other
                // kinds do not change this dialog.
                if (Constants.LianMaiType.isLianMaiType(match_type)) {
                    LiveCommonData.setSeatLinked(true);
                    // A success message reopens a hidden dialog without re-rendering the old
                    // step; setMatchSuccessed() then renders it.
                    if (!isShowing()) {
                        show();
                    }
                    mActionListener.onMatchSuccess(messageObject);
                    // Stored before the invite is requested, so the invite branch can compare the
                    // inviter against this message.
                    msg = messageObject;
                    setMatchSuccessed(messageObject);
                    requestLianmaiInvite(messageObject);
                }

                //匹配失败
            } else if (messageObject.getAction().equals("match.error")) {
                if (Constants.LianMaiType.isLianMaiType(match_type)) {
                    // Error and timeout both clear the seat-linked flag and show the retry button.
                    LiveCommonData.setSeatLinked(false);
                    setMatchFaild();
                    PromptUtils.showToast("match.error");
                }
                //匹配超时
            } else if (messageObject.getAction().equals("match.timeout")) {
                if (Constants.LianMaiType.isLianMaiType(match_type)) {
                    LiveCommonData.setSeatLinked(false);
                    PromptUtils.showToast("match.timeout");
                    setMatchFaild();
                }
            }


        } else if (IssueKey.ISSUE_NOTIFY_LIANMAI_AGREE.equals(key)) {

        } else if (IssueKey.ISSUE_NOTIFY_LIANMAI_INVITE.equals(key)) {
            // Invites are handled only while the dialog is showing. The id is stored even when the
            // invite is not accepted, so a later send-agree event can use it.
            if (isShowing()) {
                Message.LianMaiInvite invite = (Message.LianMaiInvite) data;
                mLianmaiID = invite.getmData().getLian_mai_id();

                // Accepts only in the success step, and only an invite whose star id equals the
                // first room's id, which is the side requestLianmaiInvite lets send.
                if (mStep.equals(FreedomMatchStep.MATCHING_SUCCESSED) && msg != null
                        && invite.getmData().getStar_id() == msg.getmData().getFirstRoom().getRoomid()) {
                    acceptLianMai(mLianmaiID);
                }
            }
        } else if (IssueKey.ISSUE_lIANMAI_SND_AGREE.equals(key)) {
            // Without a stored link id there is nothing to agree to.
            if (mLianmaiID == null || (mLianmaiID != null && mLianmaiID.length() == 0)) {
                return;
            }
            // Sends the agreement for the stored id and reports the raw result; a failure also
            // closes the dialog.
            MobileLiveAPI.agreeLianMai(UserUtils.getTokenKey(), mLianmaiID).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {

                @Override
                public void onRequestSuccess(BaseResult result) {
                    EventParam param = new EventParam();
                    param.setEvent(MemeReportEventKt.getLianmai());
                    param.setEvent_type(MemeReportEventKt.getRequestLianMai_random_agree());
                    param.setContent(result.toString());
                    MemeReporter.Companion.getInstance().i(param);

                }

                @Override
                public void onRequestFailure(BaseResult result) {
                    EventParam param = new EventParam();
                    param.setEvent(MemeReportEventKt.getLianmai());
                    param.setEvent_type(MemeReportEventKt.getRequestLianMai_random_agree());
                    param.setContent(String.valueOf(result));
                    MemeReporter.Companion.getInstance().e(param);
                    dismiss();
                }
            });
        } else if (IssueKey.ISSUE_NOTIFY_LIANMAI_STOP.equals(key)) {
            // A stopped link clears the flag, but the dialog's step is left unchanged.
            LiveCommonData.setSeatLinked(false);
        }
    }

    public boolean isCheckStateMatching() {
        if (mStep.equals(FreedomMatchStep.MATCHING)) {
            return true;
        }
        return false;
    }

    public boolean isCheckStateMatchingSuccessed() {
        if (mStep.equals(FreedomMatchStep.MATCHING_SUCCESSED)) {
            return true;
        }
        return false;
    }

    /**
     * An empty id only shows a toast; the mode notification with value 1 is sent only for a
     * non-empty id.
     */
    public void acceptLianMai(String lianMaiId) {
        // The id must not be null, because its length is read directly.
        if (lianMaiId.length() == 0) {
            PromptUtils.showToast("连麦ID不正确");
            return;
        }

        // Accepting only publishes mode value 1; this method sends no request itself.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LIVE_LIANMAI_MODE, 1);
    }

    public void release() {
        // Removes this dialog from every key registered in the constructor.
        DataChangeNotification.getInstance().removeObserver(this);
    }

    public enum FreedomMatchStep {
        MATCH_INIT,
        MATCHING,
        MATCHING_SUCCESSED,
        MATCHING_FAILD;
    }

    private void startDownCountTimer(int time) {
        // Clearing first means the null check below always passes, so the new timer replaces any
        // running one.
        stopTimer();
        if (countDownTimer == null) {
            // Ticks every 1000 ms; for example, a tick with 299500 ms left shows 299 seconds.
            countDownTimer = new CountDownTimer(time > 0 ? time : 300000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The text changes only in the matching and success steps; in the other steps
                    // ticks do nothing.
                    if (mStep.equals(FreedomMatchStep.MATCHING)) {
                        matchingState.setText("匹配中...预计剩余时间" + millisUntilFinished / 1000 + "S");
                    } else if (mStep.equals(FreedomMatchStep.MATCHING_SUCCESSED)) {
                        matchingState.setText(mContext.getResources().getString(R.string.lianmai_random_pk_success, (millisUntilFinished / 1000)));
                    }
                }

                @Override
                public void onFinish() {
                    // In the success step the countdown closes the dialog; in the matching step it
                    // moves to failed; in other steps it does nothing.
                    if (mStep.equals(FreedomMatchStep.MATCHING_SUCCESSED)) {
                        mStep = FreedomMatchStep.MATCH_INIT;
                        dismiss();

                    } else if (mStep.equals(FreedomMatchStep.MATCHING)) {
                        setMatchFaild();
                    }
                }
            };
            countDownTimer.start();
        }

    }

    private void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @DrawableRes
    public int matchIcon() {

        // Created lazily on first use and then reused.
        if (random == null) {
            random = new Random();
        }

        // For the four drawables, nextInt(4) returns 0 to 3, which is always a valid index.
        int index = random.nextInt(match_icons.length);

        if (index >= match_icons.length) {
            index = 0;
        }
        return match_icons[index];
    }


}
