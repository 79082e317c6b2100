package com.welnotix.android.widget.common.headerviewpager;

import com.welnotix.android.widget.common.refresh.ZrcAbsListView;

/**
 * A page under a shared, scrolling page header: the host moves the header with the visible page's
 * list, and tells the other pages where the header is so that they line up.
 */
public interface ScrollTabHolder {

    /** Scrolls the page's list so that it matches the header's position. */
    void adjustScroll(int scrollHeight, int headerHeight);

    /** The list of page {@code pagePosition} scrolled. */
    void onScroll(ZrcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);
}
