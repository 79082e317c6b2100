package com.welnotix.android.widget.common.countdown;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Countdown that calls {@link #onTick(long)} every interval with the time left and
 * {@link #onFinish()} when the time is up, on the main thread. Ticks are scheduled against the
 * clock, so slow tick work does not make the countdown drift. {@link #cancel()} stops it;
 * {@link #start()} (re)starts it from the full duration.
 */
public abstract class CustomCountDownTimer {

    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mStopTimeInFuture;
    private boolean mCancelled;

    public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public synchronized final CustomCountDownTimer start() {
        mHandler.removeCallbacks(mTickRunnable);
        mCancelled = false;
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.post(mTickRunnable);
        return this;
    }

    public synchronized final void cancel() {
        mCancelled = true;
        mHandler.removeCallbacks(mTickRunnable);
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    private final Runnable mTickRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (CustomCountDownTimer.this) {
                if (mCancelled) {
                    return;
                }
                long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                    return;
                }
                long tickStart = SystemClock.elapsedRealtime();
                onTick(millisLeft);
                if (mCancelled) {
                    return;
                }
                long tickDuration = SystemClock.elapsedRealtime() - tickStart;
                long delay;
                if (millisLeft < mCountdownInterval) {
                    delay = millisLeft - tickDuration;
                } else {
                    delay = mCountdownInterval - tickDuration;
                    while (delay < 0) {
                        delay += mCountdownInterval;
                    }
                }
                mHandler.postDelayed(this, Math.max(0, delay));
            }
        }
    };
}
