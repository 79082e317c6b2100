/*
 * A ReplacementSpan that paints its text range with a two-colour linear gradient. getSize measures
 * the range, keeps its width in textWidth and reports the paint's own metrics. draw builds the
 * gradient: horizontal over that width for MODE_WIDTH, and vertical over descent minus ascent for
 * any other mode value.
 */
package com.welnotix.android.widget.common.span;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.style.ReplacementSpan;

public class LinearGradientFontSpan extends ReplacementSpan {
    public static int MODE_WIDTH = 1;
    public static int MODE_HEIGHT = 2;

    private int gradientMode = MODE_WIDTH;
    private int startColor;
    private int endColor;
    private int textWidth;

    public LinearGradientFontSpan(int startColor, int endColor, int mode) {
        super();
        this.startColor = startColor;
        this.endColor = endColor;
        this.gradientMode = mode;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Shader shader;
        // The gradient starts at canvas x 0, not at x. With textWidth 120 it runs from 0 to 120,
        // and REPEAT tiles it beyond that.
        if (gradientMode == MODE_WIDTH) {
            shader = new LinearGradient(0, 0, textWidth, 0, startColor,
                    endColor, Shader.TileMode.REPEAT);
        } else {
            shader = new LinearGradient(0, 0, 0, paint.descent()
                    - paint.ascent(), startColor, endColor, Shader.TileMode.REPEAT);
        }
        paint.setShader(shader);
        // Draw the text with the gradient paint
        canvas.drawText(text, start, end, x, y, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        // Record the text width of this string
        textWidth = (int) paint.measureText(text, start, end);
        Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
        // Copying the paint's metrics leaves the line height as it would be for plain text.
        if (fm != null) {
            // Use the paint's own font metrics unchanged
            fm.top = fmPaint.top;
            fm.ascent = fmPaint.ascent;
            fm.descent = fmPaint.descent;
            fm.bottom = fmPaint.bottom;

        }
        // The size of the string is the measured text width
        return textWidth;
    }
}
