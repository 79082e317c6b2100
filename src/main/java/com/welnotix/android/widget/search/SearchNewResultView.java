/*
 * A pull-to-refresh, two-column staggered list of rooms that shows search results. search
 * classifies the key, doSearch stores the type and the value, and onRefresh, which is also the
 * swipe callback, requests PublicAPI.searchRoomList with the current value. Responses go through
 * requestCallback into setListResult, which updates the adapter and stops the refresh indicator. A
 * response is dropped if searchValue has been replaced since its request was sent. The empty view
 * has a button that fetches a room list and enters the first room.
 */
package com.welnotix.android.widget.search;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnotix.android.adapter.RoomListNewAdapter;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.config.Enums;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager;
import com.welnotix.android.widget.refresh.managers.SpacesItemDecoration;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

/**
 * 搜索结果
 */
public class SearchNewResultView extends UltimateRecyclerView implements SwipeRefreshLayout.OnRefreshListener {

    private int currentPage = 0;

    /**
     * Compared by reference in onRefresh's callbacks to tell current responses from stale ones.
     */
    private Object searchValue;

    /**
     * Null until the first doSearch; while it is null, a refresh sends no request and only stops
     * the indicator after one second. Both non-null types send the same request, so the type only
     * decides whether a request is made.
     */
    private Enums.SearchType searchType;

    private RoomListNewAdapter resultAdapter;

    public SearchNewResultView(Context context) {
        super(context);
        initViews();
    }

    public SearchNewResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SearchNewResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {

        setBackgroundColor(getResources().getColor(com.xiaoneng.xnchatui.R.color.white));
        setHasFixedSize(false);
        this.resultAdapter = new RoomListNewAdapter(getContext());
        this.resultAdapter.setListType(6);
        this.resultAdapter.setNeedShowLocation(true);
        // Two vertical columns; GAP_HANDLING_NONE stops the layout manager from moving items to
        // fill gaps between the columns.
        StaggeredGridLayoutManager layoutManager = new NoScrollStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        setLayoutManager(layoutManager);
        // The spacing values are integer resources in dp, converted to pixels for the item
        // decoration.
        int dividerWidth = DisplayUtils
                .dpToPx(getResources().getInteger(R.integer.recycle_view_margin_space));
        int dividerHeight = DisplayUtils
                .dpToPx(getResources().getInteger(R.integer.recycle_view_margin_interval));
        SpacesItemDecoration decoration = new SpacesItemDecoration(dividerWidth, dividerHeight);
        addItemDecoration(decoration);
        setEmptyView(R.layout.empty_view_met
                , UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY);

        // getEmptyView returns the view that setEmptyView inflated just above, so this lookup must
        // come after it.
        final View emptyViewMet = this.getEmptyView();
        final TextView noDataText = (TextView) emptyViewMet.findViewById(R.id.nodata_text);
        noDataText.setText("暂无数据");
        emptyViewMet.findViewById(R.id.nodata_click_tv).setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // The channel type goes into a static field shared across the app before the
                // request starts.
                SensorsConfig.LATEST_CHANNEL_TYPE = SensorsConfig.VideoChannelType.EMPTY_MEET.getValue();
                PublicAPI.getDatagrandRooms(UserUtils.getUserId(), 0L, 0, 1, 0)
                        .execute(new RequestCallback<RoomListResult>() {

                            @Override
                            public void onRequestSuccess(RoomListResult result) {
                                // Only the first room of a non-empty response is entered; an empty
                                // list or a null result does nothing.
                                if (result != null && result.getDataList().size() > 0) {
                                    RoomListResult.Data data = result.getDataList().get(0);
                                    ShowUtils.enterRoomFromList(getContext(), data, "搜索邂逅");
                                }
                            }

                            @Override
                            public void onRequestFailure(RoomListResult nullResult) {
                                PromptUtils.showToast("获取数据失败");
                            }
                        });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        setAdapter(this.resultAdapter);

        setDefaultOnRefreshListener(this);

        disableLoadMore();
    }

    /**
     * Shared handler for search responses: a success hands the result to the adapter, a failure
     * clears it, and both stop the refresh indicator.
     */
    private RequestCallback<RoomListResult> requestCallback = new RequestCallback<RoomListResult>() {
        @Override
        public void onRequestSuccess(RoomListResult result) {
            setListResult(result);
        }

        @Override
        public void onRequestFailure(RoomListResult result) {
            setListResult(null);
        }
    };

    /**
     * Notifies the adapter after setting the result so the rows redraw, and stops the indicator
     * whether or not data arrived; null clears the list.
     */
    private void setListResult(RoomListResult result) {
        this.resultAdapter.setResult(result);
        this.resultAdapter.notifyDataSetChanged();
        stopRefresh();
    }

    /**
     * Accepts what Long.parseLong accepts: "1024" and "-5" give true, while "12a" and
     * "99999999999999999999" (too large for a long) give false. A stack trace is printed for every
     * non-numeric key.
     */
    private boolean isNumeric(String key) {
        boolean isNumeric = true;
        try {
            Long.parseLong(key);
        } catch (Exception e) {
            isNumeric = false;
            e.printStackTrace();
        }
        return isNumeric;
    }


    @Override
    public void onRefresh() {
        // Guards against re-entry: while a refresh or a load-more is running, further refresh
        // requests are ignored.
        if (isLoadingMore() || isRefreshing()) {
            return;
        }
        setRefreshing(true);
        if (searchType == null) {
            // The Handler posts to the looper of the thread that runs onRefresh, and the indicator
            // stops after 1000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopRefresh();
                }
            }, 1000);
        } else {
            // The value is captured when the request is sent. If search("abc") is followed by
            // search("123") before the first reply, "abc" is not "123" by reference, so the older
            // response is ignored. Distinct String objects with equal text also count as
            // different.
            final Object requestValue = searchValue;
            PublicAPI.searchRoomList(String.valueOf(searchValue)).execute(new RequestCallback<RoomListResult>() {
                @Override
                public void onRequestSuccess(RoomListResult result) {
                    if (requestValue == searchValue) {
                        requestCallback.onRequestSuccess(result);
                    }
                }

                @Override
                public void onRequestFailure(RoomListResult result) {
                    if (requestValue == searchValue) {
                        requestCallback.onRequestFailure(result);
                    }
                }
            });
        }
    }

    /**
     * 隐藏搜索结果
     */
    public void hideResult() {
        // Clears and notifies only when a result is shown; setListResult also stops the refresh
        // indicator. INVISIBLE keeps the view's layout space.
        if (this.resultAdapter.getResult() != null) {
            setListResult(null);
        }
        setVisibility(INVISIBLE);
    }

    /**
     * 搜索
     */
    public void search(String key) {
        // Old results are hidden first, so an empty key leaves the view hidden with no request
        // sent. For example, "1024" becomes ROOM_TYPE and "cake" becomes KEY_TYPE; both reach
        // onRefresh through doSearch.
        hideResult();
        if (StringUtils.isEmpty(key)) {
            return;
        } else if (isNumeric(key)) {
            doSearch(key, Enums.SearchType.ROOM_TYPE);
        } else {
            doSearch(key, Enums.SearchType.KEY_TYPE);
        }
    }

    /**
     * 执行搜索
     */
    public void doSearch(Object key, Enums.SearchType searchType) {
        // The type and value must be set before onRefresh reads them. Clearing the refreshing flag
        // keeps the guard in onRefresh from rejecting this search while an earlier request is
        // still pending.
        this.searchType = searchType;
        this.searchValue = key;
        setRefreshing(false);
        onRefresh();
    }

    /**
     * Redraws the rows from the adapter's current result without fetching anything.
     */
    public void notifyDataChanged() {
        this.resultAdapter.notifyDataSetChanged();
    }
}
