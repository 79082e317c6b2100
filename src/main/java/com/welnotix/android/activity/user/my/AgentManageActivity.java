/*
 * Lists star records page by page for a chosen date range, with a header that shows totals for
 * that range and filters for start date, end date and ID. onCreate builds the recycler and header,
 * then calls onRefresh. Refresh, load-more, date picks and keyword changes all lead into
 * requestBrokerStars, which reads the shared fields mStartTime, mEndTime, mSearchId, pageBean and
 * isAgentManage. A refresh resets paging and also fetches the totals, while load-more advances one
 * page and merges it into mListResult. Both entry points are skipped while a load or refresh is
 * running, and the request callbacks stop both indicators so the next call can pass.
 */
package com.welnotix.android.activity.user.my;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.adapter.AgentManageAdapter;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.BrokerStarsListResult;
import com.welnotix.android.cloudapi.result.BrokerStarsTotalResult;
import com.welnotix.android.framework.base.PageBean;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.DateUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.util.TimeUtils;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.widget.dialog.InputKeywordDialog;
import com.welnotix.android.widget.image_selector.DividerItemDecoration;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 经纪人管理
 */

@EnableDragToClose()
public class AgentManageActivity extends ActionBarActivity
        implements SwipeRefreshLayout.OnRefreshListener,
        UltimateRecyclerView.OnLoadMoreListener,
        View.OnClickListener {

    /**
     * Intent extra key for the screen title. A title other than the default agent-management
     * string switches isAgentManage to false, and that flag is sent with both the list request and
     * the totals request.
     */
    public static final String TILTLE = "title";

    private AgentManageAdapter mAdapter;
    private UltimateRecyclerView mUltimateRecyclerView;

    /**
     * Used both as pageBean's page size and as the size parameter of each list request.
     */
    private static final int SIZE = 50;
    /**
     * 12dp converted to pixels once. It is used for the divider inset and as the smaller text size
     * of the "万" suffix.
     */
    private static final int dp12 = DisplayUtils.dpToPx(12);

    private PageBean pageBean = new PageBean();

    //改标志为特殊处理经纪人管理和主播管理
    private boolean isAgentManage = true;

    /**
     * Whole numbers below 100000 are shown as plain digits. Larger ones go through the double
     * overload to get the 万 form, e.g. 99999 → "99999" and 150000 → 15 → "15万".
     */
    public static CharSequence formatNumber(long amount) {
        if (amount >= 100000) {
            return formatNumber((double) amount);
        } else {
            return "" + amount;
        }
    }

    /**
     * Values of at least 100000 are divided by 10000 and get a "万" suffix. Smaller values are
     * printed with at most two decimals, e.g. 1.456 → "1.46".
     */
    public static CharSequence formatNumber(double amount) {
        if (amount >= 100000) {
            amount = amount / 10000d;
            String str;
            // Below 1000 万, that is below 10,000,000, two decimals are kept: 123456 → 12.3456 →
            // "12.35万".
            if (amount < 1000) {
                str = new DecimalFormat("#.##").format(amount);
            } else {
                // From 1000 万 upward the value is rounded to a whole number and capped at 9999, so
                // 250,000,000 → 25000 → "9999万".
                if (amount > 9999) {
                    amount = 9999;
                }
                str = "" + Math.round(amount);
            }
            SpannableStringBuilder ssb = new SpannableStringBuilder(str + "万");
            // The size span starts at the end of the digits, so only the "万" suffix is drawn at
            // dp12.
            ssb.setSpan(new AbsoluteSizeSpan(dp12), str.length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return ssb;
        } else {
            return new DecimalFormat("#.##").format(amount);
        }
    }

    /**
     * Header total views, written only by requestStarTotalInfo.
     */
    private TextView mTotalLiveDays;
    private TextView mTotalLiveTime;
    private TextView mTotalLiveCoins;

    /**
     * ID filter sent with each list request. It is null until the first keyword confirmation, and
     * setKeyword treats null as empty.
     */
    private String mSearchId;
    /**
     * Query range. initTime sets it to the current month, and the pickers refuse a start later
     * than the end.
     */
    private Date mStartTime;
    private Date mEndTime;

    /**
     * Set from pageBean after each successful page and cleared on every refresh.
     */
    private boolean mIsAllDataLoaded;
    /**
     * List accumulated across pages. A refresh replaces it, load-more extends it, and a failure
     * shows it again unchanged.
     */
    private BrokerStarsListResult mListResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_manage);
        pageBean.setPageSize(SIZE);
        hideActionBar();

        String intentStr = getIntent().getStringExtra(TILTLE);
        findViewById(R.id.id_left_view).setOnClickListener(this);
        findViewById(R.id.id_action_view).setOnClickListener(this);
        TextView headTitleTV = findViewById(R.id.id_title_text);
        String defaultStr = getResources().getString(R.string.agent_manage);
        headTitleTV.setText(TextUtils.isEmpty(intentStr) ? defaultStr : intentStr);
        String currentHeadTitle= headTitleTV.getText().toString();
        // The check compares the displayed text, not the extra, so an extra equal to the default
        // string still counts as agent management.
        if(!currentHeadTitle.equals(defaultStr)){
            isAgentManage = false;
        }

        mUltimateRecyclerView = findViewById(R.id.recycler_view);
        mUltimateRecyclerView.setHasFixedSize(false);

        mAdapter = new AgentManageAdapter(this.getApplicationContext());

        BasicGridLayoutManager layoutManager = new BasicGridLayoutManager(this, 1, mAdapter);
        mUltimateRecyclerView.setLayoutManager(layoutManager);
        mUltimateRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1, 0, dp12, R.drawable.shape_divider));
        mUltimateRecyclerView.setRecylerViewBackgroundColor(getResources().getColor(com.xiaoneng.xnchatui.R.color.main_bg));
        mUltimateRecyclerView.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY);
        mUltimateRecyclerView.setLoadMoreView(LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer, null));
        View header = LayoutInflater.from(this).inflate(R.layout.layout_agent_manage_header, null);
        // initHeader must run before onRefresh, because it sets mStartTime and mEndTime, which the
        // first request formats; without it they would be null.
        initHeader(header);
        mUltimateRecyclerView.setNormalHeader(header);
        mUltimateRecyclerView.setAdapter(mAdapter);

        mUltimateRecyclerView.setDefaultOnRefreshListener(this);
        mUltimateRecyclerView.setOnLoadMoreListener(this);

        // The first load starts here instead of waiting for a pull gesture.
        onRefresh();
    }

    private void initHeader(View root) {
        initTime();

        TextView startTimeView = (TextView) root.findViewById(R.id.id_start_time);
        startTimeView.setText(formatTime(mStartTime));
        startTimeView.setOnClickListener(this);

        TextView endTimeView = (TextView) root.findViewById(R.id.id_end_time);
        endTimeView.setText(formatTime(mEndTime));
        endTimeView.setOnClickListener(this);

        // A tap opens InputKeywordDialog through onClick, and setKeyword restyles this label.
        TextView searchIdView = (TextView) root.findViewById(R.id.id_search_id);
        searchIdView.setOnClickListener(this);

        mTotalLiveDays = (TextView) root.findViewById(R.id.total_live_days);
        mTotalLiveTime = (TextView) root.findViewById(R.id.total_live_time);
        mTotalLiveCoins = (TextView) root.findViewById(R.id.total_live_coins);
    }

    /**
     * Keeps the current time of day. Setting day 1, then adding one month and subtracting one day,
     * lands on the month's last day, e.g. in a 30-day month: day 1 → day 1 of the next month → day
     * 30.
     */
    private void initTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        mStartTime = calendar.getTime();

        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        mEndTime = calendar.getTime();
    }


    @Override
    public void onRefresh() {
        if (mUltimateRecyclerView.isLoadingMore() || mUltimateRecyclerView.isRefreshing()) {
            //正在加载更多或者正在刷新的时候就跳过
            return;
        }

        // Reset here so that the next successful response recomputes it.
        mIsAllDataLoaded = false;
        // Jumps to the top so the new first page is shown from its start.
        mUltimateRecyclerView.scrollToPosition(0);
        mUltimateRecyclerView.setRefreshing(true);
        requestBrokerStars(true);
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        if (mUltimateRecyclerView.isLoadingMore() || mUltimateRecyclerView.isRefreshing()) {
            //正在加载更多或者正在刷新的时候就跳过
            return;
        }
        // requestBrokerStars advances the page. When the last page was reached, disableLoadMore
        // has already stopped further calls.
        requestBrokerStars(false);
    }

    private void requestBrokerStars(final boolean isRefresh) {
        // Without a token no request is sent. The adapter gets a null result and the refresh
        // spinner is stopped.
        final String token = UserUtils.getTokenKey();
        if (StringUtils.isEmpty(token)) {
            setListResult(null);
            return;
        }
        // Request dates use "-" as separator, while the header labels use "." through formatTime.
        String stime = DateUtils.formatTimeWithSeparator(mStartTime.getTime(), 0, "-");
        String etime = DateUtils.formatTimeWithSeparator(mEndTime.getTime(), 0, "-");

        // Totals are fetched only on refresh, because they depend on the date range and not on the
        // page. They are not filtered by mSearchId.
        if (isRefresh) {
            pageBean.resetPage();
            requestStarTotalInfo(token, stime, etime);
        } else {
            pageBean.nextPage();
        }
        UserSystemAPI.getStarList(token, pageBean.getPage(), SIZE, stime, etime, mSearchId,isAgentManage).execute(UserUtils.getTokenKey(), new RequestCallback<BrokerStarsListResult>() {

            @Override
            public void onRequestFailure(BrokerStarsListResult result) {
                // On failure the previously merged list is shown again and both spinners stop, so
                // the guard in onRefresh and loadMore lets the next attempt through.
                setListResult(mListResult);
                AppUtils.showErrorByCode(result.getCode());
                mUltimateRecyclerView.stopRefresh();
                mUltimateRecyclerView.finishLoading();
            }

            @Override
            public void onRequestSuccess(BrokerStarsListResult result) {
                // Spinners stop before the null check, so even a null result releases the loading
                // guard.
                mUltimateRecyclerView.stopRefresh();
                mUltimateRecyclerView.finishLoading();

                if (result == null) {
                    return;
                }
                // pageBean uses the size of this page's data list to decide whether it was the
                // last page.
                pageBean.onPageLoaded();
                pageBean.setLoadedCount(result.getDataList().size());
                mIsAllDataLoaded = pageBean.isLastPage();
                mAdapter.enableLoadMore(!mIsAllDataLoaded);
                if (mIsAllDataLoaded) {
                    mUltimateRecyclerView.disableLoadMore();
                }

                // A refresh merges into null, so the first page replaces the old list. Load-more
                // appends to the existing one.
                mListResult = ResultUtils.merge(isRefresh ? null : mListResult, result);

                // The empty toast appears only when no more pages remain and the merged list is
                // still empty.
                if (mIsAllDataLoaded && mListResult.getDataList().isEmpty()) {
                    PromptUtils.showToast("暂无数据");
                }
                setListResult(mListResult);
            }
        });
    }

    /**
     * Fills the three header totals. On failure, or when data is missing, the previous totals
     * stay.
     */
    private void requestStarTotalInfo(String token, String stime, String etime) {
        UserSystemAPI.getStarTotal(token, stime, etime,isAgentManage).execute(new RequestCallback<BrokerStarsTotalResult>() {
            @Override
            public void onRequestSuccess(BrokerStarsTotalResult result) {
                if (result == null) {
                    return;
                }
                BrokerStarsTotalResult.Data data = result.getData();
                if (data == null) {
                    return;
                }
                mTotalLiveDays.setText(formatNumber(data.getDayTotal()));
                // Seconds are converted to hours, e.g. 5400 → 1.5 → "1.5". A value of 720000
                // seconds gives 200 hours, which stays plain because it is below 100000.
                mTotalLiveTime.setText(formatNumber(data.getSecondTotal() / 3600.d));
                mTotalLiveCoins.setText(formatNumber(data.getBeanTotal()));
            }

            @Override
            public void onRequestFailure(BrokerStarsTotalResult result) {

            }
        });
    }

    @Override
    public void onClick(final View clickedView) {
        switch (clickedView.getId()) {
            case R.id.id_left_view:
                finish();
                break;
            case R.id.id_action_view:
                // Shows the help dialog defined below.
                new ShowTipDialog(this).show();
                break;
            // The picker opens on the current start date.
            case R.id.id_start_time: {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(mStartTime);
                final int currentYear = calendar.get(Calendar.YEAR);
                final int currentMonth = calendar.get(Calendar.MONTH);
                final int currentDay = calendar.get(Calendar.DATE);
                new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Confirming the unchanged date returns early, so no reload is triggered.
                        if (year == currentYear && monthOfYear == currentMonth && dayOfMonth == currentDay) {
                            return;
                        }
                        // getTime keeps the current time of day, so the picker supplies only the
                        // date part.
                        Date startTime = getTime(year, monthOfYear, dayOfMonth);
                        // A start on a later day than the end is rejected with a toast, and the
                        // old range is kept.
                        if (startTime.after(mEndTime) && !TimeUtils.isSameDay(startTime.getTime(), mEndTime.getTime())) {
                            PromptUtils.showToast("开始时间不能大于结束时间");
                            return;
                        }
                        mStartTime = startTime;
                        ((TextView) clickedView).setText(formatTime(mStartTime));
                        // A new start date reloads the list and the totals from page one.
                        onRefresh();
                    }
                }, currentYear, currentMonth, currentDay).show();
                break;
            }
            case R.id.id_end_time: {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(mEndTime);
                final int currentYear = calendar.get(Calendar.YEAR);
                final int currentMonth = calendar.get(Calendar.MONTH);
                final int currentDay = calendar.get(Calendar.DATE);
                new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        if (year == currentYear && monthOfYear == currentMonth && dayOfMonth == currentDay) {
                            return;
                        }
                        Date endTime = getTime(year, monthOfYear, dayOfMonth);
                        // The dates are compared as instants, not as days. The picked end date
                        // carries the current time of day.
                        if (endTime.before(mStartTime)) {
                            PromptUtils.showToast("结束时间不能小于开始时间");
                            return;
                        }
                        mEndTime = endTime;
                        ((TextView) clickedView).setText(formatTime(mEndTime));
                        onRefresh();
                    }
                }, currentYear, currentMonth, currentDay).show();
                break;
            }
            case R.id.id_search_id:
                // The confirmed text goes to setKeyword, which reloads only when the text differs
                // from the current filter.
                new InputKeywordDialog(AgentManageActivity.this, new InputKeywordDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        setKeyword((TextView) clickedView, value);
                    }
                }, null).show();
                break;
        }
    }

    /**
     * Help dialog opened from the action view. It closes on its confirm button or on a tap
     * outside.
     */
    class ShowTipDialog extends BaseDialog {
        ShowTipDialog(Context currentActivity) {
            super(currentActivity, R.layout.layout_show_tip_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            setCanceledOnTouchOutside(true);
            findViewById(R.id.id_confirm_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }

    /**
     * A null keyword and a null mSearchId both count as empty, so clearing an unset filter does
     * nothing. A change restyles the label (grey 12sp placeholder when empty, "ID:" prefix at 14sp
     * otherwise) and reloads.
     */
    private void setKeyword(TextView idSearchIdTv, String keyword) {
        if (keyword == null) {
            keyword = "";
        }
        if (mSearchId == null) {
            mSearchId = "";
        }
        if (!mSearchId.equals(keyword)) {
            mSearchId = keyword;
            if (mSearchId.equals("")) {
                idSearchIdTv.setText("ID筛选");
                idSearchIdTv.setTextColor(Color.parseColor("#767b89"));
                idSearchIdTv.setTextSize(12);
            } else {
                idSearchIdTv.setText("ID:" + mSearchId);
                idSearchIdTv.setTextColor(getResources().getColor(com.xiaoneng.xnchatui.R.color.color_txt_dark_gray));
                idSearchIdTv.setTextSize(14);
            }
            onRefresh();
        }
    }

    /**
     * Display form of a date with "." separators, unlike the "-" form used in requests.
     */
    private String formatTime(Date date) {
        return DateUtils.formatTimeWithSeparator(date.getTime(), 0, ".");
    }

    /**
     * The month is 0-based, as DatePicker supplies it. Hour, minute and second stay at the current
     * time.
     */
    private Date getTime(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, day);
        return calendar.getTime();
    }

    /**
     * Also stops the refresh spinner, which covers the no-token path where no callback runs.
     */
    private void setListResult(BrokerStarsListResult listResult) {
        mUltimateRecyclerView.stopRefresh();
        mAdapter.setResult(listResult);
        mAdapter.notifyDataSetChanged();
    }
}
