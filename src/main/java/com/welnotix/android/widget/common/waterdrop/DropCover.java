package com.welnotix.android.widget.common.waterdrop;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen overlay for dragging a badge like a water drop. The badge's bitmap follows the
 * finger, joined to where it started by a stretched neck that gets thinner with the distance;
 * past the maximum drag distance the neck breaks. Released while broken, the badge bursts into
 * {@link Particle}s and the listener hears that the drag completed (the original view stays
 * hidden); released while still joined, the original view is shown again. Either way the
 * overlay then takes itself off the window.
 */
public class DropCover extends View {

    public interface OnDragCompeteListener {
        /** The badge was dragged past the maximum distance and burst. */
        void onDragComplete();
    }

    private static final long BURST_DURATION_MS = 400;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path neckPath = new Path();
    private final List<Particle> particles = new ArrayList<>();

    private Bitmap target;
    private OnDragCompeteListener onDragCompeteListener;
    private int statusBarHeight;
    private float maxDragDistance;

    /** Center of the badge where the drag began (window coordinates). */
    private float startX;
    private float startY;
    /** Current center of the dragged badge. */
    private float curX;
    private float curY;
    private boolean broken;
    private boolean bursting;
    private float burstFraction;

    public DropCover(Context context) {
        super(context);
        paint.setColor(Color.RED);
        maxDragDistance = 80 * context.getResources().getDisplayMetrics().density;
    }

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    public void setMaxDragDistance(int maxDistance) {
        this.maxDragDistance = maxDistance;
    }

    public void setOnDragCompeteListener(OnDragCompeteListener listener) {
        this.onDragCompeteListener = listener;
    }

    public void setTarget(Bitmap target) {
        this.target = target;
        broken = false;
        bursting = false;
        particles.clear();
    }

    /**
     * Places the badge at its view's screen position (top-left corner of the view).
     */
    public void setTargetPosition(float x, float y) {
        float halfW = target == null ? 0 : target.getWidth() / 2f;
        float halfH = target == null ? 0 : target.getHeight() / 2f;
        startX = x + halfW;
        startY = y - statusBarHeight + halfH;
        curX = startX;
        curY = startY;
        invalidate();
    }

    /**
     * Moves the badge to the finger (raw screen coordinates).
     */
    public void updatePosition(float x, float y) {
        curX = x;
        curY = y - statusBarHeight;
        if (!broken && distance() > maxDragDistance) {
            broken = true;
        }
        invalidate();
    }

    public void dragStart(View view, float x, float y) {
        updatePosition(x, y);
    }

    public void dragEnd(final View view, float x, float y) {
        updatePosition(x, y);
        if (broken) {
            burst(view);
        } else {
            view.setVisibility(View.VISIBLE);
            detach();
        }
    }

    private void burst(final View view) {
        bursting = true;
        particles.clear();
        int color = sampleColor();
        float size = target == null ? 20 : Math.max(target.getWidth(), target.getHeight());
        for (int i = 0; i < Particle.getCount(); i++) {
            particles.add(new Particle(curX, curY, color, size * 1.5f, size / 6f));
        }
        final OnDragCompeteListener listener = onDragCompeteListener;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(BURST_DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                burstFraction = (float) animation.getAnimatedValue();
                invalidate();
                if (burstFraction >= 1f) {
                    bursting = false;
                    particles.clear();
                    detach();
                }
            }
        });
        animator.start();
        if (listener != null) {
            listener.onDragComplete();
        }
    }

    private int sampleColor() {
        if (target == null || target.isRecycled()) {
            return Color.RED;
        }
        int pixel = target.getPixel(target.getWidth() / 2, target.getHeight() / 2);
        return Color.alpha(pixel) == 0 ? Color.RED : pixel;
    }

    private void detach() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (getParent() != null && params instanceof WindowManager.LayoutParams) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.removeView(this);
            }
        }
    }

    private float distance() {
        return (float) Math.hypot(curX - startX, curY - startY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bursting) {
            for (Particle particle : particles) {
                particle.draw(canvas, paint, burstFraction);
            }
            return;
        }
        if (target == null) {
            return;
        }
        float badgeRadius = Math.min(target.getWidth(), target.getHeight()) / 2f;
        if (!broken) {
            drawNeck(canvas, badgeRadius);
        }
        canvas.drawBitmap(target, curX - target.getWidth() / 2f, curY - target.getHeight() / 2f, null);
    }

    /**
     * The anchor circle shrinks as the badge moves away, and two curves join it to the badge.
     */
    private void drawNeck(Canvas canvas, float badgeRadius) {
        float d = distance();
        if (d < 1f) {
            return;
        }
        float anchorRadius = badgeRadius * Math.max(0.2f, 1f - d / maxDragDistance);
        paint.setColor(sampleColor());
        paint.setAlpha(255);
        canvas.drawCircle(startX, startY, anchorRadius, paint);

        float sin = (curY - startY) / d;
        float cos = (curX - startX) / d;
        float ax1 = startX - anchorRadius * sin;
        float ay1 = startY + anchorRadius * cos;
        float ax2 = startX + anchorRadius * sin;
        float ay2 = startY - anchorRadius * cos;
        float bx1 = curX - badgeRadius * sin;
        float by1 = curY + badgeRadius * cos;
        float bx2 = curX + badgeRadius * sin;
        float by2 = curY - badgeRadius * cos;
        float midX = (startX + curX) / 2f;
        float midY = (startY + curY) / 2f;

        neckPath.reset();
        neckPath.moveTo(ax1, ay1);
        neckPath.quadTo(midX, midY, bx1, by1);
        neckPath.lineTo(bx2, by2);
        neckPath.quadTo(midX, midY, ax2, ay2);
        neckPath.close();
        canvas.drawPath(neckPath, paint);
    }
}
