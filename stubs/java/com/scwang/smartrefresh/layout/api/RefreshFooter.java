/*
 * Stand-in for SmartRefreshLayout 1.x (not served): the pull-up (load more) footer of a refresh layout.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
    /** Switches the footer to (or back from) its "no more data" look; returns whether it did. */
    boolean setNoMoreData(boolean noMoreData);
}
