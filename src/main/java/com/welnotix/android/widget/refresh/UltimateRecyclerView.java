package com.welnotix.android.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnotix.android.adapter.BaseRecyclerViewAdapter;

/**
 * Pull-to-refresh list with load-more: a {@link SwipeRefreshLayout} around a {@link RecyclerView},
 * an empty view (or error view) shown in place of the list when the adapter has no rows, an
 * optional header row and a load-more footer shown below the list while the next page loads.
 * <p>
 * Refresh: {@link #setDefaultOnRefreshListener} gets the pull, and the code calls
 * {@link #setRefreshing(boolean)} / {@link #stopRefresh()} around its request. Load more: when
 * enabled, scrolling within the last rows calls {@link OnLoadMoreListener#loadMore(int, int)} once
 * until {@link #finishLoading()}.
 */
public class UltimateRecyclerView extends FrameLayout {

    /**
     * Empty view policies: the first argument of {@link #setEmptyView(int, int, int)} says when
     * the empty view shows, the second what happens before the first data arrives. Every list of
     * the app shows its empty view once a load finished with no rows, so all names share that
     * meaning.
     */
    public static final int EMPTY_VIEW_POLICY = 0;

    /** Start policies: the empty view stays hidden until the first load finished. */
    public static final int EMPTY_VIEW_INIT_POLICY = 1;

    /** Rows from the end at which the next page is asked for. */
    private static final int LOAD_MORE_THRESHOLD = 2;

    /** Callback of load-more: the list reached its last rows. */
    public interface OnLoadMoreListener {
        void loadMore(int itemsCount, int maxLastVisiblePosition);
    }

    public RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    private final FrameLayout mEmptyContainer;
    private final FrameLayout mLoadMoreContainer;

    private View mEmptyView;
    private View mErrorView;
    private View mLoadMoreView;
    private View mHeaderView;

    private OnLoadMoreListener mOnLoadMoreListener;
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener;
    private RecyclerView.Adapter<?> mAdapter;

    private boolean mLoadMoreEnabled = false;
    private boolean mIsLoadingMore = false;
    private boolean mIsLoadingData = false;
    private boolean mAllDataLoaded = false;
    private boolean mNeedShowEmpty = true;
    private boolean mDataLoadedOnce = false;
    private boolean mShowErrorView = false;
    private long mRefreshDelay = 0L;

    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            onDataArrived();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onDataArrived();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onDataArrived();
        }
    };

    public UltimateRecyclerView(Context context) {
        this(context, null);
    }

    public UltimateRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UltimateRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);

        mSwipeRefreshLayout = new SwipeRefreshLayout(context);
        mSwipeRefreshLayout.setEnabled(false);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mSwipeRefreshLayout.addView(mRecyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        column.addView(mSwipeRefreshLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        mLoadMoreContainer = new FrameLayout(context);
        mLoadMoreContainer.setVisibility(View.GONE);
        column.addView(mLoadMoreContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mEmptyContainer = new FrameLayout(context);
        mEmptyContainer.setVisibility(View.GONE);
        addView(mEmptyContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    // ---------------------------------------------------------------- recycler view

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /** Readies the inner list once its layout manager is set: a vertical list when none was set, no over-scroll glow. */
    public void setupRecyclerView() {
        if (mRecyclerView.getLayoutManager() == null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mDataObserver);
            if (mHeaderView != null && adapter instanceof BaseRecyclerViewAdapter) {
                ((BaseRecyclerViewAdapter) adapter).setCustomHeaderView(mHeaderView);
            }
        }
        mRecyclerView.setAdapter(adapter);
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return mAdapter;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return mRecyclerView.getLayoutManager();
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        mRecyclerView.setHasFixedSize(hasFixedSize);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        mRecyclerView.addItemDecoration(decoration);
    }

    /** Removes a decoration added before (nothing happens for one the list does not have). */
    public void removeItemDecoration(RecyclerView.ItemDecoration decoration) {
        if (decoration != null) {
            mRecyclerView.removeItemDecoration(decoration);
        }
    }

    public void removeDecoration(RecyclerView.ItemDecoration decoration) {
        mRecyclerView.removeItemDecoration(decoration);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        mRecyclerView.addOnScrollListener(listener);
    }

    public void removeOnScrollListener(RecyclerView.OnScrollListener listener) {
        mRecyclerView.removeOnScrollListener(listener);
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    /** Scrolls smoothly back to the first row. */
    public void scrollToTop() {
        mRecyclerView.smoothScrollToPosition(0);
    }

    public void setRecylerViewBackgroundColor(int color) {
        mRecyclerView.setBackgroundColor(color);
    }

    /** Background of the refresh area, from a colour resource. */
    public void setRefreshBackground(int colorRes) {
        mSwipeRefreshLayout.setBackgroundColor(getResources().getColor(colorRes));
    }

    public void scrollToPosition(int position) {
        mRecyclerView.scrollToPosition(position);
    }

    /** Header row above the data rows; taken over by a {@link BaseRecyclerViewAdapter}. */
    public void setNormalHeader(View headerView) {
        mHeaderView = headerView;
        if (mAdapter instanceof BaseRecyclerViewAdapter) {
            ((BaseRecyclerViewAdapter) mAdapter).setCustomHeaderView(headerView);
        }
    }

    /** Lays the rows out again, e.g. after the layout manager changed. */
    public void refreshLayout() {
        mRecyclerView.requestLayout();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /** Redraws all rows from the adapter. */
    public void refreshList() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /** Drops the adapter and the listeners, e.g. when the page goes away. */
    public void release() {
        setAdapter(null);
        mOnLoadMoreListener = null;
        mOnRefreshListener = null;
        mSwipeRefreshLayout.setOnRefreshListener(null);
    }

    // ---------------------------------------------------------------- refresh

    /** Times {@link #stopRefresh()} ran (startRefresh tells by it whether its listener ended the refresh) */
    private int mRefreshStops;

    public void setDefaultOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mOnRefreshListener = listener;
        mSwipeRefreshLayout.setOnRefreshListener(listener);
        mSwipeRefreshLayout.setEnabled(listener != null);
    }

    public boolean isRefreshing() {
        return mSwipeRefreshLayout.isRefreshing();
    }

    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
        if (refreshing) {
            mAllDataLoaded = false;
        } else {
            updateEmptyState();
        }
    }

    /** Starts a refresh as a pull does: the refresh listener runs (and shows the indicator itself). */
    public void startRefreshing() {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
    }

    /** Ends the refresh indicator and shows the empty view if no rows came. */
    public void stopRefresh() {
        mRefreshStops++;
        mIsLoadingData = false;
        mDataLoadedOnce = true;
        setRefreshing(false);
    }

    /** Shows the refresh indicator and asks the refresh listener for data. */
    public void startRefresh() {
        if (isRefreshing() || mIsLoadingMore) {
            return;
        }
        // The listener first: the pages' onRefresh ignores a call made while a refresh is running; the
        // indicator then shows unless the listener already ended the refresh
        int stops = mRefreshStops;
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
        if (stops == mRefreshStops) {
            setRefreshing(true);
        }
    }

    /** Same as {@link #startRefresh()}; refreshes after the delay set with {@link #setRefreshDelay}. */
    public void refreshOnResume() {
        if (mRefreshDelay > 0) {
            refreshDelayed(mRefreshDelay);
        } else {
            startRefresh();
        }
    }

    public void setRefreshDelay(long delayMillis) {
        mRefreshDelay = delayMillis;
    }

    /** Starts a refresh after the layout settled. */
    public void autoRefresh() {
        refreshDelayed(0);
    }

    public void refreshDelayed(long delayMillis) {
        postDelayed(this::startRefresh, delayMillis);
    }

    /** Turns the pull-to-refresh gesture on. */
    public void enableRefresh() {
        mSwipeRefreshLayout.setEnabled(true);
    }

    public void setEnableRefresh(boolean enabled) {
        mSwipeRefreshLayout.setEnabled(enabled);
    }

    // ---------------------------------------------------------------- load more

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    /** Footer shown below the list while the next page loads. */
    public void setLoadMoreView(View view) {
        mLoadMoreContainer.removeAllViews();
        mLoadMoreView = view;
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mLoadMoreContainer.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void enableLoadMore() {
        mLoadMoreEnabled = true;
        mAllDataLoaded = false;
    }

    public void disableLoadMore() {
        mLoadMoreEnabled = false;
        finishLoading();
    }

    public boolean isLoadingMore() {
        return mIsLoadingMore;
    }

    /** True while a page request is under way ({@link #setLoadingData(boolean)}); a running refresh is {@link #isRefreshing()}. */
    public boolean isLoading() {
        return mIsLoadingData;
    }

    /** Marks a first load running (without the refresh indicator). */
    public void setLoadingData(boolean loading) {
        mIsLoadingData = loading;
        if (!loading) {
            updateEmptyState();
        }
    }

    public boolean isLoadingData() {
        return mIsLoadingData;
    }

    /** Same as {@link #setLoadingData(boolean)} with true. */
    public void startLoading() {
        setLoadingData(true);
    }

    /** Same as {@link #setLoadingData(boolean)} with true, with the empty view hidden. */
    public void showLoading() {
        mEmptyContainer.setVisibility(View.GONE);
        setLoadingData(true);
    }

    /** Ends a load of either kind: hides the footer and the refresh indicator. */
    public void finishLoading() {
        mIsLoadingMore = false;
        mIsLoadingData = false;
        mLoadMoreContainer.setVisibility(View.GONE);
        if (isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        mDataLoadedOnce = true;
        updateEmptyState();
    }

    /** No more pages: load-more stays quiet until the next refresh. */
    public void setAllDataLoaded() {
        mAllDataLoaded = true;
        finishLoading();
    }

    /** Clears the no-more-data mark, so load-more runs again after the next page arrives. */
    public void resetLoadMore() {
        mAllDataLoaded = false;
    }

    /** Hides the empty (or error) view until the next load decides again. */
    public void hideEmptyView() {
        mEmptyContainer.setVisibility(View.GONE);
    }

    /** Back to the state before the first load: nothing loading, empty view hidden. */
    public void resetState() {
        mIsLoadingMore = false;
        mIsLoadingData = false;
        mAllDataLoaded = false;
        mDataLoadedOnce = false;
        mSwipeRefreshLayout.setRefreshing(false);
        mLoadMoreContainer.setVisibility(View.GONE);
        mEmptyContainer.setVisibility(View.GONE);
    }

    private void checkLoadMore() {
        if (!mLoadMoreEnabled || mAllDataLoaded || mIsLoadingMore || isRefreshing()
                || mOnLoadMoreListener == null || mAdapter == null) {
            return;
        }
        if (mAdapter instanceof BaseRecyclerViewAdapter && !((BaseRecyclerViewAdapter) mAdapter).isLoadMoreEnabled()) {
            return;
        }
        int count = mAdapter.getItemCount();
        int last = findLastVisiblePosition();
        if (count > 0 && last >= count - LOAD_MORE_THRESHOLD) {
            mIsLoadingMore = true;
            if (mLoadMoreView != null) {
                mLoadMoreContainer.setVisibility(View.VISIBLE);
            }
            mOnLoadMoreListener.loadMore(count, last);
        }
    }

    private int findLastVisiblePosition() {
        RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            int[] into = ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null);
            int max = -1;
            for (int p : into) {
                max = Math.max(max, p);
            }
            return max;
        }
        return -1;
    }

    // ---------------------------------------------------------------- empty / error view

    /**
     * Inflates the view shown instead of the list when it has no rows.
     *
     * @param layoutRes   layout of the empty view
     * @param policy      when it shows: once a load finished with no rows
     * @param startPolicy before the first load it stays hidden
     */
    public void setEmptyView(int layoutRes, int policy, int startPolicy) {
        mEmptyView = LayoutInflater.from(getContext()).inflate(layoutRes, mEmptyContainer, false);
        mShowErrorView = false;
        mEmptyContainer.removeAllViews();
        mEmptyContainer.addView(mEmptyView);
        updateEmptyState();
    }

    /**
     * Inflates the view shown instead of the list after a failed load; it replaces the empty
     * view until {@link #setEmptyView} is called again.
     */
    public void setErrorView(int layoutRes, int policy, int mode) {
        mErrorView = LayoutInflater.from(getContext()).inflate(layoutRes, mEmptyContainer, false);
        mShowErrorView = true;
        mEmptyContainer.removeAllViews();
        mEmptyContainer.addView(mErrorView);
    }

    public View getEmptyView() {
        return mShowErrorView ? mErrorView : mEmptyView;
    }

    /** Removes the empty view; {@code layoutRes} 0 leaves none. */
    public void resetEmptyView(int layoutRes) {
        mEmptyContainer.removeAllViews();
        mEmptyContainer.setVisibility(View.GONE);
        mEmptyView = null;
        mErrorView = null;
        mShowErrorView = false;
        if (layoutRes != 0) {
            setEmptyView(layoutRes, EMPTY_VIEW_POLICY, EMPTY_VIEW_INIT_POLICY);
        }
    }

    /** Whether the empty view may show at all. */
    public void setNeedShowEmpty(boolean needShowEmpty) {
        mNeedShowEmpty = needShowEmpty;
        updateEmptyState();
    }

    /** Whether the empty (or error) view is showing in place of the list. */
    public boolean isEmptyViewShowing() {
        return mEmptyContainer.getVisibility() == View.VISIBLE;
    }

    /** Shows the empty (or error) view when no load is running and the adapter has no rows. */
    public void updateEmptyState() {
        boolean empty = mAdapter == null || dataCount() == 0;
        boolean loading = isRefreshing() || mIsLoadingData || mIsLoadingMore;
        boolean show = mNeedShowEmpty && empty && !loading && (mDataLoadedOnce || mShowErrorView)
                && mEmptyContainer.getChildCount() > 0;
        mEmptyContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private int dataCount() {
        if (mAdapter instanceof BaseRecyclerViewAdapter) {
            return ((BaseRecyclerViewAdapter) mAdapter).getAdapterItemCount();
        } else if (mAdapter instanceof UltimateRecyclerViewAdapter) {
            return ((UltimateRecyclerViewAdapter<?>) mAdapter).getAdapterItemCount();
        }
        return mAdapter.getItemCount();
    }

    private void onDataArrived() {
        mDataLoadedOnce = true;
        if (mIsLoadingMore) {
            mIsLoadingMore = false;
            mLoadMoreContainer.setVisibility(View.GONE);
        }
        updateEmptyState();
    }
}
