/*
 * Shows a loading animation in which a plane bitmap bobs up and down. Each time the view is
 * attached to a window it creates a fresh PlaneBumpIndicator and binds itself to it. The
 * indicator's animators start after the first layout, or on a later attach, and every frame is
 * drawn by the indicator with this view's paint. Detaching cancels the animators and releases the
 * indicator, and visibility changes end or restart them.
 */
package com.welnotix.android.widget.common.loading;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    /**
     * Null until the first attach, then replaced by a new PlaneBumpIndicator on every attach to a
     * window.
     */
    private BaseIndicatorController indicator;

    private Paint paint;
    private int color;

    /**
     * Set by the first onLayout and never cleared, so it stays true across detach and reattach;
     * onAttachedToWindow reads it to decide whether it must start the animators itself.
     */
    private boolean laidOut;

    public static final int DEFAULT_SIZE = 80;

    public AVLoadingIndicatorView(final Context context) {
        super(context);
        this.initPaint(null, 0);
    }

    public AVLoadingIndicatorView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.initPaint(attrs, 0);
    }

    public AVLoadingIndicatorView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.initPaint(attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AVLoadingIndicatorView(final Context context, final AttributeSet attrs,
                                  final int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initPaint(attrs, defStyleAttr);
    }

    private void initIndicator() {
        this.indicator = new PlaneBumpIndicator(this.getContext().getResources());
        this.indicator.attachView(this);
    }

    /**
     * Builds one blue, filled, anti-aliased paint that is handed to the indicator on every draw.
     */
    private void initPaint(AttributeSet attrs, int defStyle) {
        this.color = Color.BLUE;

        this.paint = new Paint();
        this.paint.setColor(this.color);
        this.paint.setStyle(Style.FILL);
        this.paint.setAntiAlias(true);
    }

    /**
     * EXACTLY uses the parent's size, AT_MOST caps the default at that size, and any other mode
     * keeps the default; e.g. a default of 450 px under AT_MOST 300 gives 300, and under AT_MOST
     * 600 gives 450.
     */
    private int measureDimension(int defaultSize, int measureSpec) {
        final int mode = MeasureSpec.getMode(measureSpec);
        final int size = MeasureSpec.getSize(measureSpec);

        int result = defaultSize;

        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else if (mode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultSize, size);
        }

        return result;
    }

    /**
     * starting animation
     */
    void startAnimation() {
        // Replaces the indicator's stored animator list with a newly created one, so the indicator
        // must already have been set by onAttachedToWindow.
        this.indicator.initAnimators();
    }

    /**
     * rendering indicator
     *
     * @param canvas
     */
    void drawIndicator(final Canvas canvas) {
        this.indicator.draw(canvas, this.paint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initIndicator();
        // A new indicator has no animators, so after an earlier layout they are created and
        // started here; otherwise the first layout creates them.
        if (this.laidOut) {
            if(this.indicator != null) {
                this.startAnimation();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Running animators are cancelled before release, so their update listeners stop
        // requesting redraws of a view that has left the window; the next attach builds a new
        // indicator.
        super.onDetachedFromWindow();
        if (this.indicator != null) {
            this.indicator.setAnimStatus(BaseIndicatorController.AnimStatus.CANCEL);
            this.indicator.release();
        }

    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        this.drawIndicator(canvas);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The guard creates animators once per indicator here; later attaches create them in
        // onAttachedToWindow. createAnimators also starts them, so a second
        // call would leave an extra running set.
        if (!this.laidOut) {
            this.laidOut = true;
            this.startAnimation();
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The default height adds the bump distance to the bitmap height, leaving room for the
        // bitmap when the animation shifts it down by up to BUMP_DISTANCE.
        int width = PlaneBumpIndicator.BITMAP_WIDTH;
        int height = PlaneBumpIndicator.BITMAP_HEIGHT + PlaneBumpIndicator.BUMP_DISTANCE;

        width = this.measureDimension(width, widthMeasureSpec);
        height = this.measureDimension(height, heightMeasureSpec);
        this.setMeasuredDimension(width, height);
    }

    @Override
    public void setVisibility(final int v) {
        // Only a real change is acted on: hiding ends running animators and showing starts those
        // not running, and setAnimStatus does nothing before animators exist.
        if (this.getVisibility() != v) {
            super.setVisibility(v);
            if (v == GONE || v == INVISIBLE) {
                if(this.indicator != null) {
                    this.indicator.setAnimStatus(BaseIndicatorController.AnimStatus.END);
                }
            } else {
                if(this.indicator != null) {
                    this.indicator.setAnimStatus(BaseIndicatorController.AnimStatus.START);
                }
            }
        }
    }
}
