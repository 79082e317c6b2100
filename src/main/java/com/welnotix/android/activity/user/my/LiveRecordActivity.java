/*
 * Shows the signed-in user's live totals for the current month: earned amount, valid days and
 * valid hours. The activity is its own RequestCallback. Each onResume sends a GET to
 * /user/live_total with the month's start and end, and the callbacks write into the pager page and
 * the activity's views. The pager holds one page built in onCreate, with a matching dot indicator
 * that is kept hidden. onPageSelected highlights the dot for the page shown.
 */
package com.welnotix.android.activity.user.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.activity.ChooseBankCardActivity;
import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.adapter.ViewPagerAdapter;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.util.TimeUtils;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

@EnableDragToClose()
public class LiveRecordActivity extends ActionBarActivity implements ViewPager.OnPageChangeListener, RequestCallback<LiveRecordActivity.VcResult> {

    private ViewPager viewPager;
    private ArrayList<View> pageViews;
    private View mItemView1;
    private View mItemView2;
    private ImageView imageView;
    private LinearLayout mIndicatorView;
    private ImageView[] imageViews;
    private TextView tvCashOut;

    /**
     * Runs only when the user is logged in; otherwise the views keep what they last showed. The
     * two month-boundary strings are sent as stime and etime.
     */
    private void initViews() {
        if (UserUtils.isLoggedIn()) {
            new GetMethodRequest<VcResult>(VcResult.class, APIConfig.getApiUrl(), "/user/live_total").appendToken(UserUtils.getTokenKey())
                    .addParam("stime", TimeUtils.formatMonthBoundary(true))
                    .addParam("etime", TimeUtils.formatMonthBoundary(false))
                    .execute(UserUtils.getTokenKey(), this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_record_layout);
        LayoutInflater mLi = this.getLayoutInflater();
        pageViews = new ArrayList<View>();
        mItemView1 = mLi.inflate(R.layout.live_record_item, null);
        ((TextView) mItemView1.findViewById(R.id.hint_layer)).setText("当月累计（维C）");
        // The cash-out button opens the bank card chooser.
        tvCashOut = (TextView) mItemView1.findViewById(R.id.tvCashOut);
        tvCashOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LiveRecordActivity.this, ChooseBankCardActivity.class));
            }
        });
        pageViews.add(mItemView1);
        // One indicator dot per page, so the array is sized from pageViews.
        imageViews = new ImageView[pageViews.size()];
        viewPager = (ViewPager) findViewById(R.id.live_record_pages);
        mIndicatorView = (LinearLayout) findViewById(R.id.id_indicator_view);
        for (int i = 0; i < pageViews.size(); i++) {
            imageView = new ImageView(LiveRecordActivity.this);
            // Each dot is 6dp square with a 3dp margin on each side. Only the first dot starts
            // white.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(6), DisplayUtils.dpToPx(6));
            layoutParams.leftMargin = DisplayUtils.dpToPx(3);
            layoutParams.rightMargin = DisplayUtils.dpToPx(3);
            imageView.setLayoutParams(layoutParams);
            imageViews[i] = imageView;
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.shape_round_live_record_dot_white);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.shape_round_live_record_dot_grey);
            }
            mIndicatorView.addView(imageViews[i]);
        }
        mIndicatorView.setVisibility(View.GONE);

        viewPager.setAdapter(new ViewPagerAdapter<View>(pageViews));
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Every dot is first set grey and then the selected one white, so exactly one dot stays
        // highlighted.
        for (int i = 0; i < pageViews.size(); i++) {
            mIndicatorView.getChildAt(i).setBackgroundResource(R.drawable.shape_round_live_record_dot_grey);
            if (position == i) {
                mIndicatorView.getChildAt(i).setBackgroundResource(R.drawable.shape_round_live_record_dot_white);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume updates the totals after the user returns, for example from the
        // cash-out screen.
        initViews();
    }

    @Override
    public void onRequestFailure(VcResult result) {
        ((TextView) (mItemView1.findViewById(R.id.total_vc)))
                .setText("0");
        ((TextView) findViewById(R.id.valid_days)).setText("0");
        ((TextView) findViewById(R.id.valid_hours)).setText("0");
    }

    @Override
    public void onRequestSuccess(VcResult result) {
        // Missing data leaves the current figures unchanged. Hours use two decimals, e.g. second
        // 5400 → 1.5 → "1.50".
        if (result.getData() != null) {
            ((TextView) (mItemView1.findViewById(R.id.total_vc)))
                    .setText(StringUtils.formatCount(result.getData().getVcNum()));
            ((TextView) findViewById(R.id.valid_days)).setText(StringUtils.formatCount(result.getData().getDays()));
            ((TextView) findViewById(R.id.valid_hours)).setText(new DecimalFormat("##0.00").format(result.getData().getSecond() / 3600.d));
        }
    }

    /**
     * Gson maps the response's data object. Its fields earned, day and second map to vcNum, days
     * and second.
     */
    public class VcResult extends BaseResult {
        public Data getData() {
            return mData;
        }

        @SerializedName("data")
        private Data mData;

        public class Data implements Serializable {
            public int getVcNum() {
                return vcNum;
            }

            public int getDays() {
                return days;
            }

            public int getSecond() {
                return second;
            }

            @SerializedName("earned")
            private int vcNum;
            @SerializedName("day")
            private int days;
            @SerializedName("second")
            private int second;
        }
    }
}
