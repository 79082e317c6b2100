package com.welnotix.android.widget.refresh.managers;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnotix.android.adapter.BaseRecyclerViewAdapter;

/**
 * GridLayoutManager of the refresh lists: the header row and the rows the adapter marks as full
 * ({@link BaseRecyclerViewAdapter#isFullSpan(int)}) take all columns, every other row one.
 */
public class BasicGridLayoutManager extends GridLayoutManager {

    public BasicGridLayoutManager(Context context, int spanCount, final RecyclerView.Adapter<?> adapter) {
        super(context, spanCount);
        final int columns = spanCount;
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter instanceof BaseRecyclerViewAdapter
                        && ((BaseRecyclerViewAdapter) adapter).isFullSpan(position)) {
                    return columns;
                }
                return 1;
            }
        });
    }
}
