package com.elvedor.android.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * Second timer shown as "mm:ss" (or "H:mm:ss" from one hour on). Counting up, it shows the time
 * since {@link #setBase base}; in count-down mode it shows the time left until base and stops by
 * itself at zero (telling the listener {@link OnChronometerTickListener#onCountDownFinish()}).
 * Times are on the {@link SystemClock#elapsedRealtime()} clock.
 */
public class CustomChronometer extends AppCompatTextView {

    private static final long TICK_MS = 1000;

    private long base;
    private boolean countDown;
    private boolean running;
    /**
     * Whole seconds counted (up) or left (down) at the last tick.
     */
    private long times;
    private OnChronometerTickListener onChronometerTickListener;

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            updateText(SystemClock.elapsedRealtime());
            if (countDown && times <= 0) {
                stop(true);
                return;
            }
            dispatchTick();
            postDelayed(this, TICK_MS);
        }
    };

    public CustomChronometer(Context context) {
        this(context, null);
    }

    public CustomChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        base = SystemClock.elapsedRealtime();
        updateText(base);
    }

    public void setBase(long base) {
        this.base = base;
        updateText(SystemClock.elapsedRealtime());
    }

    public long getBase() {
        return base;
    }

    public void setCountDown(boolean countDown) {
        this.countDown = countDown;
        updateText(SystemClock.elapsedRealtime());
    }

    public boolean isCountDown() {
        return countDown;
    }

    /**
     * Seconds counted (up) or left (down).
     */
    public long getTimes() {
        return times;
    }

    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
        this.onChronometerTickListener = listener;
    }

    public OnChronometerTickListener getOnChronometerTickListener() {
        return onChronometerTickListener;
    }

    /**
     * Starts ticking every second; a running timer keeps running.
     */
    public void startTimer() {
        if (running) {
            return;
        }
        running = true;
        removeCallbacks(tickRunnable);
        post(tickRunnable);
    }

    public void stopTimer() {
        stop(false);
    }

    private void stop(boolean finished) {
        if (!running) {
            return;
        }
        running = false;
        removeCallbacks(tickRunnable);
        if (onChronometerTickListener != null) {
            if (finished) {
                onChronometerTickListener.onCountDownFinish();
            }
            onChronometerTickListener.onChronometerStop();
        }
    }

    private void dispatchTick() {
        if (onChronometerTickListener != null) {
            onChronometerTickListener.onChronometerTick(this);
        }
    }

    private void updateText(long now) {
        long millis = countDown ? base - now : now - base;
        // Counting down rounds up, so the last second shows 00:01 rather than 00:00.
        times = countDown ? Math.max(0, (millis + 999) / 1000) : Math.max(0, millis / 1000);
        setText(format(times));
    }

    private static String format(long seconds) {
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(tickRunnable);
        running = false;
    }

    public interface OnChronometerTickListener {
        /**
         * Called every second while running.
         */
        void onChronometerTick(CustomChronometer chronometer);

        /**
         * The timer stopped (by a stop call or at the end of a count-down).
         */
        default void onChronometerStop() {
        }

        /**
         * A count-down reached zero.
         */
        default void onCountDownFinish() {
        }
    }
}
