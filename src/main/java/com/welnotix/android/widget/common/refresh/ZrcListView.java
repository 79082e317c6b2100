/*
 * Adds pull-down refresh and scroll-to-end load-more to a ListView, tracked by the flags
 * refreshing, loadingMore and loadedOnce plus the touch fields downY and pullReady. onTouchEvent
 * arms a pull when a drag from the top passes 64 dp and starts the refresh on release; the
 * internal scroll listener starts load-more when the last row shows. A DataSetObserver on the
 * adapter, startRefresh, refreshComplete and loadMoreComplete run updateStateHint, which picks the
 * footer hint from those flags. dispatchDraw paints the indicator text over the rows from the same
 * flags.
 */
package com.welnotix.android.widget.common.refresh;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.welnotix.android.widget.common.headerviewpager.ScrollTabHolder;

/**
 * Pull-to-refresh list with load-more.
 * <p>
 * Pulling down at the top (or {@link #startRefresh()}) calls the {@link OnRefreshStartListener};
 * the page ends it with {@link #refreshComplete()} or {@link #refreshFailed()}. Reaching the last
 * row calls the {@link OnLoadMoreStartListener} unless the {@link OnAllDataLoadedProvider} says all
 * pages are loaded; the page ends it with {@link #loadMoreComplete()} or {@link #loadMoreFailed()}.
 * While the list has no rows its {@link StateHintView} (a footer) shows "requesting", "no data"
 * or "request failed". A line of text at the top (refresh) or bottom (load more) shows a running
 * load.
 */
public class ZrcListView extends ZrcAbsListView {

    public interface OnRefreshStartListener {
        void onRefreshStart();
    }

    public interface OnLoadMoreStartListener {
        void onLoadMoreStart();
    }

    public interface OnAllDataLoadedProvider {
        boolean isAllDataLoaded();
    }

    public interface OnScrollListener {
        void onScrollStateChanged(ZrcAbsListView view, int scrollState);

        void onScroll(ZrcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public interface OnItemClickListener {
        void onItemClick(ZrcListView parent, View view, int position, long id);
    }

    /**
     * Multiplied by the screen density in onTouchEvent, e.g. 64 × 2.0 = 128 px of downward
     * movement past the tracked press point.
     */
    private static final float PULL_THRESHOLD_DP = 64f;

    private final StateHintView stateHintView;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRefreshStartListener refreshStartListener;
    private OnLoadMoreStartListener loadMoreStartListener;
    private OnAllDataLoadedProvider allDataLoadedProvider;
    private OnScrollListener scrollListener;
    private ScrollTabHolder scrollTabHolder;

    private boolean refreshing;
    private boolean loadingMore;
    private boolean loadedOnce;
    /**
     * True by default, so the hint may show until setEmptyViewVisible(false) is called.
     */
    private boolean emptyViewVisible = true;
    /**
     * -1 means no pull is tracked; otherwise the y where the finger was first seen with the list
     * at its top.
     */
    private float downY = -1f;
    /**
     * Runs on every adapter change, so the hint switches between hidden and no-data as rows arrive
     * or go.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateStateHint();
        }
    };
    /**
     * True while the current drag is past the threshold; dispatchDraw shows the release text from
     * it and ACTION_UP starts the refresh from it.
     */
    private boolean pullReady;

    public ZrcListView(Context context) {
        this(context, null);
    }

    public ZrcListView(Context context, AttributeSet attrs) {
        // Passing the framework list style keeps the normal ListView look when no attributes are
        // given.
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public ZrcListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        stateHintView = new StateHintView(context);
        // Added as a non-selectable footer, so it scrolls below the rows and is counted by
        // getFooterViewsCount.
        addFooterView(stateHintView, null, false);
        float density = context.getResources().getDisplayMetrics().density;
        indicatorPaint.setTextSize(13 * density);
        indicatorPaint.setColor(Color.GRAY);
        indicatorPaint.setTextAlign(Paint.Align.CENTER);
        // This listener is set on the superclass once; the public setOnScrollListener only stores
        // the caller's listener, which this one forwards to, so load-more detection stays in
        // place.
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(ZrcListView.this, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(ZrcListView.this, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // True whenever the last position is visible, e.g. first 10 + visible 5 >= total
                // 15, on every scroll callback; startLoadMore's guards keep it to one request.
                // hasItems keeps an empty list, whose visible rows are only headers and the hint
                // footer, from loading more.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && hasItems()) {
                    startLoadMore();
                }
            }
        });
    }

    public StateHintView getStateHintView() {
        return stateHintView;
    }

    public void setOnRefreshStartListener(OnRefreshStartListener listener) {
        refreshStartListener = listener;
    }

    public void setOnLoadMoreStartListener(OnLoadMoreStartListener listener) {
        loadMoreStartListener = listener;
    }

    public void setOnAllDataLoadedProvider(OnAllDataLoadedProvider provider) {
        allDataLoadedProvider = provider;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        // The wrapper hands the caller this list typed as ZrcListView instead of the generic
        // AdapterView.
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(ZrcListView.this, view, position, id);
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter old = getAdapter();
        if (old != null) {
            try {
                old.unregisterDataSetObserver(dataObserver);
            } catch (IllegalStateException ignored) {
                // Not registered.
            }
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // Runs right after attaching so the hint matches the new adapter without waiting for a
        // data change.
        updateStateHint();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Whether the adapter has rows (headers and footers not counted). */
    public boolean hasItems() {
        ListAdapter adapter = getAdapter();
        if (adapter == null) {
            return false;
        }
        // With headers or footers the list's adapter counts them too, e.g. 1 placeholder header +
        // 3 rows + the hint footer = 5, and 5 - 1 - 1 = 3 rows.
        return adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount() > 0;
    }

    /** Starts a refresh: asks the listener for data. */
    public void startRefresh() {
        // A running refresh is neither restarted nor reported to the listener again.
        if (refreshing) {
            return;
        }
        refreshing = true;
        // Clearing loadingMore drops the bottom indicator; startLoadMore then stays blocked until
        // the refresh ends.
        loadingMore = false;
        updateStateHint();
        invalidate();
        if (refreshStartListener != null) {
            refreshStartListener.onRefreshStart();
        }
    }

    /** Same as {@link #startRefresh()}, after the list is laid out. */
    public void autoRefresh() {
        // Posting runs the refresh after the current message, by which time an attached list has
        // been laid out.
        post(this::startRefresh);
    }

    public void startRefreshDelayed(long delayMillis) {
        postDelayed(this::startRefresh, delayMillis);
    }

    /** The refresh brought data (or none). */
    public void refreshComplete() {
        refreshing = false;
        // Setting loadedOnce lets updateStateHint show no-data instead of nothing when the refresh
        // ended with no rows.
        loadedOnce = true;
        updateStateHint();
        invalidate();
    }

    /** The refresh failed: with no rows the "request failed" hint shows. */
    public void refreshFailed() {
        refreshing = false;
        loadedOnce = true;
        // The hint is set directly here because no flag records a failure for updateStateHint to
        // read.
        if (!hasItems() && emptyViewVisible) {
            stateHintView.showState(StateHintView.State.REQUEST_FAILED);
        } else {
            stateHintView.showState(StateHintView.State.HIDDEN);
        }
        invalidate();
    }

    public void loadMoreComplete() {
        loadingMore = false;
        updateStateHint();
        invalidate();
    }

    public void loadMoreFailed() {
        // The state hint is left as it is; a later scroll to the end can start load-more again.
        loadingMore = false;
        invalidate();
    }

    /** Space above the rows (not selectable), e.g. under a shared page header. */
    public void addPlaceholderHeaderView(View view) {
        addHeaderView(view, null, false);
    }

    /** The page this list belongs to under a shared scrolling header. */
    public void bindScrollTabHolder(ScrollTabHolder holder) {
        scrollTabHolder = holder;
    }

    /** Whether the state hint may show at all. */
    public void setEmptyViewVisible(boolean visible) {
        emptyViewVisible = visible;
        updateStateHint();
    }

    private void startLoadMore() {
        // A running load, a running refresh or a missing listener each skip the start; only then
        // may the provider veto it.
        if (loadingMore || refreshing || loadMoreStartListener == null) {
            return;
        }
        if (allDataLoadedProvider != null && allDataLoadedProvider.isAllDataLoaded()) {
            return;
        }
        // The flag is set before the listener runs, so a scroll callback raised during
        // onLoadMoreStart returns early.
        loadingMore = true;
        invalidate();
        loadMoreStartListener.onLoadMoreStart();
    }

    private void updateStateHint() {
        // Checked in order: rows or a disabled hint hide it; then a running refresh shows
        // requesting; an empty list shows no-data only after a load has finished, and stays hidden
        // before any load.
        if (!emptyViewVisible || hasItems()) {
            stateHintView.showState(StateHintView.State.HIDDEN);
        } else if (refreshing) {
            stateHintView.showState(StateHintView.State.REQUESTING);
        } else if (loadedOnce) {
            stateHintView.showState(StateHintView.State.NO_DATA);
        } else {
            stateHintView.showState(StateHintView.State.HIDDEN);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press arms tracking only when the list is already at its top.
                downY = atTop() ? ev.getY() : -1f;
                pullReady = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A press made while scrolled down starts tracking at the first move that finds
                // the list at its top, so a drag back up can run on into a pull.
                if (downY < 0 && atTop()) {
                    downY = ev.getY();
                }
                float threshold = PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
                // Recomputed on each move, so moving back within the threshold disarms the pull;
                // without a refresh listener it never arms.
                pullReady = downY >= 0 && ev.getY() - downY > threshold && refreshStartListener != null;
                break;
            case MotionEvent.ACTION_UP:
                if (pullReady && !refreshing) {
                    startRefresh();
                }
                downY = -1f;
                pullReady = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                downY = -1f;
                pullReady = false;
                break;
            default:
                break;
        }
        // Every event still goes to ListView, so normal scrolling goes on during a pull.
        return super.onTouchEvent(ev);
    }

    private boolean atTop() {
        // A list with no children yet counts as at its top.
        if (getChildCount() == 0) {
            return true;
        }
        // At the top means position 0 is visible and its top edge is not scrolled above the top
        // padding.
        return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The refresh text shows only with rows, since an empty list shows the requesting hint
        // instead, and it wins over the release text.
        if (refreshing && hasItems()) {
            // The baseline sits 1.5 text sizes below the top padding, e.g. 13 dp at density 2 is
            // 26 px, so 39 px down; x is the centre because the paint aligns to centre.
            canvas.drawText("正在刷新…", getWidth() / 2f, getPaddingTop() + indicatorPaint.getTextSize() * 1.5f, indicatorPaint);
        } else if (pullReady) {
            canvas.drawText("松开刷新", getWidth() / 2f, getPaddingTop() + indicatorPaint.getTextSize() * 1.5f, indicatorPaint);
        }
        if (loadingMore) {
            // The baseline sits half a text size above the bottom padding, e.g. 13 px at a 26 px
            // text size.
            canvas.drawText("正在加载…", getWidth() / 2f, getHeight() - getPaddingBottom() - indicatorPaint.getTextSize() * 0.5f, indicatorPaint);
        }
    }
}
