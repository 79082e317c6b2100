/*
 * Draws the frame's children into an offscreen layer, then erases a band at the right edge with a
 * horizontal gradient, so the content fades out over the last mDrawSize pixels; with a size of 0
 * or less, or no width yet, children draw normally.
 */
package com.welnotix.android.widget.live.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame whose content fades out towards its right edge over drawSize pixels (0: no fade), so a
 * cut-off line of text ends softly.
 */
public class EdgeTransparentView extends FrameLayout {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDrawSize;

    public EdgeTransparentView(Context context) {
        this(context, null);
    }

    public EdgeTransparentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_OUT erases drawn content in proportion to the gradient's alpha, so width 300 and
        // size 60 leave x 240 untouched, x 270 half faded and x 300 gone.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public void setDrawSize(float drawSize) {
        if (mDrawSize != drawSize) {
            mDrawSize = drawSize;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mDrawSize <= 0 || getWidth() <= 0) {
            super.dispatchDraw(canvas);
            return;
        }
        // Without the layer the erase would also cut through whatever lies behind this view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        float start = getWidth() - mDrawSize;
        mPaint.setShader(new LinearGradient(start, 0, getWidth(), 0, Color.TRANSPARENT, Color.BLACK,
                Shader.TileMode.CLAMP));
        canvas.drawRect(start, 0, getWidth(), getHeight(), mPaint);
        canvas.restoreToCount(layer);
    }
}
