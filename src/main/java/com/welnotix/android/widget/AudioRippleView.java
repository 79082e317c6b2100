package com.welnotix.android.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Speaking indicator around a seat avatar: rings that grow from the initial radius to the edge of
 * the view and fade out while the user speaks. {@link #startRipple()} plays one round.
 */
public class AudioRippleView extends View {

    private static final long DURATION = 1500L;
    private static final int RINGS = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = 0xFF64AFFF;
    private float initRadius;
    private float progress = -1f;
    private ValueAnimator animator;

    public AudioRippleView(Context context) {
        this(context, null);
    }

    public AudioRippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioRippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /** Colour of the rings. */
    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    /** Radius (px) the rings start from, normally the avatar's radius. */
    public void setInitRadius(int initRadius) {
        this.initRadius = initRadius;
    }

    /** Plays one round of rings; a round already running starts over. */
    public void startRipple() {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress < 0f || progress >= 1f) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy) - paint.getStrokeWidth();
        float start = Math.min(initRadius, maxRadius);
        for (int i = 0; i < RINGS; i++) {
            float p = progress - i * (1f / (RINGS + 1));
            if (p < 0f) {
                continue;
            }
            float radius = start + (maxRadius - start) * p;
            int alpha = (int) (255 * (1f - p));
            paint.setColor(color);
            paint.setAlpha(alpha);
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
