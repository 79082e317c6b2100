/*
 * Shows the user's coupons in a paged, pull-to-refresh list and, when opened from a payment
 * screen, lets the user return a chosen coupon or none. Intent extras turn on pay mode, give the
 * pay amount used to flag which coupons apply, and give the currently chosen coupon id, which is
 * passed to the adapter. initRecycleView wires refresh and load-more to requestCouponList, which
 * tracks the page number, merges pages into mResult and hands them to the adapter through
 * updateItem. setCouponToPay ends the screen with RESULT_OK and the coupon's value and id.
 */
package com.welnotix.android.pay_platform;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.adapter.CouponListAdapter;
import com.welnotix.android.cloudapi.PayAPI;
import com.welnotix.android.cloudapi.result.CouponListResult;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class CouponManageActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, UltimateRecyclerView.OnLoadMoreListener {
    /**
     * The pay-mode, amount and coupon-id keys are read from the starting intent; the coupon-id and
     * coupon-value keys also label the returned result.
     */
    public static final String INTENT_IS_FROM_PAY = "INTENT_IS_FROM_PAY";
    public static final String INTENT_PAY_MONNEY = "INTENT_PAY_MONNEY";
    public static final String INTENT_PAY_COUPON_ID = "INTENT_PAY_COUPON_ID";
    public static final String INTENT_PAY_COUPON_NUM = "INTENT_PAY_COUPON_NUM";
    private UltimateRecyclerView mUltimateRecyclerView;
    /**
     * Pages merged so far; a refresh restarts it from the first page alone.
     */
    private CouponListResult mResult;
    private boolean mIsFromPay = false;
    private String mPayMoney;
    private CouponListAdapter mAdapter;

    private int columns = 1;
    private NoScrollStaggeredGridLayoutManager mLayoutManager;
    /**
     * 0 until the first request, 1 after a refresh, and one higher for each successful load-more.
     */
    private int mCurPageNo = 0;
    private boolean mIsAllDataLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_manager);

        this.mUltimateRecyclerView = (UltimateRecyclerView) findViewById(R.id.recycler_view);

        this.findViewById(R.id.back).setOnClickListener(this);
        this.findViewById(R.id.A100b002).setOnClickListener(this);
        this.findViewById(R.id.A100b003).setOnClickListener(this);

        mIsFromPay = getIntent().getBooleanExtra(INTENT_IS_FROM_PAY, false);
        mPayMoney = getIntent().getStringExtra(INTENT_PAY_MONNEY);

        // The button that returns without a coupon only appears in pay mode.
        this.findViewById(R.id.A100b003).setVisibility(mIsFromPay ? View.VISIBLE : View.GONE);

        this.initRecycleView();
    }

    private void initRecycleView() {
        this.mUltimateRecyclerView.setHasFixedSize(false);
        this.mUltimateRecyclerView.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY);
        this.mUltimateRecyclerView.setLoadMoreView(LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer, null));
        this.mUltimateRecyclerView.setDefaultOnRefreshListener(this);
        this.mUltimateRecyclerView.setOnLoadMoreListener(this);
        this.mUltimateRecyclerView.enableLoadMore();

        // A single-column staggered grid that does not fill gaps, so spans are reassigned whenever
        // the scroll state changes.
        this.mLayoutManager = new NoScrollStaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
        this.mLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

        this.mUltimateRecyclerView.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                CouponManageActivity.this.mLayoutManager.invalidateSpanAssignments();
            }
        });

        this.mUltimateRecyclerView.setLayoutManager(mLayoutManager);
        this.mUltimateRecyclerView.setRecylerViewBackgroundColor(getResources().getColor(com.xiaoneng.xnchatui.R.color.white));

        mAdapter = new CouponListAdapter(this);
        // Pay mode and the preselected coupon id let the adapter mark the current choice.
        mAdapter.setFromPay(mIsFromPay);
        mAdapter.setSelectedCouponId(getIntent().getStringExtra(INTENT_PAY_COUPON_ID));
        this.mUltimateRecyclerView.setAdapter(mAdapter);
        this.mUltimateRecyclerView.startRefreshing();
    }

    private void requestCouponList(final boolean refresh) {
        if (refresh) {
            // A refresh always restarts at page 1, while load-more asks for the next page.
            mCurPageNo = 1;
        } else {
            mCurPageNo += 1;
        }
        PayAPI.getUserCoupons(mCurPageNo, UserUtils.getTokenKey()).execute(new RequestCallback<CouponListResult>() {
            @Override
            public void onRequestFailure(CouponListResult result) {
                if (!refresh) {
                    // Rolls back a failed load-more, so the next attempt asks for the same page.
                    mCurPageNo -= 1;
                }
                CouponManageActivity.this.mUltimateRecyclerView.stopRefresh();
            }

            @Override
            public void onRequestSuccess(CouponListResult result) {
                if (result != null) {
                    // The last page is reached when the current page equals the total; page 3 of 3
                    // stops further loading.
                    mIsAllDataLoaded = result.getCurr_page_no() == result
                            .getTotal_page_num();
                    mAdapter.setAllDataLoaded(mIsAllDataLoaded);
                    mResult = ResultUtils.merge(refresh ? null : mResult, result);
                    if (mIsFromPay) {
                        for (CouponListResult.Data data : result.getDataList()) {
                            // In pay mode, a coupon whose minimum spend exceeds the pay amount is
                            // flagged as not reachable. With an amount of "100", a coupon needing
                            // 150 is flagged false and one needing 100 is flagged true; only the
                            // newly fetched page is flagged.
                            if (!TextUtils.isEmpty(mPayMoney) && data.getPay_cny() > Float.valueOf(mPayMoney)) {
                                data.setReachPayCn(false);
                            } else {
                                data.setReachPayCn(true);
                            }
                        }
                    }
                    updateItem();
                }
            }
        });
    }

    private void updateItem() {
        // An empty merged list also replaces the adapter's data, so the empty view can show.
        if (mResult != null) {
            this.mAdapter.setResult(mResult);
            this.mAdapter.enableLoadMore(!mIsAllDataLoaded);
        }
        if (mIsAllDataLoaded) {
            mUltimateRecyclerView.disableLoadMore();
        }
        mUltimateRecyclerView.stopRefresh();
        // A full rebind happens only while the list is idle (scroll state 0) and not in a layout
        // pass.
        if (mUltimateRecyclerView.mRecyclerView.getScrollState() == 0
                && !this.mUltimateRecyclerView.mRecyclerView.isComputingLayout()) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.A100b002) {
            Intent coupon_rule = new Intent(this, BannerActivity.class);
            coupon_rule.putExtra("click_url", "https://www.live-site.example/mobile/notice/10064");
            startActivity(coupon_rule);
        } else if (v.getId() == R.id.A100b003) {
            // Returns a coupon value of 0 and no id, meaning no coupon is used.
            setCouponToPay(null);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onRefresh() {
        // Ignores the refresh while finishing or while a refresh or load-more is already running,
        // then resets the all-loaded flag and re-enables paging.
        if (!this.isFinishing() && this.mUltimateRecyclerView != null && !this
                .mUltimateRecyclerView.isRefreshing() && !this.mUltimateRecyclerView.isLoadingMore()) {
            mIsAllDataLoaded = false;
            this.mUltimateRecyclerView.scrollToPosition(0);
            this.mUltimateRecyclerView.setRefreshing(true);
            this.mUltimateRecyclerView.enableLoadMore();
            this.requestCouponList(true);
        }

    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // Skips the request while a refresh or another load-more is in progress, so page numbers
        // cannot advance twice.
        if (!this.isFinishing() && !this.mUltimateRecyclerView.isRefreshing() && !this.mUltimateRecyclerView
                .isLoadingMore()) {
            this.requestCouponList(false);
        }
    }

    /**
     * Sends the coupon value and id back to the caller, or only a value of 0 when data is null,
     * then closes the screen.
     */
    public void setCouponToPay(CouponListResult.Data data) {
        Intent res = new Intent();
        if (data != null) {
            res.putExtra(INTENT_PAY_COUPON_NUM, data.getCoupon_cny());
            res.putExtra(INTENT_PAY_COUPON_ID, data.getId());
        } else {
            res.putExtra(INTENT_PAY_COUPON_NUM, 0);
        }
        setResult(RESULT_OK, res);
        finish();
    }
}
