/*
 * Pins the two duration formatters: formatSeconds pads to mm:ss, adds an hour field from 3600 s
 * and caps at 99:59:59, while formatDuration takes milliseconds.
 */
package com.welnotix.android.sdk.lib.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateUtilsTest {

    @Test
    public void formatSecondsCoversEachRange() {
        assertEquals("00:00", DateUtils.formatSeconds(0));
        assertEquals("02:05", DateUtils.formatSeconds(125));
        assertEquals("01:02:05", DateUtils.formatSeconds(3725));
        assertEquals("99:59:59", DateUtils.formatSeconds(100 * 3600));
    }

    @Test
    public void formatDurationTruncatesMillisAndKeepsMinutesUncapped() {
        assertEquals("02:05", DateUtils.formatDuration(125_999));
        assertEquals("01:00", DateUtils.formatDuration(60_000));
        // 6,000,000 ms is 6000 s, that is 100 minutes, shown without an hour field.
        assertEquals("100:00", DateUtils.formatDuration(6_000_000));
    }
}
