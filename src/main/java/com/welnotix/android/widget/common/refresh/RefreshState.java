package com.welnotix.android.widget.common.refresh;

/**
 * Load state of a list that fetches its own data.
 */
public interface RefreshState {

    /** Data has been loaded at least once. */
    boolean isLoaded();

    /** A load is waiting to start. */
    boolean isPending();

    /** Every page has been loaded. */
    boolean isNoMoreData();

    /** A load is running. */
    boolean isLoading();
}
