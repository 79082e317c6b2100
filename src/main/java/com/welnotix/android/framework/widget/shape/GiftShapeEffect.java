/*
 * Draws a heart of repeated gift icons, frame by frame. start fixes the start frame, the icon
 * count, the icon size and each icon's position. drawFrame then clears the canvas and draws the
 * icons due at the given frame. During the first third of the 90 frames the icons appear one after
 * another along the heart; after that all of them pulse in alpha. setMaxWidth only matters if it
 * is called before start, which reads it to size the heart.
 */
package com.welnotix.android.framework.widget.shape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;

/**
 * 连送礼物的闪烁效果：把礼物图标排成心形，逐个点亮后整体闪烁
 * <p>
 * start 记下开始的帧号，之后每帧调用 drawFrame；共 TOTAL_FRAMES 帧。
 */
public class GiftShapeEffect {

    private static final int TOTAL_FRAMES = 90;
    /** 前 1/3 的帧逐个点亮，之后闪烁 */
    private static final int APPEAR_FRAMES = TOTAL_FRAMES / 3;
    private static final int MAX_ICONS = 99;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private float[][] points = new float[0][];
    private int startFrame;
    private int maxWidth;
    private float iconSize;

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * @param startFrame 开始时的帧号
     * @param giftCount  礼物个数，决定图标个数（最多 99）
     * @param bitmap     礼物图标
     */
    public void start(Context context, int startFrame, int giftCount, Bitmap bitmap) {
        this.startFrame = startFrame;
        this.bitmap = bitmap;
        // Clamped to 1..99, so a zero or negative gift count still shows one icon.
        int count = Math.max(1, Math.min(giftCount, MAX_ICONS));
        int width = maxWidth > 0 ? maxWidth : context.getResources().getDisplayMetrics().widthPixels;
        // The curve's x spans [-16, 16], so the heart fills about 0.8 of the width: width 1080
        // gives scale 27 and x from 108 to 972.
        float scale = width * 0.4f / 16f;
        // Width 1080 gives 90 px icons; narrow widths are floored at 24 px.
        iconSize = Math.max(24f, width / 12f);
        points = new float[count][];
        for (int i = 0; i < count; i++) {
            // 心形曲线 x = 16 sin^3 t, y = 13 cos t - 5 cos 2t - 2 cos 3t - cos 4t
            double t = 2 * Math.PI * i / count;
            double x = 16 * Math.pow(Math.sin(t), 3);
            double y = 13 * Math.cos(t) - 5 * Math.cos(2 * t) - 2 * Math.cos(3 * t) - Math.cos(4 * t);
            // y is subtracted because screen y grows downward, which keeps the heart upright
            // around (width/2, width/2).
            points[i] = new float[]{(float) (width / 2f + x * scale), (float) (width / 2f - y * scale)};
        }
    }

    public int getStartFrame() {
        return startFrame;
    }

    public int getTotalFrames() {
        return TOTAL_FRAMES;
    }

    public void drawFrame(Canvas canvas, int frame) {
        // Clearing first lets the same canvas be redrawn without traces of the previous frame.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        int elapsed = frame - startFrame;
        // Icons appear in proportion to elapsed frames. With 30 appear frames and 10 icons,
        // elapsed 5 shows 10*6/30 = 2 icons, and at least one shows from the first frame.
        int visible = elapsed >= APPEAR_FRAMES ? points.length
                : Math.max(1, points.length * (elapsed + 1) / APPEAR_FRAMES);
        int alpha = 255;
        if (elapsed >= APPEAR_FRAMES) {
            // 每 10 帧一次明暗
            double phase = (elapsed - APPEAR_FRAMES) * Math.PI / 10;
            // Alpha swings between 55 and 255: bright when the pulse starts, dim 10 frames later,
            // bright again at 20.
            alpha = (int) (155 + 100 * Math.cos(phase));
        }
        paint.setAlpha(alpha);
        float half = iconSize / 2f;
        RectF rect = new RectF();
        // The second bound keeps the loop inside points, because visible is at least 1 even when
        // points is empty.
        for (int i = 0; i < visible && i < points.length; i++) {
            rect.set(points[i][0] - half, points[i][1] - half, points[i][0] + half, points[i][1] + half);
            canvas.drawBitmap(bitmap, null, rect, paint);
        }
    }
}
