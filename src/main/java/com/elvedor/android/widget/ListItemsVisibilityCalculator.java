/*
 * Receives a RecyclerView's scroll and scroll-state callbacks for working out visible items.
 */
package com.elvedor.android.widget;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 接收 RecyclerView 的滑动回调，用来计算当前可见（选中）的条目。
 */
public interface ListItemsVisibilityCalculator {

    void onScrolled(RecyclerView recyclerView, int scrollX, int scrollY);

    void onScrollStateChanged(RecyclerView recyclerView, int scrollState);
}
