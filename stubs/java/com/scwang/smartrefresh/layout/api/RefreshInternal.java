/*
 * Stand-in for SmartRefreshLayout 1.x (not served): what a header or footer offers to its refresh layout.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;


import com.scwang.smartrefresh.layout.listener.OnStateChangedListener;

public interface RefreshInternal extends OnStateChangedListener {

    View getView();

    void setPrimaryColors(int... colors);

    /** Called when the refresh or load ends; returns how long (ms) the finished state stays on screen. */
    int onFinish(RefreshLayout refreshLayout, boolean success);
}
