/*
 * Draws the selected-tab line of a magicindicator navigator. The navigator hands over tab bounds
 * through onPositionDataProvide, and each onPageScrolled blends the current and next tab's edges
 * into lineRect by the scroll offset. onDraw paints that rectangle with a left-to-right gradient.
 * The page selection and scroll-state callbacks do nothing.
 */
package com.welnotix.android.widget.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

/**
 * Tab indicator of a CommonNavigator: a rounded line under the selected title, filled with a
 * horizontal gradient, that slides and stretches to the next title while the pager scrolls.
 * The modes are those of {@link LinePagerIndicator}: match the title edges, wrap the title text,
 * or a fixed line width centred under the title.
 */
public class GradientLinePagerindicator extends View implements IPagerIndicator {

    private int mode = LinePagerIndicator.MODE_MATCH_EDGE;
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    /**
     * Gap in pixels between the line's bottom and the view's bottom.
     */
    private float yOffset;
    private float lineHeight;
    /**
     * Inset in pixels from each side of the tab or content bounds; it is not used in exact mode.
     */
    private float xOffset;
    /**
     * Line length in pixels for MODE_EXACTLY; it defaults to 10dp, and the height defaults to 3dp.
     */
    private float lineWidth;
    private float roundRadius;
    private int startColor = Color.WHITE;
    private int endColor = Color.WHITE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bounds computed in onPageScrolled; they stay empty until the first scroll call, so nothing
     * is drawn before it.
     */
    private final RectF lineRect = new RectF();
    private List<PositionData> positionDataList;

    public GradientLinePagerindicator(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        float density = context.getResources().getDisplayMetrics().density;
        lineHeight = 3 * density;
        lineWidth = 10 * density;
    }

    /** Colours at the left and the right end of the line. */
    public void setGradientColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (lineRect.width() <= 0) {
            return;
        }
        // A new gradient spans the current line bounds on every draw, so both colours stay at the
        // line's ends as it moves and stretches.
        paint.setShader(new LinearGradient(lineRect.left, 0, lineRect.right, 0, startColor, endColor,
                Shader.TileMode.CLAMP));
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positionDataList == null || positionDataList.isEmpty()) {
            return;
        }
        int last = positionDataList.size() - 1;
        // Both indices are clamped into the list, so on the last tab current and next are the same
        // and the line stays put.
        PositionData current = positionDataList.get(Math.max(0, Math.min(position, last)));
        PositionData next = positionDataList.get(Math.max(0, Math.min(position + 1, last)));
        float leftX = leftOf(current);
        float nextLeftX = leftOf(next);
        float rightX = rightOf(current);
        float nextRightX = rightOf(next);
        // The left and right edges use their own interpolators. With linear ones, offset 0.5,
        // current tab edges 0 and 100 and next tab edges 120 and 200, the line spans 60 to 150.
        lineRect.left = leftX + (nextLeftX - leftX) * startInterpolator.getInterpolation(positionOffset);
        lineRect.right = rightX + (nextRightX - rightX) * endInterpolator.getInterpolation(positionOffset);
        // The vertical position depends only on the view height, the line height and yOffset.
        lineRect.top = getHeight() - lineHeight - yOffset;
        lineRect.bottom = getHeight() - yOffset;
        invalidate();
    }

    private float leftOf(PositionData data) {
        if (mode == LinePagerIndicator.MODE_WRAP_CONTENT) {
            return data.mContentLeft + xOffset;
        } else if (mode == LinePagerIndicator.MODE_EXACTLY) {
            // Centres a line of lineWidth under the tab: a tab at 100 with width 80 and lineWidth
            // 20 gives left 130 and right 150.
            return data.mLeft + (data.width() - lineWidth) / 2;
        }
        return data.mLeft + xOffset;
    }

    private float rightOf(PositionData data) {
        if (mode == LinePagerIndicator.MODE_WRAP_CONTENT) {
            return data.mContentRight - xOffset;
        } else if (mode == LinePagerIndicator.MODE_EXACTLY) {
            return data.mLeft + (data.width() + lineWidth) / 2;
        }
        return data.mRight - xOffset;
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        // Keeps the given list itself; onPageScrolled reads it on each call.
        positionDataList = dataList;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        // Mode, line height and line width are read only in onPageScrolled, so changes show from
        // the next scroll call.
        this.mode = mode;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
        // The radius is read in onDraw, so a redraw is enough.
        invalidate();
    }

    public Interpolator getStartInterpolator() {
        return startInterpolator;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        // Null falls back to linear interpolation, so onPageScrolled never needs a null check.
        this.startInterpolator = startInterpolator != null ? startInterpolator : new LinearInterpolator();
    }

    public Interpolator getEndInterpolator() {
        return endInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator != null ? endInterpolator : new LinearInterpolator();
    }
}
