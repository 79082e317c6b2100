/*
 * Draws a circular progress indicator. In STROKE style it draws a track arc from startAngle over
 * sweepAngle, a second arc covering progress/max of that sweep, and a centered percentage label.
 * In FILL style it draws a pie wedge from angle 0. Attributes set the colors, sizes, max and
 * angles, and setProgress clamps the value and schedules a redraw. One Paint is reused for every
 * shape, with its color, width and style reset before each.
 */
package com.welnotix.android.widget.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.zallevan.android.R;

@SuppressLint("DrawAllocation")
public class RoundProgressBar extends View {
    private Paint paint;
    private int cricleColor;
    private int cricleProgressColor;
    private int textColor;
    private float textSize;
    private float roundWidth;
    /**
     * Upper bound for progress. setMax rejects negatives, and the attribute default is 100.
     */
    private int max;
    private int progress;
    private boolean textVisible;

    private int startAngle;
    private int sweepAngle;

    /**
     * Either STROKE or FILL. The attribute default 0 is STROKE, and any other value draws nothing.
     */
    private int style;
    public static final int STROKE = 0;
    public static final int FILL = 1;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public int getCricleColor() {
        return cricleColor;
    }

    public int getCricleProgressColor() {
        return cricleProgressColor;
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centreX = getWidth() / 2;
        int centreY = getWidth() / 2;
        // The radius is pulled in by half the stroke so the ring stays inside the view. A 100 px
        // wide view with roundWidth 10 has center 50, radius 45, and an oval from 5 to 95.
        int radiu = (int) ((float) centreX - roundWidth / 2);

        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // Truncates toward zero: progress 37 of max 200 gives 18.5, shown as 18%.
        int percent = (int) (((float) progress / (float) max) * 100);
        float textWidth = paint.measureText(percent + "%");

        // The label is skipped at 0% and in FILL style. Its baseline is pushed down by half the
        // text size so it sits roughly centered.
        if ((textVisible) && (percent != 0) && (style == STROKE)) {
            canvas.drawText(percent + "%", (float) centreX - textWidth / 2, (float) centreX + textSize / 2, paint);
        }

        paint.setStrokeWidth(roundWidth);
        paint.setColor(cricleColor);

        RectF oval = new RectF((float) centreX - radiu, (float) centreY - radiu, (float) centreX + radiu, (float) centreY + radiu);

        switch (style) {
            case STROKE: {
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
                paint.setColor(cricleProgressColor);
                paint.setStyle(Paint.Style.STROKE);
                // Uses integer arithmetic: with sweepAngle 360, progress 37 and max 200, the arc
                // spans 13320/200 = 66 degrees. A max of 0 draws no progress arc.
                canvas.drawArc(oval, startAngle, max == 0 ? 0 : sweepAngle * progress / max, false, paint);
                break;
            }
            case FILL: {
                // The pie uses the round color set above, always starts at angle 0, and ignores
                // startAngle and sweepAngle.
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0) {
                    canvas.drawArc(oval, 0, 360 * progress / max, true, paint);
                }
                break;
            }
        }

    }

    public void setCricleColor(int cricleColor) {
        this.cricleColor = cricleColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
    }

    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * Synchronized with the other progress and max accessors, and redraws via postInvalidate, so
     * it may be called off the UI thread. Values above max are clamped: 150 with max 100 stores
     * 100.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }

    /**
     * Like the color and text setters, this one does not redraw; the value shows on the next draw.
     */
    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

        cricleColor = mTypedArray.getColor(R.styleable.RoundProgressBar_rpb_roundColor, Color.RED);
        cricleProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_rpb_roundProgressColor, Color.GREEN);
        textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_rpb_textColor, Color.GREEN);
        // The defaults for textSize and roundWidth are raw pixels, 15 and 5.
        textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_rpb_textSize, 15);
        roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_rpb_roundWidth, 5);
        max = mTypedArray.getInteger(R.styleable.RoundProgressBar_rpb_max, 100);
        startAngle = mTypedArray.getInteger(R.styleable.RoundProgressBar_rpb_startAngle, 0);
        sweepAngle = mTypedArray.getInteger(R.styleable.RoundProgressBar_rpb_sweepAngle, 360);
        textVisible = mTypedArray.getBoolean(R.styleable.RoundProgressBar_rpb_textIsDisplayable, true);
        style = mTypedArray.getInt(R.styleable.RoundProgressBar_rpb_style, 0);
        mTypedArray.recycle();
    }
}
