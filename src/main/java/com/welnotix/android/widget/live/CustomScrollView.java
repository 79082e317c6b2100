/*
 * ScrollView that passes each vertical scroll position change to a single optional listener set
 * through setOnScrollListener.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * @description: 滑动监听的ScrollView类
 */
public class CustomScrollView extends ScrollView {

    // 滑动监听接口
    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    private OnScrollListener scrollListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the new vertical offset t is passed on; the horizontal and previous offsets are
        // dropped, and with no listener nothing is called.
        if (scrollListener != null) {
            scrollListener.onScroll(t); // Y轴滚动距离
        }
    }

    // 设置监听器
    public void setOnScrollListener(OnScrollListener listener) {
        // Replaces any earlier listener; passing null stops the callbacks.
        this.scrollListener = listener;
    }

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
