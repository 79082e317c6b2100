/*
 * Serializable start and end time pair in which setting the start also fixes the end at a fixed
 * duration later.
 */
package com.welnotix.android.sdk.lib.request;

import java.io.Serializable;

public class FlashBagTimeInfo implements Serializable {
    /**
     * 15 * 60 * 1000 = 900000 ms, which is 15 minutes.
     */
    public static final long DURATION_MS = 15 * 60 * 1000;
    private long startTime;
    private long endTime;

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Overwrites endTime every time, so call setEndTime afterwards if a different end is wanted.
     * For example, a start of 1000 gives an end of 901000.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
        endTime = startTime + DURATION_MS;
    }
}
