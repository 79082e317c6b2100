/*
 * Draws a red point that steps around the view's edge every 136 ms, appending its position to a
 * list that is redrawn in full each frame. The border therefore fills in and stays filled, rather
 * than fading. setAnimationEnabled(false) resets the offset and clears the list, and a later call
 * with true restarts the loop.
 */
package com.welnotix.android.widget.live.gift;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welnotix.android.framework.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 闪烁边框动画
 */

public class ShimmerBorderViewT extends View {

    private static final int FRAME_DELAY_MS = 136; // 每帧之间的延迟(ms)
    private static final int moveStep = DisplayUtils.dpToPx(2);
    private static final int strokeWidth = DisplayUtils.dpToPx(2);
    private Paint paint;
    private int offset, width, height;
    private List<Path> paths = new ArrayList<Path>();
    private boolean animating = true;

    public ShimmerBorderViewT(Context context) {
        super(context);
        initPaint(context);
    }

    public ShimmerBorderViewT(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    private void drawShimmer(Canvas canvas) {
        int X = 0, Y = 0;
        // 跑马灯闪烁动画路径，X/Y坐标对应控件坐标
        if (offset < width) {
            X = offset;
            Y = 0;
        } else if (offset < width + height) {
            X = width;
            Y = offset - width;
        } else if (offset < width * 2 + height) {
            X = width * 2 + height - offset;
            Y = height;
        } else {
            X = 0;
            Y = (width + height) * 2 - offset;
        }
        paint.setAlpha(255);
        canvas.drawPoint(X, Y, paint);
        drawPaths(canvas, X, Y);
        offset = (offset + moveStep) % ((width + height) * 2);
        postInvalidateDelayed(FRAME_DELAY_MS);
    }

    private void drawPaths(Canvas canvas, float X, float Y) {
        // Points are never removed here, so the list grows by one per frame until animation is
        // disabled.
        paths.add(new Path(X, Y));
        for (Path point : paths) {
            canvas.drawPoint(point.x, point.y, paint);
        }
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setColor(Color.parseColor("#FF5067"));
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    public void setAnimationEnabled(boolean enabled) {
        // Enabling while already animating does nothing, which avoids posting a second frame loop.
        if (!animating && enabled) {
            // 重启动画
            animating = enabled;
            postInvalidateDelayed(0);
        } else if (!enabled) {
            // 停止动画
            animating = enabled;
            offset = 0;
            if (paths != null) {
                paths.clear();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!this.hasWindowFocus()) {
            return;
        }
        // When animating is false, no next frame is posted, so the loop stops until it is
        // re-enabled or focus returns.
        if (animating) {
            drawShimmer(canvas);
        }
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
            // Regaining focus requests an immediate frame, which resumes the loop if animation is
            // enabled.
            postInvalidateDelayed(0);
        }
    }

    private class Path {
        float x;
        float y;

        public Path(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

}
