/*
 * Infers whether the soft keyboard is up from layout passes. Each onLayout compares the window's
 * visible bottom with the root view's height, and it calls onSoftInputChanged only when the result
 * flips, so subclasses hear each change once.
 */
package com.welnotix.android.framework.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 铺满页面的透明层，根据可见区域的高度变化判断软键盘是否弹出
 * <p>
 * 可见区域比根视图矮出屏幕高度的 1/4 以上即认为软键盘在显示。
 */
public class DetectSoftInputFrameLayout extends FrameLayout {

    private boolean softInputShowing = false;

    public DetectSoftInputFrameLayout(Context context) {
        this(context, null);
    }

    public DetectSoftInputFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Rect visible = new Rect();
        getWindowVisibleDisplayFrame(visible);
        int rootHeight = getRootView().getHeight();
        // For a 2000 px root with visible bottom 1200, the gap is 800, which is more than 500, so
        // the keyboard counts as showing; a root height of zero before the first layout counts as
        // hidden.
        boolean showing = rootHeight > 0 && rootHeight - visible.bottom > rootHeight / 4;
        if (showing != softInputShowing) {
            softInputShowing = showing;
            onSoftInputChanged(showing);
        }
    }

    /** 软键盘显示状态变化时调用 */
    protected void onSoftInputChanged(boolean showing) {
    }

    public boolean isSoftInputShowing() {
        return softInputShowing;
    }
}
