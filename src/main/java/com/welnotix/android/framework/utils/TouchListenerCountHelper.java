/*
 * Counts quick successive taps on a view and calls a listener once the run reaches a given length.
 * The count lives in the anonymous touch listener, one per attached view, and only finger-up
 * events are counted. Attaching replaces any touch listener already on the view.
 */
package com.welnotix.android.framework.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * 连续点击计数：在 1 秒间隔内连续点击 count 次后触发 EventListener
 */
public final class TouchListenerCountHelper {

    private static final long MAX_INTERVAL_MS = 1000L;

    /** 连续点击次数达到时回调；返回 true 表示计数不清零 */
    public interface EventListener {
        boolean onDebugTap();
    }

    private TouchListenerCountHelper() {
    }

    public static void attach(View view, final int count, final EventListener listener) {
        if (view == null || listener == null) {
            return;
        }
        // 用触摸监听计数，不占用 View 的点击监听
        view.setOnTouchListener(new View.OnTouchListener() {
            // These hold the run length and the time of the last ACTION_UP; lastTap starts at 0,
            // so the first tap always starts a new run of 1.
            private int taps = 0;
            private long lastTap = 0L;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                long now = System.currentTimeMillis();
                // Example with count 3: taps at 0, 600 and 1500 ms give runs of 1, 2 and 3; a gap
                // over 1000 ms resets the run to 1.
                taps = now - lastTap <= MAX_INTERVAL_MS ? taps + 1 : 1;
                lastTap = now;
                if (taps >= count) {
                    // When the listener returns true the count stays at or above count, so each
                    // further quick tap calls it again.
                    if (!listener.onDebugTap()) {
                        taps = 0;
                    }
                }
                // Returning false leaves the event to the view's own handling, so its click
                // listener still fires.
                return false;
            }
        });
    }
}
