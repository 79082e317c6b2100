/*
 * Stand-in for the page indicator library of BannerViewPager (com.github.zhpanvip:viewpagerindicator, not served): an indicator that draws a drawable per page, the checked drawable for the current page.
 */
package com.zhpan.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.zhpan.indicator.base.BaseIndicatorView;

public class DrawableIndicator extends BaseIndicatorView {

    private Drawable mNormalDrawable;
    private Drawable mCheckedDrawable;
    private int mNormalWidth;
    private int mNormalHeight;
    private int mCheckedWidth;
    private int mCheckedHeight;
    private int mIndicatorGap;

    public DrawableIndicator(Context context) {
        this(context, null, 0);
    }

    public DrawableIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DrawableIndicator setIndicatorDrawable(int normalDrawable, int checkedDrawable) {
        mNormalDrawable = ContextCompat.getDrawable(getContext(), normalDrawable);
        mCheckedDrawable = ContextCompat.getDrawable(getContext(), checkedDrawable);
        if (mNormalWidth == 0 && mNormalDrawable != null) {
            mNormalWidth = mNormalDrawable.getIntrinsicWidth();
            mNormalHeight = mNormalDrawable.getIntrinsicHeight();
        }
        if (mCheckedWidth == 0 && mCheckedDrawable != null) {
            mCheckedWidth = mCheckedDrawable.getIntrinsicWidth();
            mCheckedHeight = mCheckedDrawable.getIntrinsicHeight();
        }
        requestLayout();
        return this;
    }

    public DrawableIndicator setIndicatorSize(int normalWidth, int normalHeight, int checkedWidth, int checkedHeight) {
        mNormalWidth = normalWidth;
        mNormalHeight = normalHeight;
        mCheckedWidth = checkedWidth;
        mCheckedHeight = checkedHeight;
        requestLayout();
        return this;
    }

    public DrawableIndicator setIndicatorGap(int gap) {
        mIndicatorGap = gap;
        requestLayout();
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = getPageSize();
        int w = size <= 0 ? 0 : (size - 1) * (Math.max(0, mNormalWidth) + mIndicatorGap) + Math.max(0, mCheckedWidth);
        int h = Math.max(Math.max(0, mNormalHeight), Math.max(0, mCheckedHeight));
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = getPageSize();
        int current = getCurrentPosition();
        int x = getPaddingLeft();
        int inner = getHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < size; i++) {
            boolean checked = i == current;
            Drawable d = checked ? mCheckedDrawable : mNormalDrawable;
            int w = checked ? mCheckedWidth : mNormalWidth;
            int h = checked ? mCheckedHeight : mNormalHeight;
            if (d != null) {
                int top = getPaddingTop() + (inner - h) / 2;
                d.setBounds(x, top, x + w, top + h);
                d.draw(canvas);
            }
            x += w + mIndicatorGap;
        }
    }
}
