package com.welnotix.android.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.welnotix.android.cloudapi.result.DataListResult;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;

/**
 * Base adapter of the refresh lists. Subclasses create rows in {@link #onExtendCreateView},
 * bind them in {@link #onExtendBindView} and give the data count in
 * {@link #getAdapterItemCount()} (or keep their rows in the paged result {@link #mResult}). An optional header view ({@link #setCustomHeaderView}) takes
 * position 0; {@link #getDataPosition(int)} turns an adapter position into a data index.
 * {@link #isFullItem(int)} tells which view types span the whole row of a staggered grid.
 */
public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** View type of the header row. */
    public static final int TYPE_HEADER = -1000;
    /** View type of every row when the subclass does not give its own. */
    public static final int TYPE_NORMAL = 0;

    protected View customHeaderView = null;

    /** Paged result the rows come from, for adapters that show one. */
    protected DataListResult mResult;

    /** Layout of the sticky header drawn over the list; 0 when there is none. */
    protected int stickHeaderView = 0;

    private boolean loadMoreEnabled = true;

    protected abstract RecyclerView.ViewHolder onExtendCreateView(ViewGroup parent, int viewType);

    protected abstract void onExtendBindView(RecyclerView.ViewHolder holder, int position);

    protected abstract boolean isFullItem(int type);

    /** Number of data rows: by default the rows of {@link #mResult}. */
    public int getAdapterItemCount() {
        return mResult == null ? 0 : mResult.getDataList().size();
    }

    /** Rows added around the data rows: the custom header when one is set. */
    public int totalAdditionalItems() {
        return customHeaderView != null ? 1 : 0;
    }

    /** Drops all rows. */
    public void clear() {
        mResult = null;
        notifyDataSetChanged();
    }

    public DataListResult getResult() {
        return mResult;
    }

    public void setResult(DataListResult result) {
        this.mResult = result;
    }

    /** Whether more pages may be asked for when the list reaches its end. */
    public void enableLoadMore(boolean enable) {
        this.loadMoreEnabled = enable;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public View getCustomHeaderView() {
        return customHeaderView;
    }

    /** Sets (or with null removes) the header shown above the data rows. */
    public void setCustomHeaderView(View headerView) {
        this.customHeaderView = headerView;
        notifyDataSetChanged();
    }

    /** Data index of an adapter position: the header, when there is one, takes position 0. */
    public int getDataPosition(int position) {
        return customHeaderView != null ? position - 1 : position;
    }

    /** Whether the row at this adapter position spans the whole row. */
    public boolean isFullSpan(int position) {
        int type = getItemViewType(position);
        return type == TYPE_HEADER || isFullItem(type);
    }

    /**
     * Holder of the header row; null lets the base wrap the header view in a plain holder.
     */
    public RecyclerView.ViewHolder newHeaderHolder(View view) {
        return null;
    }

    /** Holder of a footer row; this adapter shows no footer row by itself. */
    public RecyclerView.ViewHolder newFooterHolder(View view) {
        return null;
    }

    /**
     * Id of the sticky header group of a data position; -1 means the row has no sticky header.
     */
    public long generateHeaderId(int position) {
        return -1;
    }

    /** Sticky header id used by StickyRecyclerHeadersDecoration. */
    public long getHeaderId(int position) {
        return generateHeaderId(position);
    }

    /** Creates the view holder of a sticky header; null when the adapter has none. */
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    /** Binds the sticky header of the group the position belongs to. */
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemViewType(int position) {
        if (customHeaderView != null && position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        return getAdapterItemCount() + totalAdditionalItems();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER && customHeaderView != null) {
            if (customHeaderView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customHeaderView.getParent()).removeView(customHeaderView);
            }
            RecyclerView.ViewHolder holder = newHeaderHolder(customHeaderView);
            return holder != null ? holder : new UltimateRecyclerviewViewHolder<Object>(customHeaderView);
        }
        return onExtendCreateView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        boolean header = customHeaderView != null && position == 0;
        setFullSpan(holder, header || isFullItem(holder.getItemViewType()));
        if (!header) {
            onExtendBindView(holder, position);
        }
    }

    /** Makes a row of a staggered grid span all columns (or not). */
    protected void setFullSpan(RecyclerView.ViewHolder holder, boolean full) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(full);
        } else if (full && lp == null) {
            StaggeredGridLayoutManager.LayoutParams p = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.setFullSpan(true);
            holder.itemView.setLayoutParams(p);
        }
    }
}
