/*
 * Lays out exactly two children side by side, both centred vertically inside the padding. The
 * second child, the tail, keeps its measured width. When the two do not fit, onMeasure remeasures
 * the first child to the space that is left and onLayout gives it the same width, so the tail
 * stays visible right after it. The layout takes the full width of its spec and the height of the
 * taller child, without adding padding.
 */
package com.welnotix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 功能描述：包含一个尾巴
 */

public class ContainTailLayout extends ViewGroup {
    public ContainTailLayout(Context context) {
        super(context);
    }

    public ContainTailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void layoutChild(View child, int x, int width, int y) {
        // Centres the child on y: a 40px child at y 50 spans 30 to 70.
        child.layout(x, y - child.getMeasuredHeight() / 2, x + width, y + child.getMeasuredHeight() / 2);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child1 = getChildAt(0);
        View child2 = getChildAt(1);

        int width = r - l;
        int height = b - t;

        int pl = getPaddingLeft();
        int pt = getPaddingTop();
        int pr = getPaddingRight();
        int pb = getPaddingBottom();

        int child1Width;
        int child2Width;

        // With width 300, padding 10 on each side, a tail 80 wide and a first child 250 wide, the
        // total of 350 is more than 300, so the first child gets 300 - 20 - 80 = 200.
        if (child1.getMeasuredWidth() + child2.getMeasuredWidth() + pl + pr <= width) {
            child1Width = child1.getMeasuredWidth();
            child2Width = child2.getMeasuredWidth();
        } else {
            child1Width = width - pl - pr - child2.getMeasuredWidth();
            child2Width = child2.getMeasuredWidth();
        }

        int child1Y = pt + (height - pt - pb) / 2;

        layoutChild(child1, pl, child1Width, child1Y);
        layoutChild(child2, pl + child1Width, child2Width, child1Y);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The check runs before any measuring, and any child count other than two throws.
        if (getChildCount() != 2) {
            throw new IllegalArgumentException("must be containsLoginInfo double children.");
        }

        int width = MeasureSpec.getSize(widthMeasureSpec);

        measureChildren(widthMeasureSpec, heightMeasureSpec);

        View child1 = getChildAt(0);
        View child2 = getChildAt(1);

        // 暂设置宽度为全局宽度
        setMeasuredDimension(width, Math.max(child1.getMeasuredHeight(), child2.getMeasuredHeight()));

        int pl = getPaddingLeft();
        int pr = getPaddingRight();

        // 如果宽度不够，则重新指定child1的宽度
        if (child1.getMeasuredWidth() + child2.getMeasuredWidth() + pl + pr > width) {
            // Only the first child is remeasured, with an exact width equal to the space left
            // after the padding and the tail.
            measureChild(child1, MeasureSpec.makeMeasureSpec(width - pl - pr - child2.getMeasuredWidth(), MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }
}
