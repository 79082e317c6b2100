/*
 * Wraps a view in a new match-parent FrameLayout, first detaching it from its current parent, so
 * it can be placed in another container.
 */
package com.welnotix.android.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 界面拼装工具
 */
public class ShowUiUtils {

    /**
     * 把一个视图包进全屏的FrameLayout（如作为ViewPager的一页），视图原来的父布局会先移除它
     */
    public static View wrapView(View view) {
        // A view that still has a parent cannot be added again, because addView throws
        // IllegalStateException.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        FrameLayout wrapper = new FrameLayout(view.getContext());
        wrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        wrapper.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return wrapper;
    }
}
