/*
 * Runs a one-round matching dialog for a year-end PK event. It switches between ready, matching,
 * success, timeout and info panels by toggling layout visibility, and mDlgStyle chooses which
 * panel showDialog opens with. While the dialog is shown, it listens for match and lian mai events
 * from DataChangeNotification. A success shows both rooms for three seconds and sends an invite,
 * but only from the first room's owner. An incoming invite is accepted only after a success, and
 * an agree event confirms the lian mai on the server. The dialog registers its observers in show
 * and removes them in onStop, and it stops the countdown on every path that closes it.
 */
package com.welnotix.android.widget.dialog.pk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnotix.android.cloudapi.MobileLiveAPI;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.result.LianMaiInviteResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.utils.Constants;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.dialog.lianmai.LianMaiRandomMatchDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.Locale;

public class YearEndPKDialog extends BaseDialog implements View.OnClickListener, OnDataChangeObserver {
    @BindView(R.id.back_btn)
    Button mBackBtn;
    @BindView(R.id.id_continue_match_btn)
    Button mContinueMatchBtn;
    @BindView(R.id.ready_match_btn)
    Button mReadyMatchBtn;
    @BindView(R.id.cancel_match_btn)
    Button mCancelMatchBtn;
    @BindView(R.id.id_ready_match)
    RelativeLayout mReadyMatchLayout;

    @BindView(R.id.id_matching_layout)
    RelativeLayout mMatchingLayout;

    @BindView(R.id.id_match_layout)
    RelativeLayout mMatchLayout;

    @BindView(R.id.id_first_room_pic)
    RoundImageView mFirstRoomPic;
    @BindView(R.id.id_second_room_pic)
    RoundImageView mSecondRoomPic;

    @BindView(R.id.id_match_pk_result_layout)
    RelativeLayout matchResultPkLayout;

    @BindView(R.id.close_btn)
    Button mCloseBtn;
    @BindView(R.id.close_btn_tips)
    Button mCloseBtnTips;

    @BindView(R.id.pk_result_close_btn)
    Button pkResultCloseBtn;

    @BindView(R.id.pk_first_star_nick)
    TextView mFirstStarNick;

    @BindView(R.id.pk_second_star_nick)
    TextView mSecondStarNick;

    @BindView(R.id.match_success_layout)
    RelativeLayout mMatchSuccessMatchLayout;

    @BindView(R.id.matching_state_layout)
    RelativeLayout mMatchingStateLayout;
    @BindView(R.id.tvSub)
    TextView tvSub;
    @BindView(R.id.tvTile)
    TextView tvTile;
    @BindView(R.id.activity_information)
    TextView mActivityInfomation;
    @BindView(R.id.id_match_infomation)
    RelativeLayout mMatchInfomationLayout;

    @BindView(R.id.id_star_star)
    ImageView mStarStarImg;
    @BindView(R.id.img_pk_icon)
    ImageView mImgPkIcon;

    @BindView(R.id.result_pk_title)
    ImageView mResultPkTitle;

    @BindView(R.id.result_tips)
    TextView mResultTips;

    @BindView(R.id.matching_count_down_time)
    TextView mCountDownTime;

    private Context mContext;
    /**
     * mStep records how far matching has got. The invite branch checks it and accepts only after
     * MATCHING_SUCCESSED.
     */
    private LianMaiRandomMatchDialog.FreedomMatchStep mStep = LianMaiRandomMatchDialog.FreedomMatchStep.MATCH_INIT;
    /**
     * mLianmaiID is set from a successful invite response or from an incoming invite. It is set to
     * "" when the invite request fails, and the agree branch skips both null and empty.
     */
    private String mLianmaiID;
    private LianMaiRandomMatchDialog.OnActionListener mActionListener;

    /**
     * request is non-null while an invite is in flight. requestLianmaiInvite checks it to avoid
     * sending a second invite, and both callbacks clear it.
     */
    private Request request;

    /**
     * mDlgStyle is the panel that the next showDialog opens with. The close buttons and the
     * success timeout reset it to READDY_MATCH.
     */
    private YearPkDlgType mDlgStyle = YearPkDlgType.READDY_MATCH;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * countDownTimer is null whenever no countdown is running. stopTimer keeps it that way, so
     * startDownCountTimer can check it as a guard.
     */
    private CountDownTimer countDownTimer;

    public YearEndPKDialog(Context context) {
        super(context, R.layout.dialog_year_end_pk, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        ButterKnife.bind(this);
        this.setCanceledOnTouchOutside(false);
        // The application context is kept and used only for string lookups, so the dialog does not
        // hold on to the caller's context.
        this.mContext = context.getApplicationContext();
    }

    /**
     * The dialog closes on both success and failure, so the user leaves the dialog whatever the
     * server answers.
     */
    private void cancelCurrentLianmai(String sessionID) {
        MobileLiveAPI.cancelLianMai(UserUtils.getTokenKey(), sessionID)
                .execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {

                    @Override
                    public void onRequestFailure(BaseResult arg0) {
                        YearEndPKDialog.this.dismiss();
                    }

                    @Override
                    public void onRequestSuccess(BaseResult arg0) {
                        YearEndPKDialog.this.dismiss();
                    }
                });
    }

    /**
     * The ready panel is restored and the style is reset before dismissing, so the next showDialog
     * starts from a clean ready state.
     */
    private void cancelMatch() {
        mMatchLayout.setVisibility(View.VISIBLE);
        matchResultPkLayout.setVisibility(View.GONE);
        mMatchingLayout.setVisibility(View.GONE);
        mMatchingStateLayout.setVisibility(View.GONE);
        mMatchSuccessMatchLayout.setVisibility(View.GONE);
        mMatchInfomationLayout.setVisibility(View.GONE);
        mReadyMatchLayout.setVisibility(View.VISIBLE);
        mDlgStyle = YearPkDlgType.READDY_MATCH;
        dismiss();
    }

    /**
     * This is the back button's target. It returns from the info panel to the ready panel and
     * stops any countdown. The cancel button's visibility is left as it was.
     */
    private void dispReadyMatch() {
        // Underline is added to the paint's existing flags.
        mActivityInfomation.getPaint().setFlags(mActivityInfomation.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mMatchLayout.setVisibility(View.VISIBLE);
        matchResultPkLayout.setVisibility(View.GONE);
        mReadyMatchLayout.setVisibility(View.VISIBLE);
        mMatchingLayout.setVisibility(View.GONE);
        mMatchingStateLayout.setVisibility(View.GONE);
        mMatchSuccessMatchLayout.setVisibility(View.GONE);
        mMatchInfomationLayout.setVisibility(View.GONE);

        stopTimer();
    }

    /**
     * The cancel button is hidden because the match can no longer be cancelled. The timer is
     * stopped so a late onFinish cannot overwrite this panel with the timeout view.
     */
    private void displayMatchSuccess(Message.YearEndMatchMessage message) {
        mMatchLayout.setVisibility(View.VISIBLE);
        matchResultPkLayout.setVisibility(View.GONE);
        mMatchingLayout.setVisibility(View.VISIBLE);
        mMatchSuccessMatchLayout.setVisibility(View.VISIBLE);
        mMatchingStateLayout.setVisibility(View.GONE);
        mReadyMatchLayout.setVisibility(View.GONE);
        mMatchInfomationLayout.setVisibility(View.GONE);

        // Both room records are read without null checks, so a success message must carry both
        // rooms.
        mFirstStarNick.setText(message.getmData().getFirstRoom().getNick_name());
        mSecondStarNick.setText(message.getmData().getSecond_room().getNick_name());
        ImageUtils.loadUrlWithMaxSize(mFirstRoomPic, message.getmData().getFirstRoom().getPic(), R.drawable.default_img);
        ImageUtils.loadUrlWithMaxSize(mSecondRoomPic, message.getmData().getSecond_room().getPic(), R.drawable.default_img);

        mCancelMatchBtn.setVisibility(View.GONE);
        stopTimer();

        // The delayed close is posted on a view rather than on mHandler, and it checks isShowing,
        // so it does nothing if the user has already closed the dialog.
        matchResultPkLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    mDlgStyle = YearPkDlgType.READDY_MATCH;
                    dismiss();
                }
            }
        }, 3000);
    }

    /**
     * The timeout reuses the ready panel: the title and subtitle are replaced, the activity link
     * is hidden, and the ready button is relabelled as retry, so pressing it goes through
     * matching() again.
     */
    private void matchTimeOut() {
        mMatchLayout.setVisibility(View.VISIBLE);
        matchResultPkLayout.setVisibility(View.GONE);
        mMatchingLayout.setVisibility(View.GONE);
        mMatchingStateLayout.setVisibility(View.GONE);
        mMatchSuccessMatchLayout.setVisibility(View.GONE);
        mMatchInfomationLayout.setVisibility(View.GONE);
        mReadyMatchLayout.setVisibility(View.VISIBLE);
        //----匹配超时-----\\

        tvTile.setText(mContext.getResources().getString(R.string.pk_match_timeout));
        // Text sizes are in sp: 14 for the title and 7 for the subtitle.
        tvTile.setTextColor(Color.WHITE);
        tvTile.setTextSize(14);
        tvSub.setTextSize(7);
        tvSub.setTextColor(Color.parseColor("#ff999999"));
        tvSub.setText(mContext.getResources().getString(R.string.pk_match_timeout_tips));

        mReadyMatchBtn.setVisibility(View.VISIBLE);
        mActivityInfomation.setVisibility(View.GONE);

        mReadyMatchBtn.setText(mContext.getResources().getString(R.string.pk_retry_match));
    }

    /**
     * Shows only the activity info panel. Its back button returns through dispReadyMatch.
     */
    private void matchTips() {
        mMatchLayout.setVisibility(View.VISIBLE);
        matchResultPkLayout.setVisibility(View.GONE);
        mMatchingLayout.setVisibility(View.GONE);
        mMatchingStateLayout.setVisibility(View.GONE);
        mReadyMatchLayout.setVisibility(View.GONE);
        mMatchSuccessMatchLayout.setVisibility(View.GONE);
        mMatchInfomationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * ButterKnife routes the listed ids here. The branches compare the view by identity with the
     * bound fields, so each id needs a matching field.
     */
    @Override
    @OnClick({R.id.ready_match_btn, R.id.cancel_match_btn, R.id.activity_information, R.id.back_btn, R.id.close_btn, R.id.close_btn_tips, R.id.pk_result_close_btn, R.id.id_continue_match_btn})
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v == mReadyMatchBtn) {
            matching();
        } else if (v == mCancelMatchBtn) {
            cancelMatch();
        } else if (v == mActivityInfomation) {
            matchTips();

        } else if (v == mBackBtn) {
            dispReadyMatch();
        } else if (v == mCloseBtn || v == mCloseBtnTips || v == pkResultCloseBtn) {
            // These three close buttons reset the style, while the continue button below dismisses
            // and keeps mDlgStyle. That choice decides which panel showDialog opens with next
            // time.
            mDlgStyle = YearPkDlgType.READDY_MATCH;
            stopTimer();
            dismiss();
        } else if (v == mContinueMatchBtn) {
            stopTimer();
            dismiss();
        }
        // Every click is reported to Sensors Analytics after it is handled, including clicks that
        // dismissed the dialog.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void matching() {
    }

    /**
     * The null check keeps repeated calls from starting a second timer while one is running.
     */
    private void startDownCountTimer() {
        if(countDownTimer == null) {
            // The countdown lasts 60 seconds and ticks once a second.
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The remaining whole seconds go into a fixed "00:ss" form. For example, 45300
                    // ms left gives 45 and shows "00:45". Locale.ENGLISH keeps the digits Western
                    // in every locale.
                    String sTimer = String.format(Locale.ENGLISH, "00:%02d", millisUntilFinished / 1000);
                    mCountDownTime.setText(sTimer);
                }

                @Override
                public void onFinish() {
                    matchTimeOut();

                    // Clearing the finished timer lets a later startDownCountTimer create a fresh
                    // one.
                    stopTimer();
                }
            }.start();
        }
    }

    /**
     * Events arrive only for the four keys registered in show. value is cast to the message type
     * of each key without a check.
     */
    @Override
    public void onDataChanged(IssueKey key, final Object value) {
        if (key.equals(IssueKey.ISSUE_YEAR_END_MATCH_PK)) {
            final Message.YearEndMatchMessage message = (Message.YearEndMatchMessage) value;
            // Matches of ignored types are dropped before any panel changes, so they neither end
            // nor advance this dialog's flow.
            if (Constants.LianMaiType.isIgnoredMatchType(message.getmData().getMatch_type())) {
                return;
            }
            // The action string picks the outcome: "match.success" advances the flow, while
            // "match.error" and "match.timeout" both show the timeout panel and mark the step
            // failed.
            if (message.getAction().equals("match.success")) {

                displayMatchSuccess(message);
                mStep = LianMaiRandomMatchDialog.FreedomMatchStep.MATCHING_SUCCESSED;

                if (mActionListener != null) {
                    mActionListener.onMatchSuccess(message);
                }
                // The invite request runs after the listener has been told of the success, so the
                // listener learns of the match before any invite result comes back.
                requestLianmaiInvite(message);

            } else if (message.getAction().equals("match.error")) {
                matchTimeOut();

                mStep = LianMaiRandomMatchDialog.FreedomMatchStep.MATCHING_FAILD;


            } else if (message.getAction().equals("match.timeout")) {
                matchTimeOut();
                mStep = LianMaiRandomMatchDialog.FreedomMatchStep.MATCHING_FAILD;


            }
        } else if (key.equals(IssueKey.ISSUE_NOTIFY_LIANMAI_START_VIDEO)) {
            // Once the lian mai video starts, the dialog has no further role and closes.
            this.dismiss();
        } else if (IssueKey.ISSUE_NOTIFY_LIANMAI_INVITE.equals(key)) {
            // An invite is acted on only while the dialog is visible and after a match success.
            // Earlier invites still update mLianmaiID, though, while the dialog is showing.
            Message.LianMaiInvite liveInvite = (Message.LianMaiInvite) value;
            if (this.isShowing()) {
                mLianmaiID = liveInvite.getmData().getLian_mai_id();
                if (mStep.equals(LianMaiRandomMatchDialog.FreedomMatchStep.MATCHING_SUCCESSED) && liveInvite != null) {
                    acceptLianMai(mLianmaiID);
                }
            }
        } else if (IssueKey.ISSUE_lIANMAI_SND_AGREE.equals(key)) {
            // In effect this requires an id that is neither null nor empty, so after a failed
            // invite, which leaves "", no agree request is sent.
            if (mLianmaiID != null && (mLianmaiID == null || mLianmaiID.length() != 0)) {
                // Success is ignored and failure closes the dialog, so the user is not left
                // waiting on a lian mai that was not agreed.
                MobileLiveAPI.agreeLianMai(UserUtils.getTokenKey(), mLianmaiID)
                        .execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                            @Override
                            public void onRequestSuccess(BaseResult arg0) {
                            }

                            @Override
                            public void onRequestFailure(BaseResult arg0) {
                                YearEndPKDialog.this.dismiss();
                            }
                        });
            }
        }

    }

    /**
     * An empty id shows an error toast and stops. Any other id makes DataChangeNotification
     * broadcast lian mai mode 1 to its observers for ISSUE_LIVE_LIANMAI_MODE.
     */
    public void acceptLianMai(final String lianmaiID) {
        if (lianmaiID.length() == 0) {
            PromptUtils.showToast("连麦ID不正确");
            return;
        }
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LIVE_LIANMAI_MODE, 1);

    }

    private void requestLianmaiInvite(final Message.YearEndMatchMessage message) {
        // Only the side whose user id equals the first room's roomid sends the invite, so a
        // matched pair produces one invite and not two. The request check also blocks a repeat
        // while one is pending.
        if (message.getmData().getFirstRoom().getRoomid() == UserUtils.getUserId() && request == null) {


            final long remoteStarID = message.getmData().getSecond_room().getRoomid();
            // The remote room is always the second room. The invite is sent with type "MATCH" and
            // the event tag "TIMING_ANNIVERSARY19".
            request = MobileLiveAPI.inviteLianMai(UserUtils.getTokenKey(), remoteStarID, "MATCH", "TIMING_ANNIVERSARY19", false, false);
            request.execute(UserUtils.getTokenKey(), new RequestCallback<LianMaiInviteResult>() {
                @Override
                public void onRequestSuccess(LianMaiInviteResult arg0) {
                    // The lian mai id is taken from the first entry of the response list, so an
                    // empty list would throw here.
                    mLianmaiID = arg0.getDataList().get(0).getLian_mai_id();
                    request = null;
                    mLianmaiID = arg0.getDataList().get(0).getLian_mai_id();
                    // With no listener, the id is still kept, so a later agree event can still use
                    // it.
                    if (mActionListener == null) {
                        return;
                    }
                    mActionListener.onLianMaiInvite(mLianmaiID, String.valueOf(remoteStarID));
                }

                @Override
                public void onRequestFailure(LianMaiInviteResult arg0) {
                    // On failure the request slot is freed, so a later success event can try
                    // again, and the id is set to "".
                    request = null;
                    mLianmaiID = "";
                }
            });
        }
    }

    /**
     * The handler is cleared and then set to null, so this cleanup runs only on the first dismiss.
     * The timer is stopped on every dismiss.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        stopTimer();
    }

    /**
     * Unregistering in onStop pairs with the registration in show, so a hidden dialog stops
     * reacting to match events.
     */
    @Override
    protected void onStop() {
        super.onStop();
        removeObserver();
        stopTimer();
    }

    public void removeObserver() {
        DataChangeNotification.getInstance().removeObserver(this);
        stopTimer();
    }

    /**
     * The listener receives match success and invite results and may be null; each call site
     * checks it first.
     */
    public void setOnActionListener(LianMaiRandomMatchDialog.OnActionListener onActionListener) {
        this.mActionListener = onActionListener;
    }

    @Override
    public void show() {
        super.show();
        // All four keys route to onDataChanged. They are registered each time show runs, including
        // through showDialog and showResultDialog.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_YEAR_END_MATCH_PK, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_LIANMAI_START_VIDEO, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_lIANMAI_SND_AGREE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_LIANMAI_INVITE, this);
    }

    /**
     * Nothing happens for a logged-out user. The READDY_MATCH style restores the ready panel and
     * the cancel button that a previous success hid. Other styles, apart from MATCHING, show the
     * dialog with the panels left as they were.
     */
    public void showDialog() {

        if (!UserUtils.isLoggedIn()) {
            return;
        }

        if (mDlgStyle.equals(YearPkDlgType.READDY_MATCH)) {
            mMatchLayout.setVisibility(View.VISIBLE);
            matchResultPkLayout.setVisibility(View.GONE);
            mMatchingLayout.setVisibility(View.GONE);
            mMatchInfomationLayout.setVisibility(View.GONE);
            mReadyMatchLayout.setVisibility(View.VISIBLE);
            mCancelMatchBtn.setVisibility(View.VISIBLE);
            mActivityInfomation.getPaint().setFlags(mActivityInfomation.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

        } else if (mDlgStyle.equals(YearPkDlgType.MATCHING)) {
            // The step is set before matching() runs, so events that arrive during matching see
            // the MATCHING step.
            mStep = LianMaiRandomMatchDialog.FreedomMatchStep.MATCHING;
            matching();
        }
        this.show();
    }

    private void showPkResult(int type) {
        stopTimer();

    }

    /**
     * Like showDialog, this needs a logged-in user. The countdown is stopped before the dialog is
     * shown.
     */
    public void showResultDialog(int type) {

        if (!UserUtils.isLoggedIn()) {
            return;
        }

        showPkResult(type);
        this.show();
    }


    /**
     * Only READDY_MATCH and MATCHING change what showDialog does. The other values leave the
     * panels as they were.
     */
    public enum YearPkDlgType {
        READDY_MATCH,
        MATCHING,
        MATCH_SUCCESS,
        MATCH_TIPS,
        MATCH_FAILD
    }

    /**
     * 停止定时器任务
     */
    private void stopTimer() {
        // Cancelling and setting the field to null go together, so the null check in
        // startDownCountTimer always reflects whether a timer is running.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
