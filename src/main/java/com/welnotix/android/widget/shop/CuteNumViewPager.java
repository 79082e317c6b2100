package com.welnotix.android.widget.shop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Description: ViewPager whose height follows the measured height of the current page
 */
public class CuteNumViewPager extends ViewPager {
    public CuteNumViewPager(Context context) {
        super(context);
    }

    public CuteNumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * EXACTLY keeps the given size. AT_MOST caps the child height: a child of 300 under AT_MOST
     * 200 gives 200. UNSPECIFIED uses the child height, and no child gives 0.
     */
    private int measureHeight(int measureSpec, View view) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
            return result;
        } else {
            int h = 0;
            if (view != null) {
                h = view.getMeasuredHeight();
            }
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(h, specSize);
            } else {
                result = h;
            }
        }
        return result;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The current page is measured first so its height sets the pager's.
        // Attached children are not in page order, so the child laid out at the current item's
        // offset is used; it is found even before a scroll to that item has run.
        int offset = getCurrentItem() * (MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
                - getPaddingRight() + getPageMargin());
        View child = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (((LayoutParams) c.getLayoutParams()).isDecor) {
                continue;
            }
            int d = Math.abs(c.getLeft() - getPaddingLeft() - offset);
            if (d < best) {
                best = d;
                child = c;
            }
        }

        if (child != null) {
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }

        int h0 = measureHeight(heightMeasureSpec, child);
        // AT_MOST lets the pager shrink to the current page instead of filling the space offered.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h0, MeasureSpec.AT_MOST));
    }
}
