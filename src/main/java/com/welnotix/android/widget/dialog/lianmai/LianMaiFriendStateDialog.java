/*
 * Shows the state of an invitation to another user: that user's ID, nickname and avatar, the mode
 * and helper badges, and a seconds countdown. showDlg fills the views and, in the Connecting step,
 * starts a 15-second wait. Agree and refuse notifications from DataChangeNotification move
 * mCurrentStep to Accepted (with a new 10-second countdown) or Refused, and the end of a countdown
 * moves it to TimeOut. The action button's label decides what a tap does, and on dismiss the
 * listener gets onBack or onDestroy depending on the step; release must be called to drop the
 * observers added in the constructor.
 */
package com.welnotix.android.widget.dialog.lianmai;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.utils.report.MemeReporter;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.helper.LianmaiHelper;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class LianMaiFriendStateDialog extends BaseDialog implements View.OnClickListener, OnDataChangeObserver {


    /**
     * These views are assigned by ButterKnife.bind in the constructor and set back to null by the
     * binding's unbind.
     */
    @BindView(R.id.action_btn)
    TextView mActionBtn;
    @BindView(R.id.state_tips)
    TextView mStateTips;
    @BindView(R.id.lianmai_state)
    TextView mLianmaiState;
    @BindView(R.id.remote_head_pic)
    RoundImageView mRemoteHeadPic;
    @BindView(R.id.nick_name)
    TextView mNickName;
    @BindView(R.id.userid)
    TextView mUserID;
    @BindView(R.id.lianmai_mode)
    RoundTextView mLianmaiMode;
    @BindView(R.id.punish_helper_txt)
    RoundTextView mPunishHelperTxt;
    @BindView(R.id.talk_helper_txt)
    RoundTextView mTalkHelperTxt;

    /**
     * Used for every resource string and cast to Activity in setDialogAttributes, so it must be an
     * Activity.
     */
    private Context mContext;
    /**
     * Must be set through setOnActionListener before the dialog is dismissed or a countdown ends,
     * because the dismiss listener and onFinish call it without a null check.
     */
    private OnActionListener mActionListener;

    /**
     * initView reads entries 0 and 1 of the data list, so it needs at least two entries; entry 0
     * also supplies the id sent by requestCancelLianMai.
     */
    private LianMaiInviteResult result;
    /**
     * At most one countdown runs at a time; stopTimer cancels it and clears this field.
     */
    private CountDownTimer countDownTimer;
    private static final String TAG = LianMaiFriendStateDialog.class.getName();
    /**
     * The step survives across showDlg calls, which is why showDlg resets Refused and TimeOut
     * before showing again.
     */
    private LianmaiHelper.FriendLianMaiStep mCurrentStep = LianmaiHelper.FriendLianMaiStep.Connecting;

    public LianMaiFriendStateDialog(Context context, LianMaiInviteResult data) {
        super(context, R.layout.lianmai_friend_state, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        this.mContext = context;
        this.result = data;
        // Registered at construction, so notifications can update the views before showDlg and
        // keep doing so until release.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_LIANMAI_AGREE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_LIANMAI_REFUSE, this);
        // The views must be bound before initView and the timers touch them.
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(true);
        setDialogAttributes(context);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Refused and TimeOut count as terminal steps and end with onDestroy; any other
                // step, including Accepted, is reported back through onBack.
                if (!mCurrentStep.equals(LianmaiHelper.FriendLianMaiStep.Refused) && !mCurrentStep.equals(LianmaiHelper.FriendLianMaiStep.TimeOut)) {
                    mActionListener.onBack(mCurrentStep);
                } else {
                    mActionListener.onDestroy();
                }
            }
        });


        initView();


    }

    private void initView() {
        // Picks the entry that is not the current user: with current user 7, entries [7, 9] show
        // entry 1 (user 9), and entries [9, 7] show entry 0 (user 9).
        if (result.getDataList().get(0).getStar_id() == UserUtils.getUserId()) {
            //被连麦人
            mUserID.setText(mContext.getResources().getString(R.string.lianmai_userid, result.getDataList().get(1).getStar_id()) );
            mNickName.setText(result.getDataList().get(1).getNick_name());
            ImageUtils.loadUrlAnimated(mRemoteHeadPic, result.getDataList().get(1).getPic_url(), DisplayUtils.dpToPx(65), DisplayUtils.dpToPx(65), R.drawable.default_user_bg);

        } else {
            //被连麦人
            mUserID.setText(mContext.getResources().getString(R.string.lianmai_userid, result.getDataList().get(0).getStar_id()));
            mNickName.setText(result.getDataList().get(0).getNick_name());
            ImageUtils.loadUrlAnimated(mRemoteHeadPic, result.getDataList().get(0).getPic_url(), DisplayUtils.dpToPx(65), DisplayUtils.dpToPx(65), R.drawable.default_user_bg);
        }

    }

    /**
     * Stretches the window to the full display width, anchors it at the bottom centre and applies
     * the AnimationDialog window animation.
     */
    private void setDialogAttributes(Context context) {
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = windowManager.getDefaultDisplay().getWidth();

        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        window.setAttributes(lp);
        window.setWindowAnimations(com.xiaoneng.xnchatui.R.style.AnimationDialog);
    }


    /**
     * 开启倒计时
     */
    private void startDownCountTimer(int time) {
        // Cancelling first and clearing the field means the null check below passes and a fresh
        // timer replaces any running one.
        stopTimer();
        if (countDownTimer == null) {
            // Ticks every 1000 ms; the seconds shown come from integer division, so 14,600 ms left
            // shows 14.
            countDownTimer = new CountDownTimer(time, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // While Connecting the wait line shows the seconds; while Accepted the tips
                    // line does; in any other step a tick changes nothing.
                    if (mCurrentStep.equals(LianmaiHelper.FriendLianMaiStep.Connecting)) {
                        mActionBtn.setText(mContext.getResources().getString(R.string.lianmai_cancel));
                        mActionBtn.setVisibility(View.VISIBLE);
                        mLianmaiState.setText(mContext.getResources().getString(R.string.lianmai_invite_wait_state, millisUntilFinished / 1000));
                    } else if (mCurrentStep.equals(LianmaiHelper.FriendLianMaiStep.Accepted)) {
                        mStateTips.setText(mContext.getResources().getString(R.string.lianmai_aready_accept_tips, millisUntilFinished / 1000));
                    }

                }

                @Override
                public void onFinish() {
                    // Setting TimeOut before dismiss() makes the dismiss listener treat this as a
                    // terminal step and call onDestroy; a dialog already closed gets no dismiss
                    // callback, so only then is the listener told here.
                    stopTimer();
                    // A Connecting timeout switches the labels to the retry text and sends the
                    // cancel request; an Accepted countdown only shows 0.
                    if (mCurrentStep.equals(LianmaiHelper.FriendLianMaiStep.Connecting)) {
                        mStateTips.setText(mContext.getResources().getString(R.string.lianmai_invite_timeout_state));
                        mLianmaiState.setText(mContext.getResources().getString(R.string.lianmai_invite_timeout_state));
                        mActionBtn.setText(mContext.getResources().getString(R.string.lianmai_retry_select_user));
                        requestCancelLianMai();
                    } else if (mCurrentStep.equals(LianmaiHelper.FriendLianMaiStep.Accepted)) {
                        mStateTips.setText(mContext.getResources().getString(R.string.lianmai_aready_accept_tips, 0));
                    }
                    mCurrentStep = LianmaiHelper.FriendLianMaiStep.TimeOut;
                    if (!isShowing()) {
                        mActionListener.onDestroy();
                    }
                    dismiss();
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * Calling this with no timer does nothing.
     */
    private void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Every dismiss records the tracking event, including those from onFinish, the cancel success
     * and the retry tap.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        SensorsAutoTrackUtils.getInstance().trackEvent("Atc098b010");
    }

    @Override
    @OnClick(R.id.action_btn)
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The label text acts as the button's state: the cancel label sends the cancel request,
        // the retry label hands control to the listener and closes, and any other text does
        // nothing.
        if (mActionBtn == v) {
            String text = mActionBtn.getText().toString();
            if (text.equals(mContext.getResources().getString(R.string.lianmai_cancel))) {
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc098b008");
                requestCancelLianMai();
            } else if (text.equals(mContext.getResources().getString(R.string.lianmai_retry_select_user))) {
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc098b009");
                // The following dismiss also fires the dismiss listener, so the listener then gets
                // onBack or onDestroy as well.
                mActionListener.onOnRetrySelectState();
                dismiss();
            }
        }
        // Every click passed to this method is reported to the analytics helper, whichever branch
        // ran.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * An agree with a null payload is ignored, while a refuse is applied whatever the value.
     */
    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.ISSUE_NOTIFY_LIANMAI_AGREE.equals(key)) {
            Message.LianMaiAgree result = (Message.LianMaiAgree) value;
            if (result != null) {

                // The step is set before the new timer starts so its ticks update the tips line,
                // and the 10 shown at once matches the 10-second countdown.
                mCurrentStep = LianmaiHelper.FriendLianMaiStep.Accepted;
                stopTimer();

                mLianmaiState.setText(mContext.getResources().getString(R.string.lianmai_invite_agree_state));
                mStateTips.setText(mContext.getResources().getString(R.string.lianmai_aready_accept_tips, 10));
                // INVISIBLE rather than GONE keeps the button's space in the layout.
                mActionBtn.setVisibility(View.INVISIBLE);
                this.startDownCountTimer(10 * 1000);
            }

        } else if (IssueKey.ISSUE_NOTIFY_LIANMAI_REFUSE.equals(key)) {
            // The refuse branch leaves the running countdown in place; its ticks then change
            // nothing, and its onFinish still sets TimeOut and dismisses.
            mCurrentStep = LianmaiHelper.FriendLianMaiStep.Refused;
            mLianmaiState.setText(mContext.getResources().getString(R.string.lianmai_invite_refuse_state));
            mStateTips.setText(mContext.getResources().getString(R.string.lianmai_refuse_tips));
            mActionBtn.setText(mContext.getResources().getString(R.string.lianmai_retry_select_user));
        }
    }


    /**
     * 注销数据变更监听
     */
    public void release() {
        // Until this runs, agree and refuse notifications keep changing this dialog's views and
        // step even while it is hidden.
        DataChangeNotification.getInstance().removeObserver(this);
    }

    public void requestCancelLianMai() {
        // The id always comes from entry 0, whichever entry initView showed, and the token is
        // passed both to the API call and to execute.
        MobileLiveAPI.cancelLianMai(UserUtils.getTokenKey(), result.getDataList().get(0).getLian_mai_id()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
            @Override
            public void onRequestFailure(BaseResult result) {
                // The listener gets 0 on failure and 1 on success; failure leaves the dialog open
                // and the step unchanged.
                if (mActionListener != null) {
                    mActionListener.onOnCancelLianmaiRequestState(0);
                }
                MemeReporter.Companion.getInstance().reportRequestLianMaiCancel(result);
                PromptUtils.showToast(result.getServerMsg());
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                PromptUtils.showToast("取消连麦");
                if (mActionListener != null) {
                    mActionListener.onOnCancelLianmaiRequestState(1);
                }
                // Resetting to Connecting makes the dismiss listener report onBack instead of
                // onDestroy.
                mCurrentStep = LianmaiHelper.FriendLianMaiStep.Connecting;
                stopTimer();
                MemeReporter.Companion.getInstance().reportRequestLianMaiCancel(result);
                dismiss();
            }
        });
    }

    public void setOnActionListener(OnActionListener lsn) {
        this.mActionListener = lsn;
    }

    /**
     * Callbacks to the dialog's owner; the two result states passed to
     * onOnCancelLianmaiRequestState are 0 for failure and 1 for success.
     */
    public interface OnActionListener {
        void onOnRetrySelectState();

        void onOnCancelLianmaiRequestState(int resultState);

        void onBack(LianmaiHelper.FriendLianMaiStep state);

        void onDestroy();
    }

    /**
     * Only delegates; showDlg is what prepares the views and the countdown.
     */
    @Override
    public void show() {


        super.show();
    }

    /**
     * The field is replaced before the check, so a null or list-less argument shows a toast and
     * leaves the dialog hidden with no usable data.
     */
    public void showDlg(LianMaiInviteResult lianMaiInviteResult) {
        this.result = lianMaiInviteResult;
        if (result == null || result.getDataList() == null) {
            PromptUtils.showToast("没有连麦信息");
            return;
        }
        initView();
        // In pk mode, helper type 1 shows only the punish badge, 2 only the talk badge, 3 both,
        // and any other value neither.
        if (result.getmLianmaiMode().equals("pk")) {
            mLianmaiMode.setText(mContext.getResources().getString(R.string.lianmai_pk_tips1));
            mPunishHelperTxt.setVisibility(View.GONE);
            mTalkHelperTxt.setVisibility(View.GONE);
            if (result.getSubHelperType() == 1) { //惩罚助手
                mPunishHelperTxt.setVisibility(View.VISIBLE);
                mTalkHelperTxt.setVisibility(View.GONE);
            } else if (result.getSubHelperType() == 2) { //话术助手
                mTalkHelperTxt.setVisibility(View.VISIBLE);
                mPunishHelperTxt.setVisibility(View.GONE);
            } else if (result.getSubHelperType() == 3) { //两个都点了
                mTalkHelperTxt.setVisibility(View.VISIBLE);
                mPunishHelperTxt.setVisibility(View.VISIBLE);
            }
        } else {
            // In any other mode the punish badge stays hidden and the talk badge shows for every
            // nonzero helper type, so type 1 shows the talk badge here.
            mLianmaiMode.setText(mContext.getResources().getString(R.string.lianmai_freedom_mode));
            mPunishHelperTxt.setVisibility(View.GONE);
            mTalkHelperTxt.setVisibility(View.GONE);
            if (result.getSubHelperType() == 0) {
                mTalkHelperTxt.setVisibility(View.GONE);
            } else {
                mTalkHelperTxt.setVisibility(View.VISIBLE);
            }
        }

        // A re-shown dialog after a refusal or timeout starts a new wait in the Connecting step.
        if (mCurrentStep.equals(LianmaiHelper.FriendLianMaiStep.Refused) || mCurrentStep.equals(LianmaiHelper.FriendLianMaiStep.TimeOut)) {
            mCurrentStep = LianmaiHelper.FriendLianMaiStep.Connecting;
            mActionBtn.setText(mContext.getResources().getString(R.string.lianmai_cancel));
        }
        // Connecting clears the tips and starts a 15-second countdown; Accepted hides the button
        // and starts no timer, so an earlier countdown keeps running.
        if (mCurrentStep.equals(LianmaiHelper.FriendLianMaiStep.Connecting)) {
            mStateTips.setText("");
            mActionBtn.setVisibility(View.VISIBLE);
            mActionBtn.setText(mContext.getResources().getString(R.string.lianmai_cancel));
            this.startDownCountTimer(15000);
        } else if (mCurrentStep.equals(LianmaiHelper.FriendLianMaiStep.Refused)) {
            mActionBtn.setVisibility(View.VISIBLE);
            mActionBtn.setText(mContext.getResources().getString(R.string.lianmai_retry_select_user));
        } else if (mCurrentStep.equals(LianmaiHelper.FriendLianMaiStep.TimeOut)) {
            mActionBtn.setVisibility(View.VISIBLE);
            mActionBtn.setText(mContext.getResources().getString(R.string.lianmai_retry_select_user));
        } else if (mCurrentStep.equals(LianmaiHelper.FriendLianMaiStep.Accepted)) {
            mActionBtn.setVisibility(View.INVISIBLE);
            mActionBtn.setText(mContext.getResources().getString(R.string.lianmai_cancel));
        }

        super.show();
    }
}
