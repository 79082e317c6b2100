/*
 * Swipe-to-refresh container whose setOnRefreshListener takes its own listener type and adapts it
 * to the library's listener.
 */
package com.welnotix.android.framework.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 下拉刷新容器
 */
public class PullRefreshLayout extends SwipeRefreshLayout {

    /** 下拉触发刷新时回调 */
    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        // Null is passed straight through rather than wrapped, since a wrapper would call a null
        // listener on refresh.
        super.setOnRefreshListener(listener == null ? null : new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }
}
