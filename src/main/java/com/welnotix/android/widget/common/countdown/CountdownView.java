package com.welnotix.android.widget.common.countdown;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.zallevan.android.R;

/**
 * Countdown text view: {@link #start(long)} counts the given milliseconds down to zero, redrawing
 * once a second (every 10 ms when milliseconds are shown), and tells the
 * {@link OnCountdownEndListener} when it reaches zero. The digits are drawn as plain text, or in
 * boxes unless isHideTimeBackground is true.
 * <p>
 * Styleable R.styleable.CountdownView, attributes in name order (the indices the drawing code
 * reads): isConvertDaysToHours, isDayWidthFromText, isHideTimeBackground, isShowDay, isShowHour,
 * isShowMillisecond, isShowMinute, isShowSecond, isShowTimeBgBorder, isShowTimeBgDivisionLine,
 * isSuffixTextBold, isTimeTextBold, suffix, suffixDay, suffixDayLeftMargin, suffixDayRightMargin,
 * suffixGravity, suffixHour, suffixHourLeftMargin, suffixHourRightMargin, suffixLRMargin,
 * suffixMillisecond, suffixMillisecondLeftMargin, suffixMinute, suffixMinuteLeftMargin,
 * suffixMinuteRightMargin, suffixSecond, suffixSecondLeftMargin, suffixSecondRightMargin,
 * suffixTextColor, suffixTextSize, timeBgBorderColor, timeBgBorderRadius, timeBgBorderSize,
 * timeBgColor, timeBgDivisionLineColor, timeBgDivisionLineSize, timeBgRadius, timeBgSize,
 * timeTextColor, timeTextSize.
 */
public class CountdownView extends View {

    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }

    private final BaseCountdown mCountdown;
    private CustomCountDownTimer mTimer;
    private OnCountdownEndListener mOnCountdownEndListener;
    private long mRemainTime;
    private int mPreviousContentWidth = -1;

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CountdownView);
        boolean hideTimeBackground = typedArray.getBoolean(R.styleable.CountdownView_isHideTimeBackground, true);
        mCountdown = hideTimeBackground ? new BaseCountdown() : new BackgroundCountdown();
        mCountdown.initStyleAttr(context, typedArray);
        typedArray.recycle();
        mCountdown.initialize();
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        mOnCountdownEndListener = listener;
    }

    /**
     * Starts counting {@code millisecond} down; a running countdown is replaced. Zero or less
     * shows zero and does not call the end listener.
     */
    public void start(long millisecond) {
        stop();
        if (millisecond <= 0) {
            updateShow(0);
            return;
        }
        long interval = mCountdown.showMillisecond ? 10 : 1000;
        updateShow(millisecond);
        mTimer = new CustomCountDownTimer(millisecond, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateShow(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                updateShow(0);
                if (mOnCountdownEndListener != null) {
                    mOnCountdownEndListener.onEnd(CountdownView.this);
                }
            }
        };
        mTimer.start();
    }

    public void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public long getRemainTime() {
        return mRemainTime;
    }

    public void updateShow(long millisecond) {
        mRemainTime = millisecond;
        boolean widthChanged = mCountdown.setTime(millisecond);
        if (widthChanged || mCountdown.getContentWidth() != mPreviousContentWidth) {
            requestLayout();
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int contentWidth = mCountdown.getContentWidth();
        int contentHeight = mCountdown.getContentHeight();
        mPreviousContentWidth = contentWidth;
        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        mCountdown.onMeasure(this, width, height, contentWidth, contentHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCountdown.onDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }
}
