/*
 * Draws a "current/max" count centred over an optional background bitmap at a fixed default
 * height. onMeasure caches the size that onDraw uses for the text area, so nothing meaningful is
 * drawn before the first measure. The count is clamped to the max and truncated to whole numbers
 * when drawn. setCurrentCount repaints immediately, while a new max shows at the next redraw.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zallevan.android.R;

public class LiveFestivalProgress extends View {

    /**
     * Set only in onMeasure, and zero until the view has been measured.
     */
    private int viewWidth, viewHeight;
    private Paint paint;
    /**
     * Defaults draw "900/1000" until the setters are called.
     */
    private float maxCount = 1000.0f, currentCount = 900.0f;

    /**
     * Drawn unscaled at the top-left corner when non-null.
     */
    Bitmap background;

    public LiveFestivalProgress(Context context) {
        super(context);
    }

    public LiveFestivalProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveFestivalProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * 将dp值转换为px值
     */
    private int dpToPx(int dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Rounds half away from zero. For example, 20dp at density 2.625 gives 52.5 + 0.5, which
        // truncates to 53.
        return (int) (dpValue * scale + (dpValue >= 0 ? 0.5f : -0.5f));
    }

    /**
     * 将sp值转换为px值
     */
    private float spToPx(float spValue) {
        final float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
        // Returns an unrounded float, passed straight to setTextSize.
        return spValue * scaledDensity;
    }

    public double getMaxCount() {
        return maxCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);

        paint = new Paint();
        paint.setAntiAlias(true);
        int stopY = viewHeight / 2;

        if (background != null) {
            canvas.drawBitmap(background, 0, 0, paint);
        }

        RectF showTextArea = new RectF(0, 0, viewWidth, viewHeight);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStrokeWidth(1);

        textPaint.setTextSize(spToPx(14));
        // A count above the max shows the max, and both values drop their fractions. For example,
        // current 1200.7 with max 1000 gives "1000/1000".
        String text = ((int) Math.min(currentCount, maxCount)) + "/" + ((int) maxCount);
        textPaint.setColor(getResources().getColor(R.color.live_festival_progress_text));
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // Centres the font box vertically. For a 0..60 area with top -30 and bottom 8, the
        // baseline is (60 - 8 + 30) / 2 = 41.
        float baseline = (showTextArea.bottom + showTextArea.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
        // With CENTER alignment the x passed to drawText is the text's midpoint, which here is the
        // view's horizontal centre.
        textPaint.setTextAlign(Paint.Align.CENTER);

        canvas.drawText(text, showTextArea.centerX(), baseline, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wModetype = View.MeasureSpec.getMode(widthMeasureSpec);
        int hModetype = View.MeasureSpec.getMode(heightMeasureSpec);
        int measureWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // An UNSPECIFIED width measures to 0, so the view needs a bounded or exact width to show
        // anything.
        if (wModetype == View.MeasureSpec.EXACTLY || wModetype == View.MeasureSpec.AT_MOST) {
            viewWidth = measureWidth;
        } else {
            viewWidth = 0;
        }
        // The height follows the spec only in EXACTLY mode. AT_MOST still gets 20dp, even when the
        // limit is smaller.
        if (hModetype == View.MeasureSpec.UNSPECIFIED || hModetype == View.MeasureSpec.AT_MOST) {
            viewHeight = dpToPx(20);
        } else {
            viewHeight = measureHeight;
        }
        this.setMeasuredDimension(viewWidth, viewHeight);
    }

    public void setCurrentCount(float currentCount) {
        // Stored as given and clamped against the max in effect when drawn.
        this.currentCount = currentCount;
        invalidate();
    }

    public void setMaxCount(float maxCount) {
        // No invalidate here, so callers that change the max should also set the count or redraw.
        this.maxCount = maxCount;
    }
}
