/*
 * Single callback asking a list page to scroll to its top and refresh.
 */
package com.welnotix.android.helper;

/**
 * 列表页回到顶部并刷新（如再次点击tab）
 */
public interface OnSlidingUpListener {

    public void slidingUp();
}
