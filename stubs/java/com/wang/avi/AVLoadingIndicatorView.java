/*
 * Stand-in for AVLoadingIndicatorView (com.wang.avi:library, not served): a loading indicator drawn as three
 * pulsing dots in indicatorColor, animating while visible; show() and hide() make it visible or gone.
 * Attributes in stubs/res/values/avloadingindicatorview.xml; indicatorName is not read (every indicator draws dots).
 */
package com.wang.avi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class AVLoadingIndicatorView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mPhase;
    private int mMinWidth;
    private int mMinHeight;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mMinWidth = (int) (24 * density);
        mMinHeight = (int) (24 * density);
        int color = Color.WHITE;
        if (attrs != null) {
            int id = context.getResources().getIdentifier("indicatorColor", "attr", context.getPackageName());
            if (id != 0) {
                TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
                color = a.getColor(0, color);
                a.recycle();
            }
            id = context.getResources().getIdentifier("minWidth", "attr", context.getPackageName());
            if (id != 0) {
                TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
                mMinWidth = a.getDimensionPixelSize(0, mMinWidth);
                a.recycle();
            }
            id = context.getResources().getIdentifier("minHeight", "attr", context.getPackageName());
            if (id != 0) {
                TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
                mMinHeight = a.getDimensionPixelSize(0, mMinHeight);
                a.recycle();
            }
        }
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * In this stub, show() makes the view visible and starts the dots at once, and hide() removes
     * it at once. The library's show() and hide() are delayed by about 500 ms, and a shown
     * indicator stays up for at least about 500 ms.
     */
    public void show() {
        setVisibility(VISIBLE);
        startAnimation();
    }

    public void hide() {
        stopAnimation();
        setVisibility(GONE);
    }

    private void startAnimation() {
        if (mAnimator != null || getVisibility() != VISIBLE || !isAttachedToWindow()) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(750);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE && getVisibility() == VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In this stub, only minWidth and minHeight plus padding set the size; maxWidth and
        // maxHeight are never read. The library clamps the indicator's size between its min and
        // max attributes.
        setMeasuredDimension(resolveSize(mMinWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(mMinHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float spacing = w / 12f;
        float radius = Math.min((w - spacing * 2) / 6f, h / 2f);
        float cy = getPaddingTop() + h / 2f;
        for (int i = 0; i < 3; i++) {
            float phase = (mPhase + i / 3f) % 1f;
            float scale = 0.4f + 0.6f * (float) Math.abs(Math.cos(Math.PI * phase));
            float cx = getPaddingLeft() + radius + i * (2 * radius + spacing);
            canvas.drawCircle(cx, cy, radius * scale, mPaint);
        }
    }
}
