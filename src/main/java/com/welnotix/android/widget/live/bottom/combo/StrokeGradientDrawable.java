/*
 * Wraps a GradientDrawable and records each fill colour, corner radius, stroke width and stroke
 * colour passed on to it, so the getters return the last values set.
 */
package com.welnotix.android.widget.live.bottom.combo;

import android.graphics.drawable.GradientDrawable;

/**
 * A GradientDrawable together with the fill colour, stroke and corner radius it was last given,
 * so they can be read back while animating.
 */
public class StrokeGradientDrawable {

    private final GradientDrawable mGradientDrawable;
    private int mStrokeWidth;
    private int mStrokeColor;
    private int mColor;
    private float mRadius;

    public StrokeGradientDrawable(GradientDrawable drawable) {
        mGradientDrawable = drawable;
    }

    public GradientDrawable getGradientDrawable() {
        return mGradientDrawable;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
        mGradientDrawable.setColor(color);
    }

    public float getCornerRadius() {
        return mRadius;
    }

    public void setCornerRadius(float radius) {
        mRadius = radius;
        mGradientDrawable.setCornerRadius(radius);
    }

    /**
     * GradientDrawable takes stroke width and colour in one call, so each stroke setter resends
     * the stored other half; a width set before any colour pairs with the default stored colour.
     */
    public void setStrokeWidth(int strokeWidth) {
        mStrokeWidth = strokeWidth;
        mGradientDrawable.setStroke(strokeWidth, mStrokeColor);
    }

    public void setStrokeColor(int strokeColor) {
        mStrokeColor = strokeColor;
        mGradientDrawable.setStroke(mStrokeWidth, strokeColor);
    }
}
