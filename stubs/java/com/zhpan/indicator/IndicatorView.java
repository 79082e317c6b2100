/*
 * Stand-in for the page indicator library of BannerViewPager (com.github.zhpanvip:viewpagerindicator, not served): draws one slider per page (circles, dashes or round rectangles), the current one in the checked
 * colour and width, moving towards the next page as the pager scrolls.
 */
package com.zhpan.indicator;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.zhpan.indicator.base.BaseIndicatorView;
import com.zhpan.indicator.option.IndicatorOptions;

public class IndicatorView extends BaseIndicatorView {

    private static final int STYLE_CIRCLE = 0;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final ArgbEvaluator mEvaluator = new ArgbEvaluator();

    public IndicatorView(Context context) {
        this(context, null, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private float sliderHeight(IndicatorOptions o) {
        return o.getIndicatorStyle() == STYLE_CIRCLE ? Math.max(o.getNormalSliderWidth(), o.getCheckedSliderWidth())
                : o.getSliderHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        IndicatorOptions o = mIndicatorOptions;
        int size = getPageSize();
        float width = size <= 0 ? 0
                : (size - 1) * (o.getNormalSliderWidth() + o.getSliderGap()) + o.getCheckedSliderWidth();
        int w = (int) Math.ceil(width) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(sliderHeight(o)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        IndicatorOptions o = mIndicatorOptions;
        int size = getPageSize();
        if (size <= 0) {
            return;
        }
        int current = getCurrentPosition();
        float progress = getSlideProgress();
        float normal = o.getNormalSliderWidth();
        float checked = o.getCheckedSliderWidth();
        float height = sliderHeight(o);
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - height) / 2;
        float x = getPaddingLeft();
        for (int i = 0; i < size; i++) {
            float share;
            if (i == current) {
                share = 1 - progress;
            } else if (i == current + 1) {
                share = progress;
            } else {
                share = 0;
            }
            float width = normal + (checked - normal) * share;
            mPaint.setColor((Integer) mEvaluator.evaluate(share, o.getNormalSliderColor(), o.getCheckedSliderColor()));
            mRect.set(x, top, x + width, top + height);
            if (o.getIndicatorStyle() == STYLE_CIRCLE) {
                canvas.drawCircle(mRect.centerX(), mRect.centerY(), Math.min(width, height) / 2, mPaint);
            } else {
                float radius = o.getIndicatorStyle() == 4 ? height / 2 : 0;
                canvas.drawRoundRect(mRect, radius, radius, mPaint);
            }
            x += width + o.getSliderGap();
        }
    }
}
