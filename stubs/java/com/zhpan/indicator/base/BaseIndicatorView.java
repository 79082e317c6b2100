/*
 * Stand-in for the page indicator library of BannerViewPager (com.github.zhpanvip:viewpagerindicator, not served): the base indicator view; keeps the options and the current page and redraws when the pager
 * moves. Subclasses draw the sliders.
 */
package com.zhpan.indicator.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zhpan.indicator.option.IndicatorOptions;

public class BaseIndicatorView extends View implements IIndicator {

    protected IndicatorOptions mIndicatorOptions = new IndicatorOptions();

    public BaseIndicatorView(Context context) {
        this(context, null, 0);
    }

    public BaseIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getPageSize() {
        return mIndicatorOptions.getPageSize();
    }

    public int getCurrentPosition() {
        return mIndicatorOptions.getCurrentPosition();
    }

    public float getSlideProgress() {
        return mIndicatorOptions.getSlideProgress();
    }

    @Override
    public void setIndicatorOptions(IndicatorOptions options) {
        mIndicatorOptions = options;
    }

    @Override
    public void notifyDataChanged() {
        int size = getPageSize();
        if (getCurrentPosition() >= size) {
            mIndicatorOptions.setCurrentPosition(Math.max(0, size - 1));
        }
        mIndicatorOptions.setSlideProgress(0f);
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int size = getPageSize();
        if (size > 1) {
            mIndicatorOptions.setCurrentPosition(position % size);
            mIndicatorOptions.setSlideProgress(position % size == size - 1 ? 0f : positionOffset);
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        int size = getPageSize();
        if (size > 0) {
            mIndicatorOptions.setCurrentPosition(position % size);
            mIndicatorOptions.setSlideProgress(0f);
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
