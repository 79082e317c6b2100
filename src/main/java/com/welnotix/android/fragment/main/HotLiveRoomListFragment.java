/*
 * Shows hot live rooms in a two-column staggered grid, fetched 30 per page, with pull-to-refresh
 * and load-more. Visibility drives fetching: setUserVisibleHint, onParentVisible and update
 * refresh when no result is held yet or the last request started more than ten minutes ago.
 * requestStarList merges each page into mResult, and updateItem passes the merged list to the
 * adapter. The adapter also plays video previews, which start while the page is visible and stop
 * on pause or refresh. A scroll listener tracks the last visible item and broadcasts a home-button
 * flag when that position crosses 30.
 */
package com.welnotix.android.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnotix.android.adapter.HotLiveRoomListAdapter;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.DataListResult;
import com.welnotix.android.cloudapi.result.RoomItemListResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.fragment.ParentVisibleCallback;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.helper.OnSlidingUpListener;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.helper.UpdateHomeIcon;
import com.welnotix.android.helper.UpdatePreView;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager;
import com.welnotix.android.widget.refresh.managers.SpacesItemDecoration;

public class HotLiveRoomListFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, Updatable, UltimateRecyclerView.OnLoadMoreListener,
        OnSlidingUpListener, UpdateHomeIcon, UpdatePreView, ParentVisibleCallback {
    private HotLiveRoomListAdapter mAdapter;
    private NoScrollStaggeredGridLayoutManager  mLayoutManager;
    private UltimateRecyclerView mUltimateRecyclerView;
    /**
     * Holds all pages loaded so far. It is null until the first request starts, and
     * requestStarList sets it to an empty result before the response arrives.
     */
    private RoomItemListResult mResult;
    /**
     * Taken from each successful page's isAllDataLoaded. While it is true, load-more is off in
     * both the adapter and the list view.
     */
    private boolean mIsAllDataLoaded;
    /**
     * Start time of the latest request. A failure resets it to 0 so that the next update()
     * refreshes again.
     */
    private long lastUpdateTime;
    private int columns = 2; //列数
    private View rootView;
    /**
     * Mirrors the last setUserVisibleHint value. Refresh, load-more, adapter notification and
     * previews are skipped while it is false.
     */
    private boolean isVisible = false;
    /**
     * True once the last visible position reaches 30; only changes of this flag are broadcast.
     */
    private boolean isRefreshState = false; //是否处于刷新的状态
    /**
     * Last visible adapter position, measured each time scrolling stops; -1 until the first
     * measurement.
     */
    int lastPosition = -1;
    /**
     * Set by the first updateItem that runs while the page is visible. Until then every request
     * shows a progress dialog and previews are not started.
     */
    private boolean mAdapaterIsLoaded = false;
    private long mId;
    private String mLableName;

    /**
     * Notifies only when the flag flips. Stopping at position 35 sets it to true and sends once;
     * stopping again at 40 sends nothing; stopping at 10 sets it to false and sends once more.
     */
    private void checkoutHomeButton() {
        if (lastPosition < 30) {
            if (isRefreshState) {
                isRefreshState = false;
                DataChangeNotification.getInstance().notifyDataChanged(
                        IssueKey.ISSUE_UPDATE_HOME_BUTTON, isRefreshState);
            }
        } else {
            if (!isRefreshState) {
                isRefreshState = true;
                DataChangeNotification.getInstance().notifyDataChanged(
                        IssueKey.ISSUE_UPDATE_HOME_BUTTON, isRefreshState);
            }
        }
    }

    /**
     * Runs only when rootView is first inflated; a reused view skips it.
     */
    private void initView(View view, LayoutInflater inflater) {
        mAdapter = new HotLiveRoomListAdapter(getContext());
        mUltimateRecyclerView = (UltimateRecyclerView) view
                .findViewById(com.zallevan.android.R.id.recycler_view);

        mUltimateRecyclerView.setHasFixedSize(false);
        // Gives the adapter the inner RecyclerView so it can drive previews of the visible items.
        mAdapter.bindPreViewVideo(mUltimateRecyclerView.mRecyclerView);
        mAdapter.setShowCorner(true);
        mUltimateRecyclerView.setEmptyView(com.zallevan.android.R.layout.empty_view,
                UltimateRecyclerView.EMPTY_VIEW_POLICY,
                UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY);
        mUltimateRecyclerView.setLoadMoreView(inflater.inflate(
                com.zallevan.android.R.layout.layout_refresh_footer, null));
        mUltimateRecyclerView.setDefaultOnRefreshListener(this);
        mUltimateRecyclerView.setOnLoadMoreListener(this);
        mUltimateRecyclerView.enableLoadMore();
        mLayoutManager = new NoScrollStaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
        // 防止瀑布流item跳动
        mLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        // Works with GAP_HANDLING_NONE: items are not shifted between columns automatically, so
        // span assignments are recomputed on each scroll state change. The listener reads the
        // mLayoutManager field, so it also acts on a manager that onCreateView swaps in later.
        mUltimateRecyclerView.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                mLayoutManager.invalidateSpanAssignments(); //解决item跳动
            }
        });
        mUltimateRecyclerView.setLayoutManager(mLayoutManager);
        SpacesItemDecoration decora = new SpacesItemDecoration(
                DisplayUtils.dpToPx(getResources().getInteger(
                        com.zallevan.android.R.integer.recycle_view_margin_space)),
                DisplayUtils.dpToPx(getResources().getInteger(
                        com.zallevan.android.R.integer.recycle_view_margin_interval)));
        mUltimateRecyclerView.addItemDecoration(decora);
        mUltimateRecyclerView
                .setRecylerViewBackgroundColor(getResources()
                        .getColor(
                                com.xiaoneng.xnchatui.R.color.white));
        mUltimateRecyclerView.setAdapter(mAdapter);
        mUltimateRecyclerView
                .enableRefresh();
        // When scrolling stops, finds the last visible position for whichever layout manager is
        // attached. For a staggered grid it takes the largest value across the columns, e.g. [28,
        // 31] gives 31, and then updates the home-button flag.
        mUltimateRecyclerView.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个可见的item position
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof GridLayoutManager) {
                        lastPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else if (layoutManager instanceof LinearLayoutManager) {
                        lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                        int[] lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                        staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                        lastPosition = findMax(lastPositions);
                    }
                    checkoutHomeButton();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Returns the largest element; an empty array yields Integer.MIN_VALUE.
     */
    private int findMax(int[] positions) {
        int max = Integer.MIN_VALUE;
        for (int value : positions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }


    public static HotLiveRoomListFragment newInstance() {
        return new HotLiveRoomListFragment();
    }

    /**
     * Fetches one page of 30 items. The page number comes from ResultUtils.getNextItemPage, which
     * is given null on refresh and the current result otherwise. The offset is (page - 1) * 30, so
     * page 3 requests items from offset 60.
     */
    private void requestStarList(final boolean isRefresh) {
        if (!mAdapaterIsLoaded) {
            PromptUtils.showProgressDialog(getActivity(), com.xiaoneng.xnchatui.R.string.doing_loading);
        }
        lastUpdateTime = System.currentTimeMillis();
        final int page = ResultUtils.getNextItemPage(isRefresh ? null : mResult, 30);
        if (mResult == null) {
            mResult = new RoomItemListResult();
        }
        PublicAPI.getHotRooms(0,0, (page - 1) * 30, 30)
                .execute(new RequestCallback<RoomItemListResult>() {
                    @Override
                    public void onRequestFailure(RoomItemListResult starDataListResult) {
                        mUltimateRecyclerView.stopRefresh();
                        // Zero makes the ten-minute check in update() pass, so the next visible
                        // update retries.
                        lastUpdateTime = 0;
                        PromptUtils.dismissProgressDialog();
                    }

                    @Override
                    public void onRequestSuccess(RoomItemListResult result) {
                        // Records the requested page and size on the response before it is merged.
                        result.setPage(page);
                        result.setSize(30);
                        mIsAllDataLoaded = result.isAllDataLoaded();
                        // On refresh the previous result is not passed to the merge.
                        mResult = ResultUtils.mergeItemResult(isRefresh ? null : mResult,
                                result);
                        updateItem(isRefresh);
                    }
                });
    }

    /**
     * When the merged list is non-empty, copies its list, page and size into a RoomListResult for
     * the adapter; otherwise the adapter keeps its old data. notifyDataSetChanged runs only when
     * the list is idle and not laying out, because RecyclerView rejects data-change notification
     * during layout. The progress dialog is dismissed on every path.
     */
    private void updateItem(boolean isRefresh) {
        if (mResult != null && !mResult.getDataList().isEmpty()) {
            DataListResult <RoomListResult.Data > dataRoomlistResult = new RoomListResult();
            dataRoomlistResult.setDataList(mResult.getDataList());
            dataRoomlistResult.setPage(mResult.getPage());
            dataRoomlistResult.setSize(mResult.getSize());
            mAdapter.setResult(dataRoomlistResult);
            mAdapter.enableLoadMore(!mIsAllDataLoaded);
        }
        if(mIsAllDataLoaded){
            mUltimateRecyclerView.disableLoadMore();
        }
        mUltimateRecyclerView.stopRefresh();
        if (isVisible) {
            if (mUltimateRecyclerView.mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !mUltimateRecyclerView.mRecyclerView.isComputingLayout()) {
                mAdapter.notifyDataSetChanged();
            }
            if(isRefresh){
                mAdapter.stopPreview();
            }
            mAdapaterIsLoaded = true;
        }
        PromptUtils.dismissProgressDialog();
    }

    /**
     * Ignored while hidden or while a refresh or load is in progress, so only one request runs at
     * a time; it always appends.
     */
    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        if (isVisible && !mUltimateRecyclerView.isRefreshing()
                && !mUltimateRecyclerView.isLoadingData()) {
            requestStarList(false);
        }
    }

    /**
     * Keeps rootView across view recreation. On reuse it attaches a fresh staggered layout manager
     * and relayouts instead of repeating initView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(com.zallevan.android.R.layout.hot_live_room_layout, null);
            initView(rootView, inflater);
        } else {
            mLayoutManager = new NoScrollStaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
            mLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            mUltimateRecyclerView.setLayoutManager(mLayoutManager);
            mUltimateRecyclerView.refreshLayout();
        }
        setAutoTrack();
        return rootView;
    }

    /**
     * Only a parent becoming visible is forwarded; the parent hiding does not clear isVisible
     * here.
     */
    @Override
    public void onParentVisible(boolean isVisible) {
        if (isVisible) {
            this.setUserVisibleHint(isVisible);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdapter != null) {
            mAdapter.stopPreview();
        }
    }

    /**
     * Does nothing while hidden, before the view exists, or while a request is running. It resets
     * the home flag locally without broadcasting, clears the all-loaded flag, scrolls to the top,
     * shows the spinner, re-enables load-more and requests the first page.
     */
    @Override
    public void onRefresh() {
        if (isVisible && mUltimateRecyclerView != null) {
            if (mUltimateRecyclerView.isRefreshing()
                    || mUltimateRecyclerView.isLoadingData())
                return;
            isRefreshState = false;
            mIsAllDataLoaded = false;
            mUltimateRecyclerView.scrollToPosition(0);
            mUltimateRecyclerView.setRefreshing(true);
            mUltimateRecyclerView.enableLoadMore();
            requestStarList(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores visibility before update(), because update() and the fetch paths read isVisible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        this.isVisible = isVisible;
        if (isVisible) {
            update();
            if (mResult != null && mResult.getSize() > 0 && mAdapaterIsLoaded) {
                mAdapter.startPreView();
            }
        }

    }


    /**
     * Sliding up triggers the same guarded refresh as pulling down.
     */
    @Override
    public void slidingUp() {
        onRefresh();
    }

    /**
     * Refreshes when the view exists and no result is held, or when more than 600000 ms (ten
     * minutes) have passed since the last request started. For example, a request at time t
     * followed by an update at t plus eleven minutes refreshes. Because lastUpdateTime starts at
     * 0, the first visible update always calls onRefresh.
     */
    @Override
    public void update() {
        if (isVisible) {
            if (mUltimateRecyclerView != null && mResult == null) {
                onRefresh();
            } else if (System.currentTimeMillis() - lastUpdateTime > 600000L) {
                onRefresh();
            }
        }
        if (isVisible){
            if (mResult != null && mResult.getSize() > 0 && mAdapaterIsLoaded) {
                mAdapter.startPreView();
            }
        }
    }

    /**
     * Re-broadcasts the current flag without recomputing it from the scroll position.
     */
    @Override
    public void updateHomeIcon() {
        DataChangeNotification.getInstance().notifyDataChanged(
                IssueKey.ISSUE_UPDATE_HOME_BUTTON, isRefreshState);
    }

    /**
     * Starts previews only while visible, once a result with a positive size exists and the
     * adapter has been loaded while visible.
     */
    @Override
    public void updatePreView() {
        if (isVisible) {
            if (mResult != null && mResult.getSize() > 0 && mAdapaterIsLoaded) {
                mAdapter.startPreView();
            }
        }
    }
}
