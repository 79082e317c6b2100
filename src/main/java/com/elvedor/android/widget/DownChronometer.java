package com.elvedor.android.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Count-down to {@link #setBase base} (an {@link SystemClock#elapsedRealtime()} time), showing
 * the whole seconds left in the format (e.g. "%s秒后自动断开" shows "30秒后自动断开"). It stops by
 * itself at zero and tells the listener {@link OnChronometerTickListener#onFinish()}.
 */
public class DownChronometer extends AppCompatTextView {

    private static final long TICK_MS = 1000;

    private long base;
    private String format;
    private boolean ticking;
    private OnChronometerTickListener onChronometerTickListener;

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (!ticking) {
                return;
            }
            long left = updateText();
            if (onChronometerTickListener != null) {
                onChronometerTickListener.onChronometerTick(DownChronometer.this);
            }
            if (left <= 0) {
                ticking = false;
                if (onChronometerTickListener != null) {
                    onChronometerTickListener.onFinish();
                }
                return;
            }
            postDelayed(this, TICK_MS);
        }
    };

    public DownChronometer(Context context) {
        this(context, null);
    }

    public DownChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBase(long base) {
        this.base = base;
        updateText();
    }

    public long getBase() {
        return base;
    }

    /**
     * @param format text with one "%s" for the seconds left; null shows the bare number
     */
    public void setFormat(String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }

    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
        this.onChronometerTickListener = listener;
    }

    /**
     * Starts (or restarts, from the current base) the count-down.
     */
    public void startTicking() {
        ticking = true;
        removeCallbacks(tickRunnable);
        post(tickRunnable);
    }

    public void stopTicking() {
        ticking = false;
        removeCallbacks(tickRunnable);
    }

    /**
     * @return the whole seconds left (rounded up)
     */
    private long updateText() {
        long millis = base - SystemClock.elapsedRealtime();
        long seconds = Math.max(0, (millis + 999) / 1000);
        String value = String.valueOf(seconds);
        setText(format == null ? value : String.format(format, value));
        return seconds;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTicking();
    }

    public interface OnChronometerTickListener {
        void onChronometerTick(DownChronometer chronometer);

        /**
         * The count-down reached zero.
         */
        void onFinish();
    }
}
