/*
 * A text span that draws its characters over a rounded rectangle of a given color. getSize
 * reserves the text width plus one radius of padding on each side, and draw fills that width
 * before drawing the text inset by the radius. draw relies on the width that getSize stored
 * earlier, so layout must measure the span before it is drawn.
 */
package com.welnotix.android.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RadiusBackgroundSpan extends ReplacementSpan {
    private int backgroundColor;
    private int radius;
    /**
     * Set by getSize and read by draw; it stays 0 until the span has been measured.
     */
    private int width;

    public RadiusBackgroundSpan(int backgroundColor, int radius) {
        this.backgroundColor = backgroundColor;
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.save();
        int color = paint.getColor(); // 先保存
        paint.setColor(backgroundColor);
        paint.setAntiAlias(true); // 抗锯齿
        // Spans the font's ascent to descent around the baseline y; ascent is negative, so top is
        // above the baseline.
        RectF rect = new RectF(x, y + paint.ascent(), x + width, y + paint.descent());
        canvas.drawRoundRect(rect, radius, radius, paint);

        paint.setColor(color); // 换成原来的颜色去绘制文本


        // Starts the text one radius in: with radius 8 and text 50 px wide the box is 66 px wide
        // and the text sits 8 px from each edge.
        canvas.drawText(text, start, end, x + radius, y, paint);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // fm is left unchanged, so the span keeps the line height of the surrounding text.
        width = (int) (radius * 2 + paint.measureText(text, start, end));
        return width;
    }
}
