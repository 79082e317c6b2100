/*
 * A text view that paints a horizontal bar behind its text: a rounded background fill, a filled
 * part sized by progress over maxProgress, and a rounded outline. Colors, radius, limits and
 * border width come from XML attributes and can be changed through setters, which either redraw or
 * rebuild the background. onSizeChanged builds the rounded clip path and outline rectangle from
 * the new size. onDraw clips to that path, paints the bar and the outline, then lets TextView draw
 * the text over them.
 */
package com.welnotix.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zallevan.android.R;

/**
 * @brief 血量进度TextView
 */
@SuppressLint("AppCompatCustomView")
public class BloodProgressTextView extends TextView {

    private int progressBgColor; // 进度背景颜色
    private int secondProgressColor; // 第二进度颜色
    private int radius; // 圆角

    private int maxProgress; // 最大值
    private int progress; // 当前进度值
    private int borderWidth; // 边框
    private int borderColor; // 进度边框颜色

    private Paint borderPaint; // 边框画笔
    private Paint progressPaint; // 进度画笔

    private RectF progressRect; // 进度画笔区域
    private RectF backgroundRect; // 背景画笔区域
    /**
     * updateBackground rebuilds this drawable with the current color and radius and installs it as
     * the view background on every layout pass.
     */
    private GradientDrawable backgroundDrawable = new GradientDrawable(); // 背景容器
    /**
     * The rounded shape of the whole view. It is rebuilt only in onSizeChanged, so setRadius
     * changes the background at once but the clip keeps the radius from the last size change.
     */
    Path clipPath;

    private Context context;

    public BloodProgressTextView(Context context) {
        this(context, null);
    }

    public BloodProgressTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BloodProgressTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        // The attribute array is recycled right after the values are read, so it is not used
        // again.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BloodProgressTextView);
        this.progressBgColor = typedArray.getColor(R.styleable.BloodProgressTextView_bptv_progressBgColor, 0);
        this.secondProgressColor = typedArray.getColor(R.styleable.BloodProgressTextView_bptv_secondProgressColor, 0);
        this.radius = typedArray.getDimensionPixelSize(R.styleable.BloodProgressTextView_bptv_radius, 0);
        this.maxProgress = typedArray.getInteger(R.styleable.BloodProgressTextView_bptv_maxProgress, 100);
        this.progress = typedArray.getInteger(R.styleable.BloodProgressTextView_bptv_progress, 0);
        this.borderWidth = typedArray.getDimensionPixelSize(R.styleable.BloodProgressTextView_bptv_borderWidth, 0);
        this.borderColor = typedArray.getColor(R.styleable.BloodProgressTextView_bptv_borderColor, progressBgColor); // 边框默认颜色按照背景色处理
        typedArray.recycle();

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        progressPaint.setColor(secondProgressColor);

        // 初始化边框画笔
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        // A stroke is centred on its edge, so half of borderWidth falls outside backgroundRect and
        // is cut off by the clip path.
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);

        progressRect = new RectF();
        backgroundRect = new RectF();

        clipPath = new Path();
    }

    /**
     * Called from onLayout and from the color and radius setters. setBackgroundDrawable is used
     * below API 16, where setBackground is not available.
     */
    private void updateBackground() {
        backgroundDrawable.setColor(progressBgColor);
        backgroundDrawable.setCornerRadius(radius);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(backgroundDrawable);
        } else {
            setBackgroundDrawable(backgroundDrawable);
        }
    }

    protected int dp2px(float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds by adding 0.5 before truncating: 10dp at density 1.5 gives 15.5, which becomes
        // 15.
        return (int) (dp * scale + 0.5f);
    }

    protected int sp2px(float sp) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    // ---------------------------------------- Properties -----------------------------------------

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // A value above the maximum is clamped in the field itself, so getProgress returns
        // maxProgress from then on.
        if (progress >= maxProgress) {
            progress = maxProgress;
        }
        float percent = (float) progress / maxProgress;
        // Example: progress 30 of 100 in a 200px view with a 2px border gives 0.3 × 196 = 58, so
        // the bar spans x 2 to 60.
        int width = (int) (percent * (getWidth() - borderWidth * 2));

        // Clipping to the rounded path keeps the bar inside the view's rounded corners. The clip
        // is still active when super.onDraw draws the text.
        canvas.clipPath(clipPath);

        progressRect.set(borderWidth, borderWidth, borderWidth + width, getHeight() - borderWidth);
        // At zero progress the bar is skipped, so only the background and the outline show.
        if (progress > 0) {
            canvas.drawRoundRect(progressRect, radius, radius, progressPaint);
        }

        canvas.drawRoundRect(backgroundRect, radius, radius, borderPaint);

        // The text is drawn last, on top of the bar and the outline.
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateBackground();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The outline rectangle covers the full view; the border inset applies only to the bar.
        backgroundRect.set(0, 0, w, h);
        clipPath.reset();
        clipPath.addRoundRect(backgroundRect, radius, radius, Path.Direction.CCW);
    }

    // ---------------------------------------- Properties -----------------------------------------

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        this.borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressBgColor(int progressBgColor) {
        this.progressBgColor = progressBgColor;
        updateBackground();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        updateBackground();
    }

    public void setSecondProgressColor(int secondProgressColor) {
        this.secondProgressColor = secondProgressColor;
        this.progressPaint.setColor(secondProgressColor);
        invalidate();
    }
}
