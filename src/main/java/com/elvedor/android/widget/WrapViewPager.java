/*
 * A ViewPager that takes the height of its tallest child. onMeasure measures each child at the
 * pager's width and at a height taken from the child's own layout height, keeps the largest
 * result, and hands ViewPager an exact spec of that height.
 */
package com.elvedor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * viewPage 自动适应最高高度
 */
public class WrapViewPager extends ViewPager {
    public WrapViewPager(@NonNull Context context) {
        super(context);
    }

    public WrapViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null){
                // getChildMeasureSpec, called with no padding, turns the child's layout height
                // into a spec bounded by the pager's own height spec.
                child.measure(widthMeasureSpec, ViewGroup.getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
                int h = child.getMeasuredHeight();
                if (h > maxHeight) {
                    maxHeight = h;
                }
            }
        }
        // With children 200 and 320 tall the pager becomes 320 tall; with no children it becomes
        // 0.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
