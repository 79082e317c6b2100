/*
 * Shows a ListAdapter's item views side by side in a horizontally scrolling row. One horizontal
 * LinearLayout inside the scroll view holds one child per adapter position. setAdapter registers a
 * data set observer, so any change or invalidation reruns fillItems, which hands the existing
 * child at each index back to getView for reuse and then trims leftover children. setSelection
 * scrolls to a child's left edge once pending layout has run.
 */
package com.welnotix.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Horizontally scrolling list: a row of the adapter's item views, rebuilt whenever the adapter's
 * data changes.
 */
public class HorizontalListView extends HorizontalScrollView {

    private final LinearLayout container;
    private ListAdapter adapter;
    /**
     * A change and an invalidation are handled the same way: both rebuild the row from the
     * adapter's current count.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // The row wraps its content in width, so it can grow wider than the scroll view and be
        // scrolled; it fills the height.
        addView(container, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first, so its later changes no longer rebuild this row.
        // The fillItems call below then clears the row when the new adapter is null, because the
        // count becomes 0.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillItems();
    }

    /** Scrolls so that the item at this position is in view. */
    public void setSelection(final int position) {
        // Posted so it runs after any pending layout; before that, a freshly added child's getLeft
        // may still be 0. A position outside the current children is ignored.
        post(new Runnable() {
            @Override
            public void run() {
                if (position >= 0 && position < container.getChildCount()) {
                    View child = container.getChildAt(position);
                    smoothScrollTo(child.getLeft(), 0);
                }
            }
        });
    }

    private void fillItems() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // The child already at index i is passed as convertView. For example, with 3 children
            // and a count of 5, indexes 0 to 2 get a view to reuse and indexes 3 and 4 get null.
            View old = i < container.getChildCount() ? container.getChildAt(i) : null;
            View view = adapter.getView(i, old, container);
            // A reused view stays in place. A different view replaces the old one at the same
            // index, or is appended when there was none.
            if (view != old) {
                if (old != null) {
                    container.removeViewAt(i);
                }
                container.addView(view, i);
            }
        }
        // When the count shrank, for example from 5 to 3, the last two children are removed from
        // the end.
        while (container.getChildCount() > count) {
            container.removeViewAt(container.getChildCount() - 1);
        }
    }
}
