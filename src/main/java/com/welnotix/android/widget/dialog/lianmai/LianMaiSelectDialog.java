/*
 * Presents a bottom-anchored sheet where the user picks a lianmai mode (friend, random or
 * audience) and reports the choice through OnSelectListener as 0, 1 or 2. Before the sheet is
 * shown, showDlg asks MobileLiveAPI for the current lianmai status. The reply sets
 * mLianmaiStateFlag and lianmaiId, relabels the friend button and saves the result to Cache.
 * onClick then reads that cached status through getLianmaiMode and refuses choices that clash with
 * an active session; when the flag is set, the friend tile instead ends the running session
 * through exitLianmai. The audience tile is styled on or off from LiveCommonData's room-finished
 * state.
 */
package com.welnotix.android.widget.dialog.lianmai;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnotix.android.cloudapi.MobileLiveAPI;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.result.LianMaiStatusResult;
import com.welnotix.android.fragment.live.mobile.LiveStarManager;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class LianMaiSelectDialog extends BaseDialog implements View.OnClickListener, OnDataChangeObserver {
    private Context mContext;
    private int mType;
    public static final String MATCH_PK_MODE = "match_pk";
    public static final String FREEDOM_MODE = "freedom_pk";
    public static final String FRIEND_PK_MODE = "friend_pk";
    private OnSelectListener mOnSelectListener;
    /**
     * True only after a status reply reports a session with a non-null id and a positive star id.
     * It decides whether the friend tile starts a friend lianmai or ends the current one. A failed
     * status request or a successful stop clears it.
     */
    private boolean mLianmaiStateFlag = false;
    /**
     * Id of the active session from the last successful status reply, empty when none is known;
     * exitLianmai sends it to stopLianMai.
     */
    private String lianmaiId = "";
    @BindView(R.id.friend_lianmai_layout)
    RelativeLayout mFriendLianmaiLayout;
    @BindView(R.id.random_lianmai_layout)
    RelativeLayout mRandomLianmaiLayout;
    @BindView(R.id.audience_lianmai_layout)
    RoundRelativeLayout mAudienceLianmaiLayout;
    @BindView(R.id.audience_text)
    RoundTextView mAudienceLianmaiTv;
    @BindView(R.id.audience_img)
    ImageView mAudienceLianmaiIv;
    @BindView(R.id.action_left)
    ImageView mActionLeft;
    @BindView(R.id.left_tips)
    TextView mLeftTips;
    @BindView(R.id.action_right)
    ImageView mActionRight;
    @BindView(R.id.id_lianmai_history)
    TextView mLianmaiHistory;
    @BindView(R.id.friend_lianmai)
    TextView mFriendLianmaiBtn;

    /**
     * context must be an Activity, because setDialogAttributes casts it to read the display width.
     * ButterKnife.bind has to run before initActionBarView, which touches the bound views.
     */
    public LianMaiSelectDialog(Context context) {
        super(context, R.layout.lianmai_mode_select, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mContext = context;
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(true);
        setDialogAttributes(context);
        initActionBarView();
    }


    /**
     * Tells the clicked view apart by identity against the bound fields. Every branch that returns
     * early records the click with trackViewOnClick itself, so each path tracks the click exactly
     * once.
     */
    @Override
    @OnClick({R.id.friend_lianmai_layout, R.id.random_lianmai_layout, R.id.audience_lianmai_layout, R.id.action_left
    , R.id.action_right, R.id.id_lianmai_history})
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (view == mFriendLianmaiLayout) {
            // The friend tile is blocked only in friend-PK and match-PK modes. In freedom mode it
            // falls through, and with mLianmaiStateFlag set it exits the current session instead
            // of starting a new one.
            if (getLianmaiMode().equals(FRIEND_PK_MODE) || getLianmaiMode().equals(MATCH_PK_MODE)) {
                PromptUtils.showToast("当前已经处于连麦状态中");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            // With no listener nothing happens and the dialog stays open, because dismiss sits
            // inside this check.
            if (mOnSelectListener != null) {
                if (!mLianmaiStateFlag) {
                    mOnSelectListener.onSelectType(0);
                } else {
                    //退出连麦
                    exitLianmai();
                }
                dismiss();
            }
        } else if (view == mRandomLianmaiLayout) {
            // The random and audience tiles are blocked in all three modes, which means whenever
            // getLianmaiMode returns a non-empty value.
            if (getLianmaiMode().equals(FRIEND_PK_MODE) || getLianmaiMode().equals(MATCH_PK_MODE)
                    || getLianmaiMode().equals(FREEDOM_MODE)) {
                PromptUtils.showToast("当前已经处于连麦状态中");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            if (mOnSelectListener != null) {
                mOnSelectListener.onSelectType(1);
                dismiss();
            }
        } else if (view == mAudienceLianmaiLayout) {
            if (getLianmaiMode().equals(FRIEND_PK_MODE) || getLianmaiMode().equals(MATCH_PK_MODE)
                    || getLianmaiMode().equals(FREEDOM_MODE)) {
                PromptUtils.showToast("当前已经处于连麦状态中");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            if (mOnSelectListener != null) {
                mOnSelectListener.onSelectType(2);
                dismiss();
            }
        } else if (view == mLianmaiHistory) {
            // The history and tips dialogs open on top of this one, which stays shown; their
            // onBack callbacks do nothing.
            LianMaiLogsDialog logsDialog = new LianMaiLogsDialog(mContext);
            logsDialog.setOnActionListener(new LianMaiLogsDialog.OnActionListener() {
                @Override
                public void onBack() {

                }
            });
            logsDialog.showDlg();
        }else if(view==mActionRight){
            dismiss();
        }else if (view==mActionLeft){
            LianMaiTipsDialog tipsDialog = new LianMaiTipsDialog(mContext);
            tipsDialog.setOnActionListener(new LianMaiTipsDialog.OnActionListener() {
                @Override
                public void onBack() {
                }
            });
            tipsDialog.showDlg();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Asks the server to stop the session named by lianmaiId, passing the token and the stream
     * pull URLs held by LiveStarManager. Only a successful reply clears lianmaiId and the flag. On
     * failure a toast is shown and both keep their values. The friend button label is not changed
     * here.
     */
    private void exitLianmai() {
        Message.LianMaiStart.Data.PullUrls pullUrls = LiveStarManager.Companion.getPullUrls();
        MobileLiveAPI.stopLianMai(UserUtils.getTokenKey(), lianmaiId, 5, pullUrls.getRtmp_url(),
                pullUrls.getHls_url(), pullUrls.getFlv_url()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
            @Override
            public void onRequestFailure(BaseResult result) {
                PromptUtils.showToast("退出连麦失败");
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                lianmaiId = "";
                //退出连麦
                mLianmaiStateFlag = false;
            }
        });
    }


    /**
     * Works from the status last saved by updateView, not from a fresh request. No status or no id
     * gives the empty string. Any type other than INVITE, null included, counts as match PK. For
     * INVITE, game TIMING_PK or TIMING_ANNIVERSARY19 gives friend PK; otherwise a topic with
     * content gives freedom; any other INVITE returns empty. Example: type INVITE, game null and
     * topic content set gives FREEDOM_MODE.
     */
    private String getLianmaiMode() {
        LianMaiStatusResult result = Cache.getLianMaiStatus();
        if (result != null && result.getId() != null) {
            if (result != null && result.getType() != null
                    && result.getType().equals("INVITE")) {
                if ("TIMING_PK".equals(result.getGame()) || "TIMING_ANNIVERSARY19".equals(result.getGame())) {
                    return FRIEND_PK_MODE;
                }
                //自由麦
                else if (result.getTopic() != null && result.getTopic().getContent() != null) {
                    return FREEDOM_MODE;
                }
            } else {
                return MATCH_PK_MODE;
            }
        }
        return "";
    }

    /**
     * Shows both header icons and the title text at size 17; the views must already be bound.
     */
    private void initActionBarView() {
        mActionLeft.setVisibility(View.VISIBLE);
        mLeftTips.setText(mContext.getResources().getText(R.string.lianmai_mode));
        mLeftTips.setTextSize(17);
        mLeftTips.setVisibility(View.VISIBLE);
        mActionRight.setVisibility(View.VISIBLE);
    }

    /**
     * Stretches the window to the display width and anchors it bottom-centered with the dialog
     * animation, after the super constructor has set up the window.
     */
    private void setDialogAttributes(Context context) {
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = windowManager.getDefaultDisplay().getWidth(); //宽度设置为全屏
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.AnimationDialog);
    }

    /**
     * Unregisters this dialog from DataChangeNotification on every dismiss call, whichever branch
     * closes it.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    /**
     * updateView starts the status request before the dialog is shown. The friend label and flag
     * are filled in by the callback, while the audience tile is styled synchronously before show.
     */
    public void showDlg(int type) {
        mType = type;
        updateView();
        super.show();
    }

    private void updateView() {
        // Every successful reply, active or not, is saved to Cache for getLianmaiMode. A failure
        // resets the flag and id but leaves the cache as it was.
        MobileLiveAPI.getLianMaiStatus(UserUtils.getUserId()).execute(new RequestCallback<LianMaiStatusResult>() {
            @Override
            public void onRequestFailure(LianMaiStatusResult result) {
                mFriendLianmaiBtn.setText("好友连麦");
                mLianmaiStateFlag = false;
                lianmaiId = "";
            }

            @Override
            public void onRequestSuccess(LianMaiStatusResult result) {
                if (result.getId() != null && result.getStar_id() > 0) {
                    // In freedom mode the friend tile becomes an exit button; in any other active
                    // mode it keeps the friend label.
                    if (!isFreedomMode(result)) {
                        mFriendLianmaiBtn.setText("好友连麦");
                    } else {
                        mFriendLianmaiBtn.setText("退出连麦");
                    }
                    mLianmaiStateFlag = true;
                    //存储连麦ID
                    lianmaiId = result.getId();
                } else {
                    mFriendLianmaiBtn.setText("好友连麦");
                }
                Cache.saveLianMaiStatus(result);
            }
        });

        // A finished room shows the audience tile as OFF, with a transparent fill, a stroke of
        // width 2 and a grey badge. A live room shows it ON, filled, with no stroke.
        boolean mRoomFinish = LiveCommonData.isRoomFinished();
        if (mRoomFinish) {
            mAudienceLianmaiLayout.getDelegate().setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            mAudienceLianmaiLayout.getDelegate().setStrokeWidth(2);
            mAudienceLianmaiLayout.getDelegate().setStrokeColor(mContext.getResources().getColor(R.color.color_white_20));
            mAudienceLianmaiTv.setText("OFF");
            mAudienceLianmaiTv.getDelegate().setBackgroundColor(Color.parseColor("#9391A1"));
            mAudienceLianmaiIv.setImageResource(R.drawable.audience_lianmai_icon_close);
        } else {
            mAudienceLianmaiLayout.getDelegate().setBackgroundColor(mContext.getResources().getColor(R.color.color_FC455D));
            mAudienceLianmaiLayout.getDelegate().setStrokeWidth(0);
            mAudienceLianmaiTv.setText("ON");
            mAudienceLianmaiTv.getDelegate().setBackgroundColor(mContext.getResources().getColor(R.color.color_FC455D));
            mAudienceLianmaiIv.setImageResource(R.drawable.audience_lianmai_icon);
        }
    }

    /**
     * Broader than getLianmaiMode: any INVITE whose game is neither timed value counts as freedom
     * here, even without topic content. Example: INVITE with game null and no topic is freedom
     * here but empty there.
     */
    private boolean isFreedomMode(LianMaiStatusResult result) {

        return result != null && result.getId() != null && "INVITE".equals(result.getType())
                && !"TIMING_PK".equals(result.getGame()) && !"TIMING_ANNIVERSARY19".equals(result.getGame());

    }


    /**
     * type is 0 for the friend tile, 1 for random and 2 for audience.
     */
    public interface OnSelectListener {
        void onSelectType(int type);
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {

    }
}
