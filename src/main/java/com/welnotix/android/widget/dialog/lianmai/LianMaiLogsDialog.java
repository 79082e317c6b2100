/*
 * Shows a full-width dialog anchored to the bottom of the screen, with totals and a scrolling list
 * built from the getLianMaiLogs result. The constructor binds the views, then initActionBarView
 * sets up the header and calls initView. initView attaches an empty LianmaiLogsAdapter and sends
 * the request with the token from UserUtils.getTokenKey. On success the callback fills the total,
 * win and win-rate labels and gives the result to the adapter, which creates a LogsViewHolder for
 * each log entry. Each holder shows the avatar, nickname, type label, start time, and either a
 * duration or an outcome.
 */
package com.welnotix.android.widget.dialog.lianmai;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnotix.android.cloudapi.MobileLiveAPI;
import com.welnotix.android.cloudapi.result.LianMaiLogsResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.TimeUtils;
import com.welnotix.android.widget.GradientTextView;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class LianMaiLogsDialog extends BaseDialog implements View.OnClickListener {
    @BindView(R.id.action_left)
    ImageView mActionLeft;
    @BindView(R.id.left_tips)
    TextView mLeftTips;
    @BindView(R.id.action_right)
    ImageView mActionRight;
    @BindView(R.id.lianmai_sum_count)
    RoundTextView mLianmaiSumCount;
    @BindView(R.id.win_sum_count)
    RoundTextView mWinSumCount;
    @BindView(R.id.faild_sum_count)
    RoundTextView mFaildSumCount;
    @BindView(R.id.lianmai_record_list)
    RecyclerView mLogsRecyclerView;

    private Context mContext;
    private OnActionListener mActionListener;
    private LianMaiLogsResult mLogsResult;
    private LianmaiLogsAdapter adapter;

    public LianMaiLogsDialog(@NonNull Context context) {
        super(context, R.layout.lianmai_record_list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mContext = context;
        // Binding must happen before initActionBarView and initView, because both read the bound
        // views.
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(false);
        // The context is cast to Activity here, so the dialog must be built with an Activity
        // context.
        setDialogAttributes(context);
        initActionBarView();
    }

    private void initActionBarView() {
        mLeftTips.setText(mContext.getResources().getText(R.string.lianmai_logs_title));
        mLeftTips.setVisibility(View.VISIBLE);
        mActionLeft.setVisibility(View.GONE);
        mActionRight.setVisibility(View.VISIBLE);
        initView();
    }

    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mLogsRecyclerView.setLayoutManager(layoutManager);
        adapter = new LianmaiLogsAdapter();
        mLogsRecyclerView.setAdapter(adapter);
        // The request runs while the constructor is still executing, so the counts and the list
        // fill in later, when the callback fires.
        MobileLiveAPI.getLianMaiLogs(UserUtils.getTokenKey())
                .execute(UserUtils.getTokenKey(), new RequestCallback<LianMaiLogsResult>() {
                    @Override
                    public void onRequestSuccess(LianMaiLogsResult result) {
                        mLogsResult = result;
                        mLianmaiSumCount.setText(mContext.getResources()
                                .getString(R.string.lianmai_logs_total_count,
                                        result.getLian_mai_count()));
                        mWinSumCount
                                .setText(mContext.getResources().getString(R.string.lianmai_logs_win_count,
                                        result.getWin_count()));
                        // Win rate as a whole percent. The float cast keeps the division
                        // fractional, and the int cast truncates the result. For example, 2 wins
                        // in 3 gives 0.6667 × 100 = 66.67, shown as 66.
                        int lv = (int) (result.getWin_count() / (float) result.getLian_mai_count() * 100);
                        mFaildSumCount.setText(mContext.getResources().getString(R.string.lianmai_logs_win_rate,
                                lv));
                        // setResult does not notify the adapter, so notifyDataSetChanged must
                        // follow it or the list stays empty.
                        adapter.setResult(result);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onRequestFailure(LianMaiLogsResult result) {

                    }
                });
    }

    private void setDialogAttributes(Context context) {
        WindowManager wm = ((Activity) context).getWindowManager();
        Window localWindow = getWindow();
        WindowManager.LayoutParams params = localWindow.getAttributes();
        // The window takes the full display width and sits at the bottom edge, centred
        // horizontally.
        params.width = wm.getDefaultDisplay().getWidth();
        localWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        localWindow.setAttributes(params);
        localWindow.setWindowAnimations(com.xiaoneng.xnchatui.R.style.AnimationDialog);
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    @OnClick({R.id.action_right})
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (mActionRight == v) {
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.mActionListener = listener;
    }

    public void showDlg() {
        super.show();
    }

    public interface OnActionListener {
        void onBack();
    }


    /**
     * Has no data until setResult is called. The caller must then notify it of the change.
     */
    public static class LianmaiLogsAdapter extends RecyclerView.Adapter<LogsViewHolder> {
        private LianMaiLogsResult result;

        public LianmaiLogsAdapter() {
        }

        @Override
        public int getItemCount() {
            // Returns 0 while no result is set, so onBindViewHolder is never called before data
            // arrives.
            return result == null ? 0 : result.getLogs().size();
        }

        public void setResult(LianMaiLogsResult result) {
            this.result = result;
        }

        @Override
        public void onBindViewHolder(@NonNull LogsViewHolder holder, int position) {
            // The position is within range because getItemCount uses the same list.
            holder.setData(result.getLogs().get(position));
        }

        @NonNull
        @Override
        public LogsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with attachToRoot false takes layout params from the RecyclerView but
            // leaves attaching the row to the RecyclerView.
            View logsItemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lianmai_record_item, parent, false);
            return new LogsViewHolder(logsItemView);
        }
    }

    /**
     * RecyclerView reuses each holder for different log entries, so setData must set or reset
     * every view it changes.
     */
    public static class LogsViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.head_pic)
        RoundImageView mHeadPic;
        @BindView(R.id.id_nick_name)
        TextView mNickName;
        @BindView(R.id.id_lianmai_type)
        RoundTextView mLianmaiType;
        @BindView(R.id.id_time)
        TextView time;
        @BindView(R.id.id_lianmai_result)
        GradientTextView pkResult;

        private View mRoot;
        private ColorStateList mDefaultResultColors;

        public LogsViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mRoot = itemView;
            // Saves the outcome view's original colours so a recycled holder can restore them
            // after the duration branch set a different colour.
            mDefaultResultColors = pkResult.getTextColors();
        }

        public RoundImageView getmHeadPic() {
            return mHeadPic;
        }

        public TextView getmNickName() {
            return mNickName;
        }

        public RoundTextView getmLianmaiType() {
            return mLianmaiType;
        }

        public void setmHeadPic(RoundImageView mHeadPic) {
            this.mHeadPic = mHeadPic;
        }

        public void setmNickName(TextView mNickName) {
            this.mNickName = mNickName;
        }

        public void setmLianmaiType(RoundTextView mLianmaiType) {
            this.mLianmaiType = mLianmaiType;
        }

        public View getmRoot() {
            return mRoot;
        }

        public void setmRoot(View mRoot) {
            this.mRoot = mRoot;
        }

        public TextView getTime() {
            return time;
        }

        public void setTime(TextView time) {
            this.time = time;
        }

        public TextView getPkResult() {
            return pkResult;
        }

        public void setPkResult(GradientTextView pkResult) {
            this.pkResult = pkResult;
        }

        public void setData(LianMaiLogsResult.Data data) {
            // Loads the avatar at 39dp square, with default_user_bg as the placeholder.
            ImageUtils.loadUrlAnimated(mHeadPic, data.getPic(), DisplayUtils.dpToPx(39), DisplayUtils.dpToPx(39),
                    R.drawable.default_user_bg);
            mNickName.setText(data.getVs_star_nick_name());
            // MATCH and INVITE each get a label. For INVITE the label also depends on whether the
            // game is TIMING_PK. Any other type keeps the text left from the holder's previous
            // use.
            if (data.getType().equals("MATCH")) {
                mLianmaiType.setText("随机连麦");
            } else if (data.getType().equals("INVITE")) {
                mLianmaiType.setText("好友-");
                if (data.getGame().equals("TIMING_PK")) {
                    mLianmaiType.setText("好友-PK");
                } else {
                    mLianmaiType.setText("好友-自由");
                }
            }
            String timeResult = TimeUtils.formatPeriodTime(data.getStart_timestamp());
            time.setText(timeResult);
            if (mLianmaiType.getText().equals("好友-自由")) {
                // This branch shows the duration in the 50% white colour instead of an outcome.
                pkResult.setText(data.getDuration() + "分钟");
                pkResult.setTextColor(pkResult.getContext().getResources()
                        .getColor(R.color.white_color_50));
            } else {
                // Clearing the text and restoring the saved colours undoes what the duration
                // branch did when this holder was last used.
                pkResult.setText("");
                pkResult.setTextColor(mDefaultResultColors);
                // The outcome compares the two coin counts. Fewer coins than the opponent selects
                // the loss label, more selects the win label, and an equal count keeps the default
                // label.
                String result = "平";
                if (data.getCoin_count() < data.getVs_coin_count()) {
                    result = "负";
                } else if (data.getCoin_count() > data.getVs_coin_count()) {
                    result = "胜利";
                }

                if (result.equals("胜利")) {
                    pkResult.setText(result);
                } else {
                    pkResult.setText(result);
                }
            }
        }
    }


}
