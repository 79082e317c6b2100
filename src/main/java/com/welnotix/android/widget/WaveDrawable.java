/*
 * Draws a level meter over an icon. The mask bitmap fills the bounds, then the bitmap loaded from
 * imageRes is drawn clipped to a region that rises from the bottom to waveLevel and ends in a sine
 * curve. Two separate motions drive it. start and stop schedule run every FRAME_DELAY ms to slide
 * the wave sideways, and the ValueAnimator given to setWaveAnimator writes levels through
 * setWaveLevel. With reset enabled, each animator run that ends without cancel starts a
 * RESET_DURATION fall from the current level to 0, and the listener is told if that fall finishes
 * uncancelled.
 */
package com.welnotix.android.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Microphone level drawable: the mask image (the idle icon) is drawn whole, and the coloured
 * image fills it from the bottom up to the current level (0..1) under a moving sine wave.
 * The level is driven by a ValueAnimator ({@link #setWaveAnimator}); with reset enabled, the level
 * falls back to 0 after each animation and the {@link ResetEndListener} is told when it got there.
 */
public class WaveDrawable extends Drawable implements Animatable, Runnable {

    /** Told when the level has fallen back to 0. */
    public interface ResetEndListener {
        void onResetEnd();
    }

    private static final long FRAME_DELAY = 16L;
    private static final long RESET_DURATION = 600L;

    private final Bitmap fillBitmap;
    private Bitmap maskBitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Path wavePath = new Path();

    /**
     * Kept within 0..1 by setWaveLevel. At 0, draw paints only the mask.
     */
    private float waveLevel;
    /**
     * Phase shift added to x in the sine. It grows by a step on each frame in run.
     */
    private int waveOffset;
    private int waveLength = 100;
    /**
     * The wave's amplitude, 3dp; at density 2 that is 6px above and below the level line.
     */
    private float waveHeight;
    private boolean waveEnabled = true;
    private boolean resetEnabled;
    private boolean running;
    private ResetEndListener resetEndListener;
    private ValueAnimator waveAnimator;
    private ValueAnimator resetAnimator;

    public WaveDrawable(Context context, int imageRes) {
        fillBitmap = BitmapFactory.decodeResource(context.getResources(), imageRes);
        waveHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 is the Drawable convention for having no intrinsic size.
        return fillBitmap != null ? fillBitmap.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return fillBitmap != null ? fillBitmap.getHeight() : -1;
    }

    public float getWaveLevel() {
        return waveLevel;
    }

    public void setWaveLevel(float level) {
        // Clamped: 1.4 becomes 1 and -0.2 becomes 0.
        waveLevel = Math.max(0f, Math.min(1f, level));
        invalidateSelf();
    }

    /** Horizontal shift of the wave per frame, in px. */
    public void setWaveOffset(int offset) {
        waveOffset = offset;
    }

    /** Length of one wave period, in px. */
    public void setWaveLength(int length) {
        // Kept at least 1, so the division by waveLength in draw never divides by zero.
        waveLength = Math.max(1, length);
    }

    public void setWaveEnabled(boolean enabled) {
        waveEnabled = enabled;
        invalidateSelf();
    }

    public void setResetEnabled(boolean enabled) {
        resetEnabled = enabled;
    }

    public void setResetEndListener(ResetEndListener listener) {
        resetEndListener = listener;
    }

    /** Image drawn under the fill (the icon when nobody speaks). */
    public void setMaskBitmap(Bitmap bitmap) {
        maskBitmap = bitmap;
        invalidateSelf();
    }

    public ValueAnimator getWaveAnimator() {
        return waveAnimator;
    }

    /** Animator whose float values are the levels; each of its runs drives the fill. */
    public void setWaveAnimator(ValueAnimator animator) {
        if (waveAnimator != null) {
            // The old animator's listeners are removed, so it stops writing levels into this
            // drawable.
            waveAnimator.removeAllUpdateListeners();
            waveAnimator.removeAllListeners();
        }
        waveAnimator = animator;
        if (animator == null) {
            return;
        }
        // The cast expects a float animator, such as one from ValueAnimator.ofFloat.
        animator.addUpdateListener(a -> setWaveLevel((float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator calls onAnimationEnd after onAnimationCancel as well. This flag keeps
            // a cancelled run from starting the reset.
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator a) {
                // Cleared at each start, because the same listener serves every run of the
                // animator.
                cancelled = false;
                if (resetAnimator != null) {
                    // A new run cancels a fall still in progress, so the two animators don't write
                    // conflicting levels.
                    resetAnimator.cancel();
                }
            }

            @Override
            public void onAnimationCancel(Animator a) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (!cancelled && resetEnabled) {
                    startReset();
                }
            }
        });
    }

    private void startReset() {
        // Starts from whatever level is showing. For example, it goes from 0.7 to 0 over
        // RESET_DURATION ms.
        resetAnimator = ValueAnimator.ofFloat(waveLevel, 0f);
        resetAnimator.setDuration(RESET_DURATION);
        resetAnimator.addUpdateListener(a -> setWaveLevel((float) a.getAnimatedValue()));
        resetAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator a) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                // A new waveAnimator run cancels this fall, and then the listener is not told.
                if (!cancelled && resetEndListener != null) {
                    resetEndListener.onResetEnd();
                }
            }
        });
        resetAnimator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (maskBitmap != null) {
            canvas.drawBitmap(maskBitmap, null, b, paint);
        }
        if (fillBitmap == null || waveLevel <= 0f) {
            return;
        }
        // Example: bounds from 0 to 100 in height at level 0.3 give a top of 70, so the lower 30
        // px are filled.
        float top = b.bottom - b.height() * waveLevel;
        wavePath.reset();
        wavePath.moveTo(b.left, b.bottom);
        // At a full level, or with the wave disabled, the top edge is a flat line at top. At level
        // 1 that edge lies exactly on the bounds' top.
        if (waveEnabled && waveLevel < 1f) {
            for (int x = b.left; x <= b.right; x += 2) {
                // Samples every 2 px. With waveLength 100 and waveOffset 0, the point 25 px from
                // the left gives an angle of π/2, so y = top + waveHeight.
                double angle = 2 * Math.PI * (x - b.left + waveOffset) / waveLength;
                wavePath.lineTo(x, (float) (top + waveHeight * Math.sin(angle)));
            }
        } else {
            wavePath.lineTo(b.left, top);
            wavePath.lineTo(b.right, top);
        }
        // Returns along the bottom edge to close the fill region.
        wavePath.lineTo(b.right, b.bottom);
        wavePath.close();
        canvas.save();
        canvas.clipPath(wavePath);
        canvas.drawBitmap(fillBitmap, null, b, paint);
        canvas.restore();
    }

    @Override
    public void start() {
        if (running) {
            return;
        }
        running = true;
        scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** One frame of the moving wave. */
    @Override
    public void run() {
        if (!running) {
            return;
        }
        // Each frame moves the wave by 1/40 of its length, at least 1 px. A length of 100 gives 2
        // px per frame, so one period passes in 50 frames.
        waveOffset += Math.max(1, waveLength / 40);
        invalidateSelf();
        // The drawable reschedules itself. stop unschedules it, and the running check above also
        // drops a frame that is already queued.
        scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
    }

    /** Stops everything and drops the images. */
    public void release() {
        stop();
        if (waveAnimator != null) {
            waveAnimator.cancel();
        }
        if (resetAnimator != null) {
            resetAnimator.cancel();
        }
        // Only the mask reference is cleared here; the fill bitmap is final.
        maskBitmap = null;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT, because the bitmaps and the wave-shaped clip leave parts of the bounds
        // unpainted or partly transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
