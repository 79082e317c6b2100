/*
 * Draws a gift bitmap drifting upward on a SurfaceView along ten randomized curves. attachSurface
 * resets progress, builds the paths once and starts a one-second animator that moves progress
 * along a path length. The owning view's draw loop calls drawFrame with a frame counter; drawFrame
 * draws the bitmap at the same distance along every path and fades it over the last FADE_FRAMES of
 * TOTAL_FRAMES. progress is written by the animator and read by drawFrame, and nothing is drawn
 * until setBitmap supplies a bitmap.
 */
package com.welnotix.android.widget.live.gift;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.welnotix.android.framework.utils.DisplayUtils;

import java.util.Random;

public class GiftFlyShape {
    private final static int FADE_FRAMES = 20;
    private final static int TOTAL_FRAMES = 40;
    /**
     * Number of curves, so each frame draws the bitmap this many times.
     */
    private final int pathSpread = 10;

    private Path[] paths;
    private PathMeasure[] pathMeasures;
    private float[] posTan;

    private View view;
    private SurfaceHolder surfaceHolder;

    private float progress = 0;
    private ValueAnimator animator;

    private Paint paint = new Paint();
    private Bitmap bitmap = null;
    private Random random = new Random();

    private int startFrame = 0;

    public GiftFlyShape(SurfaceView view) {
        this.view = view;
    }

    /**
     * Runs once; later calls return at once. Each curve starts at a random x on the view's bottom
     * edge, bends through y 200 at a quarter or three quarters of screen width in turn, and ends
     * at a random x at y 0.
     */
    private void initPaths(int width) {
        if (paths != null || pathMeasures != null) {
            return;
        }
        paths = new Path[pathSpread];
        pathMeasures = new PathMeasure[pathSpread];
        int startX = DisplayUtils.getScreenWidth() / 2;
        for (int i = 0; i < pathSpread; i++) {
            Path path = new Path();
            path.moveTo((random.nextFloat() * width), view.getBottom());
            if (i % 2 == 0) {
                path.quadTo(startX / 2, 200, (random.nextFloat() * width), 0);
            } else {
                path.quadTo((startX / 2) + startX, 200, (random.nextFloat() * width), 0);
            }
            paths[i] = path;
            pathMeasures[i] = new PathMeasure(path, false);
        }

        posTan = new float[2];
    }

    /**
     * The animator's range is the length of a fixed centred reference curve, not of the random
     * curves, so every curve shares one distance value. PathMeasure clamps a distance beyond a
     * curve's length to its end point.
     */
    private void startFlyAnimation() {
        Path path = new Path();
        int startX = DisplayUtils.getScreenWidth() / 2;
        path.moveTo(startX, view.getBottom());
        path.quadTo(startX / 2, 200, startX, 0);
        PathMeasure pathMeasure = new PathMeasure(path, false);
        float length = pathMeasure.getLength();

        //飘动速度
        animator = ValueAnimator.ofFloat(0, length);
        animator.setInterpolator(new LinearInterpolator());
        // The distance grows at a constant rate over 1000 ms.
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
            }
        });
        animator.start();
    }

    private void ensureVisible() {
        if (view.getVisibility() != View.VISIBLE)
            view.setVisibility(View.VISIBLE);
    }

    public void attachSurface(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        progress = 0;
        initPaths(DisplayUtils.getScreenWidth());
        if (this.surfaceHolder != null) {
            startFlyAnimation();
        }
    }

    public void cancelAnimation(){
        if (animator != null) {
            // end() jumps to the final value, so progress is left at the full length.
            animator.end();
            animator = null;
        }
    }

    public void endAnimationOnUi() {
        // The cast requires the view to have been created with an Activity context.
        final Activity context=(Activity) view.getContext();
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (animator != null) {
                    animator.end();
                    animator = null;
                }

            }
        });
        ((GiftShapeAnimationView)view).stopDrawThread();
    }

    public int getStartFrame() {
        return startFrame;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        ensureVisible();
    }

    /**
     * The frame count is relative to startFrame, which is always 0 here. Alpha is 255 while at
     * least 20 frames remain, then falls: frame 30 gives 255*10/20 = 127 and frame 39 gives 12.
     * Frames 40 and later draw nothing.
     */
    public void drawFrame(Canvas canvas, int currentFrame) {
        final int frame = currentFrame - startFrame;
        if (bitmap == null || frame >= TOTAL_FRAMES) {
            return;
        }
        paint.reset();
        //淡出
        paint.setAlpha(255 * (Math.min(FADE_FRAMES, TOTAL_FRAMES - frame)) / FADE_FRAMES);
        for (PathMeasure pathMeasure : pathMeasures) {
            // The extra 50 puts the bitmap 50 px further along each curve than progress. The
            // bitmap is centred horizontally on the point, with its top edge at the point's y.
            pathMeasure.getPosTan(progress + 50, posTan, null);
            canvas.drawBitmap(bitmap, posTan[0] - bitmap.getWidth() / 2, posTan[1], paint);
        }
    }

    public int getTotalFrames() {
        return TOTAL_FRAMES;
    }
}
