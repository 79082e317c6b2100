/*
 * Shows a bottom-sheet invitation from a remote user, filled from a Message.LianMaiInvite, with a
 * 15-second countdown after which the dialog closes itself. Refusing calls the refuse API
 * directly. Accepting only stores the invite id and hands the invite to an OnActionListener; the
 * agree request is sent later, when an ISSUE_lIANMAI_SND_AGREE notification arrives. An
 * ISSUE_NOTIFY_LIANMAI_CANCEL notification sends a cancel request instead. Observers are
 * registered in the constructor and again in show, and removed in dismiss, which every request
 * callback and the timer end up calling.
 */
package com.welnotix.android.widget.dialog.lianmai;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnotix.android.cloudapi.MobileLiveAPI;
import com.welnotix.android.cloudapi.data.EventParam;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.utils.report.MemeReportEventKt;
import com.welnotix.android.framework.utils.report.MemeReporter;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.zallevan.android.R;

/**
 * Acts as its own click listener for the two buttons and as an observer of the notification hub,
 * so both paths work on the same msg and lianmaId state.
 */
public class LianMaiInviteDialog extends BaseDialog implements View.OnClickListener, OnDataChangeObserver {
    @BindView(R.id.remote_head_pic)
    RoundImageView mRoundImageView;
    @BindView(R.id.remote_nick_name)
    TextView mNickName;
    @BindView(R.id.remote_userid)
    TextView mRemoteUserId;
    @BindView(R.id.btn_refuse)
    TextView mBtnRefuse;
    @BindView(R.id.btn_accept)
    TextView mBtnAccept;
    @BindView(R.id.pk_mode)
    RoundTextView mPkMode;
    @BindView(R.id.need_punish)
    RoundTextView mNeedPunish;
    @BindView(R.id.topic_mode)
    RoundTextView mTopicMode;
    private Context mContext;
    /**
     * The invite that fills the view; its data supplies the id used by refuse, accept and cancel.
     */
    private Message.LianMaiInvite msg;
    /**
     * Non-null only while a countdown runs; stopTimer resets it to null so that a new one can be
     * created.
     */
    private CountDownTimer countDownTimer;
    /**
     * Empty until acceptLianMai runs with a listener set; the agree branch of onDataChanged
     * ignores notifications while it is empty, so an agree notification with no prior accept sends
     * nothing.
     */
    private String lianmaId = "";

    private OnActionListener mActionListener;

    public LianMaiInviteDialog(Context context, Message.LianMaiInvite msg) {
        super(context, R.layout.lianmai_invite_dlg, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        this.mContext = context;
        // Binding must happen before initView, which reads every bound view; a view missing from
        // the layout fails here.
        ButterKnife.bind(this);
        // Outside touches do not close the dialog, so it ends only through a button, the countdown
        // or a request callback.
        setCanceledOnTouchOutside(false);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(com.xiaoneng.xnchatui.R.style.AnimationDialog);
        this.msg = msg;
        // Registering here means notifications are handled even before show is called.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_LIANMAI_CANCEL, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_lIANMAI_SND_AGREE, this);
        initView();
        // The countdown starts at construction, not at show, so any time spent before show counts
        // toward the 15 seconds.
        startDownCountTimer();
    }

    /**
     * Whether the request succeeds or fails, the result is reported and the dialog closes, so a
     * cancelled invite does not stay on screen.
     */
    private void cancelCurrentLianmai(String lianmaId) {
        MobileLiveAPI.cancelLianMai(UserUtils.getTokenKey(), lianmaId).execute(UserUtils.getTokenKey(),
                new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        MemeReporter.Companion.getInstance().reportRequestLianMaiCancel(result);
                        LianMaiInviteDialog.this.dismiss();

                    }

                    @Override
                    public void onRequestFailure(BaseResult result) {
                        MemeReporter.Companion.getInstance().reportRequestLianMaiCancel(result);
                        LianMaiInviteDialog.this.dismiss();
                    }
                });

    }

    private void initView() {
        ImageUtils.loadUrlAnimated(mRoundImageView, msg.getmData().getPic_url(), DisplayUtils.dpToPx(65), DisplayUtils.dpToPx(65), R.drawable.default_user_bg);
        mNickName.setText(msg.getmData().getNick_name());
        mRemoteUserId.setText(mContext.getResources().getString(R.string.lianmai_userid, msg.getmData().getStar_id()));
        // All three tags are hidden first and then shown only as the invite's flags ask; mPkMode
        // ends up visible in both branches below, and only its text differs.
        mNeedPunish.setVisibility(View.GONE);
        mPkMode.setVisibility(View.GONE);
        mTopicMode.setVisibility(View.GONE);
        if (msg.getmData().isNeed_punish()) {
            mNeedPunish.setVisibility(View.VISIBLE);
        }
        if (msg.getmData().isNeed_topic()) {
            mTopicMode.setVisibility(View.VISIBLE);
        }
        // A game value of exactly "TIMING_PK" selects the timed PK text; any other value gets the
        // free-mode text.
        if (msg.getmData().getGame().equals("TIMING_PK")) {
            mPkMode.setVisibility(View.VISIBLE);
            mPkMode.setText(mContext.getResources().getString(R.string.lianmai_pk_tips1));
        } else {
            mPkMode.setVisibility(View.VISIBLE);
            mPkMode.setText(mContext.getResources().getString(R.string.lianmai_freedom_mode));
        }

        // Stopping the timer on every dismissal keeps a running countdown from ticking against a
        // closed dialog, whatever closed it.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                stopTimer();
            }
        });
    }

    // Shows the remaining seconds on the refuse button and closes the dialog after 15 seconds.
    private void startDownCountTimer() {
        // Clearing any earlier timer first makes the null check below pass, so each call restarts
        // the full 15 seconds.
        stopTimer();
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(15 * 1000, 1000) {
                @Override
                public void onTick(long leftTime) {
                    // Integer division drops the fraction, e.g. 9 400 ms left shows 9.
                    mBtnRefuse.setText(mContext.getResources().getString(R.string.lianmai_approve, (int) (leftTime / 1000)));
                }

                @Override
                public void onFinish() {
                    // The dismiss listener would also stop the timer; stopping here first leaves
                    // the field null before dismiss runs.
                    stopTimer();
                    dismiss();
                }
            }.start();
        }
    }

    private void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Nulling the field lets startDownCountTimer create a fresh timer and makes a second
            // stopTimer call do nothing.
            countDownTimer = null;
        }
    }


    /**
     * The lianmaId argument is stored rather than sent; with no listener set, nothing is stored
     * and the click has no effect.
     */
    public void acceptLianMai(String lianmaId) {
        if (null != mActionListener) {
            this.lianmaId = lianmaId;
            mActionListener.onLianMaiAccept(msg);

        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unregisters this dialog so no cancel or agree notification reaches it after closing;
        // show registers it again if the dialog is reopened.
        DataChangeNotification.getInstance().removeObserver(this);
        SensorsAutoTrackUtils.getInstance().trackEvent("Atc099b003");
    }

    @OnClick({R.id.btn_refuse, R.id.btn_accept})
    @Override
    public void onClick(View v) {
        // Clicks are ignored when the invite or its data is null, since both actions need the
        // invite id.
        if (mBtnRefuse == v && msg != null && msg.getmData() != null) {
            refuseLianMai(msg.getmData().getLian_mai_id());
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc099b002");
        } else if (mBtnAccept == v && msg != null && msg.getmData() != null) {
            acceptLianMai(msg.getmData().getLian_mai_id());
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc099b001");
        }
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        // The notification's value is not read; the id always comes from the invite this dialog
        // was built with.
        if (IssueKey.ISSUE_NOTIFY_LIANMAI_CANCEL.equals(key)) {
            if (msg.getmData() != null && msg.getmData().getLian_mai_id() != null) {
                this.cancelCurrentLianmai(msg.getmData().getLian_mai_id());
            }
        } else if (IssueKey.ISSUE_lIANMAI_SND_AGREE.equals(key)) {
            // No stored id means the user has not accepted through this dialog, so the agree
            // request is not sent.
            if (lianmaId == null || lianmaId.length() == 0) {
                return;
            }
            MobileLiveAPI.agreeLianMai(UserUtils.getTokenKey(), lianmaId).execute(UserUtils.getTokenKey(),
                    new RequestCallback<BaseResult>() {
                        // A failed agree request is only reported at error level; the dialog stays
                        // open until the countdown or another action closes it.
                        @Override
                        public void onRequestFailure(BaseResult result) {
                            EventParam param = new EventParam();
                            param.setEvent(MemeReportEventKt.getLianmai());
                            param.setEvent_type(MemeReportEventKt.getRequestLianMai_agree());
                            param.setContent(result.toString());
                            MemeReporter.Companion.getInstance().e(param);
                        }

                        @Override
                        public void onRequestSuccess(BaseResult result) {
                            EventParam param = new EventParam();
                            param.setEvent(MemeReportEventKt.getLianmai());
                            param.setEvent_type(MemeReportEventKt.getRequestLianMai_agree());
                            param.setContent(result.toString());
                            MemeReporter.Companion.getInstance().i(param);
                            LianMaiInviteDialog.this.dismiss();
                        }
                    });
        }

    }

    /**
     * Both outcomes report the result, at error level on failure and at info level on success, and
     * then close the dialog.
     */
    public void refuseLianMai(String lianmaId) {
        MobileLiveAPI.refuseLianMai(UserUtils.getTokenKey(), lianmaId).execute(UserUtils.getTokenKey(),
                new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestFailure(BaseResult result) {
                        EventParam param = new EventParam();
                        param.setEvent(MemeReportEventKt.getLianmai());
                        param.setEvent_type(MemeReportEventKt.getInvite_pk_refuse());
                        param.setContent(result.toString());
                        MemeReporter.Companion.getInstance().e(param);
                        LianMaiInviteDialog.this.dismiss();
                    }

                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        EventParam param = new EventParam();
                        param.setEvent(MemeReportEventKt.getLianmai());
                        param.setEvent_type(MemeReportEventKt.getInvite_pk_refuse());
                        param.setContent(result.toString());
                        MemeReporter.Companion.getInstance().i(param);
                        LianMaiInviteDialog.this.dismiss();
                    }
                });
    }

    public void setOnActionListener(OnActionListener listener) {
        this.mActionListener = listener;
    }

    /**
     * Called from acceptLianMai with the whole invite; the agree request itself waits for the
     * ISSUE_lIANMAI_SND_AGREE notification.
     */
    public interface OnActionListener {
        void onLianMaiAccept(Message.LianMaiInvite data);
    }

    @Override
    public void show() {
        SensorsUtils.getCurrentInstance().reportScreenView("Atc099");
        // Re-registers the observers that dismiss removed, so a dialog shown again after closing
        // still reacts to cancel and agree notifications.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_LIANMAI_CANCEL, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_lIANMAI_SND_AGREE, this);
        super.show();
    }
}
