/*
 * Animates a shimmering border in which a point travels clockwise around the view's edge, leaving
 * a trail of fading points, while star bitmaps appear at random spots, fade in, hold, spin and
 * fade out. Each onDraw that has window focus draws one frame and posts the next one 20 ms later,
 * so the loop drives itself. A draw without focus posts nothing, which halts the loop until focus
 * returns. The trail and star lists carry state from frame to frame, and the edge geometry comes
 * from the size recorded in onMeasure.
 */
package com.welnotix.android.widget.live.gift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.xiaoneng.xnchatui.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 边框闪烁动画
 *
 */

public class ShimmerBorderView extends View {

    private static final int FRAME_DELAY_MS = 20; // 每帧之间的延迟(ms)
    private static final int moveStep = DisplayUtils.dpToPx(2);      // 点每帧移动步长(px)
    private static final int strokeWidth = DisplayUtils.dpToPx(4); // 点的大小
    private Paint paint;
    private int offset, width, height; // 偏移量及控件宽高
    private boolean drawPoints = true; // 是否画点
    /**
     * Each trail point starts at alpha 1.0 and loses 0.03 per frame, so it is removed after about
     * 34 frames.
     */
    private List<Path> paths = new ArrayList<Path>();
    private List<Star> stars = new ArrayList<Star>();
    private int pathTick;
    private int starTick;
    /**
     * A star is added on every frame whose starTick is at most this limit. With the default 0,
     * that is one star every 15 frames; with 2, it is three consecutive frames out of every 15.
     */
    private int starSpawnLimit;

    private Matrix matrix;
    private Bitmap starBitmap;
    /**
     * A period of 1 keeps pathTick at 0, so a trail point is added on every frame.
     */
    private static final int PATH_SPAWN_PERIOD = 1;
    private static final int STAR_SPAWN_PERIOD = 15;

    public ShimmerBorderView(Context context) {
        super(context);
        initPaint(context);
    }

    public ShimmerBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    /**
     * Maps offset onto the perimeter. For a 100x50 view the perimeter is 300: offset 120 gives
     * (100, 20) on the right edge, 200 gives (50, 50) on the bottom, and 270 gives (0, 30) on the
     * left.
     */
    private void drawShimmer(Canvas canvas) {
        int X = 0;
        int Y = 0;
        if (offset < width) { //顶边从左向→移动
            X = offset;
            Y = 0;
        } else if (offset < width + height) { //右边向↓移动
            X = width;
            Y = offset - width;
        } else if (offset < width * 2 + height) { //底边从右向←移动
            X = width * 2 + height - offset;
            Y = height;
        } else { //左边向↑移动
            X = 0;
            Y = (width + height) * 2 - offset;
        }
        paint.setAlpha(255);
        if (drawPoints) {
            canvas.drawPoint(X, Y, paint);
        }
        drawPaths(canvas, X, Y);
        drawStars(canvas);
        pathTick = (pathTick + 1) % PATH_SPAWN_PERIOD;
        starTick = (starTick + 1) % STAR_SPAWN_PERIOD;
        // Wraps at the perimeter, which relies on a measured, non-zero size.
        offset = (offset + moveStep) % ((width + height) * 2);
        postInvalidateDelayed(FRAME_DELAY_MS);
    }

    private void drawPaths(Canvas canvas, float X, float Y) {
        // A trail point is fading on the same frame it is added, so it is first drawn at 0.97.
        if (pathTick == 0) {
            paths.add(new Path(X, Y));
        }
        Iterator<Path> iterator = paths.iterator();
        while (iterator.hasNext()) {
            Path path = iterator.next();
            path.fade();
            if (path.alpha <= 0) {
                iterator.remove();
                continue;
            }
            paint.setAlpha((int) (path.alpha * 255));
            if (drawPoints) {
                canvas.drawPoint(path.x, path.y, paint);
            }
        }
    }

    private void drawStars(Canvas canvas) {
        if (starTick <= starSpawnLimit) {
            // Spawn positions are limited to the view size minus the bitmap size, so the unscaled
            // star stays inside the view.
            stars.add(new Star(width - starBitmap.getWidth(), height - starBitmap.getHeight()));
        }
        Iterator<Star> iterator = stars.iterator();
        while (iterator.hasNext()) {
            Star star = iterator.next();
            star.update();
            if (star.alpha <= 0) {
                iterator.remove();
                continue;
            }
            paint.setAlpha((int) (star.alpha * 255));
            matrix.reset();
            // Rotates and scales about the bitmap centre and then moves it into place, so a star
            // grows as it fades in and shrinks as it fades out.
            matrix.postRotate(star.rotation, starBitmap.getWidth() / 2, starBitmap.getHeight() / 2);
            matrix.postScale(star.alpha, star.alpha, starBitmap.getWidth() / 2, starBitmap.getHeight() / 2);
            matrix.postTranslate(star.x, star.y);
            canvas.drawBitmap(starBitmap, matrix, paint);
        }
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.white));
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL);
        matrix = new Matrix();
        try {
            starBitmap = BitmapFactory.decodeResource(context.getResources(), com.zallevan.android.R.drawable.splash_star);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Cache.flushCache();
            System.gc();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!this.hasWindowFocus()) {
            return;
        }
        drawShimmer(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if (hasWindowFocus) {
            // Restarts the frame loop one second after focus returns.
            postInvalidateDelayed(1000);
        }
    }

    public void setDrawPoint(boolean isDraw) {
        drawPoints = isDraw;
    }


    /**
     * A stroke width of 0 makes the paint draw hairline, one-pixel points.
     */
    public void setShimmerBorderStyle(int limit) {
        paint.setStrokeWidth(0);
        starSpawnLimit = limit;
    }

    private class Path {
        float x, y;
        float alpha = 1.0f;
        float fadeStep = 0.03f;

        public Path(float x, float y) {
            this.x = x;
            this.y = y;
        }

        private void fade() {
            alpha -= fadeStep;
        }
    }

    private class Star {
        float x, y;
        float rotation;
        float alpha = 0.01f;
        float fadeSpeed = 0.03f;
        boolean fadingIn = true;
        int holdTicks = 0;
        static final int MAX_HOLD_TICKS = 50;
        int rotationDirection = 1;

        public Star(int width, int height) {
            Random r = new Random();
            x = r.nextFloat() * width;
            y = r.nextFloat() * height;
            rotationDirection = r.nextBoolean() ? 1 : -1;
        }

        /**
         * Rotation moves by 0.9 degrees per frame (30 × 0.03) in the star's chosen direction.
         * Alpha rises from 0.01 by 0.03 per frame and is clamped at 1.0. The star then holds for
         * 50 frames, fades out, and is removed by drawStars once alpha reaches 0.
         */
        private void update() {
            rotation += rotationDirection * 30 * fadeSpeed;
            if (alpha >= 1.0f && fadingIn) {
                if (++holdTicks >= MAX_HOLD_TICKS) {
                    fadingIn = false;
                }
                return;
            }
            if (fadingIn) {
                alpha += fadeSpeed;
            } else {
                alpha -= fadeSpeed;
            }
            alpha = Math.min(alpha, 1.0f);
        }
    }
}
