/*
 * Draws the image clipped to a rounded rectangle, or to the largest centred circle when
 * isCircle(true) is set, and then strokes an optional border over it. Each setter stores its value
 * and invalidates. onDraw rebuilds the clip path from the current size on every draw, so the
 * values can change at any time.
 */
package com.welnotix.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView clipped to a rounded rectangle (or a circle) with an optional border drawn on top.
 */
public class NiceImageView extends AppCompatImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private boolean isCircle;
    private float cornerRadius;
    private float borderWidth;
    /**
     * The border is white by default, and the constructor sets its width to 1dp from the display
     * density. A colour of 0 (fully transparent) or a width of 0 skips the border in onDraw.
     */
    private int borderColor = Color.WHITE;

    public NiceImageView(Context context) {
        this(context, null);
    }

    public NiceImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NiceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderWidth = context.getResources().getDisplayMetrics().density;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    public void isCircle(boolean isCircle) {
        this.isCircle = isCircle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rect and path are rebuilt on every draw from the current size, partly because
        // rect.inset further down shrinks rect in place.
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        if (isCircle) {
            // The circle's radius is half the shorter side. For example, a 200x120 view gives
            // radius 60, centred at (100, 60).
            clipPath.addCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2f, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        }
        // save and restore limit the clip to the image, so the border drawn afterwards is not
        // clipped.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
        if (borderWidth > 0 && borderColor != 0) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke is centred on its path, so moving the path in by half the width keeps the
            // whole border inside the view. With width 4, the circle's radius drops by 2 and the
            // rect shrinks by 2 on every side.
            float inset = borderWidth / 2f;
            if (isCircle) {
                canvas.drawCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2f - inset, borderPaint);
            } else {
                rect.inset(inset, inset);
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
            }
        }
    }
}
