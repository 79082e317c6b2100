/*
 * Exercises TimeUtils on duration text, relative "time ago" labels, calendar boundaries and
 * parsing. The default zone is set to Asia/Shanghai before each test and restored after. This way
 * at() and the day, week and month boundaries in TimeUtils are computed in one known zone.
 * Relative labels are checked against offsets from System.currentTimeMillis, so they do not depend
 * on the wall clock.
 */
package com.welnotix.android.sdk.lib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TimeUtilsTest {

    /**
     * Millisecond units for building durations; DAY is 86,400,000.
     */
    private static final long MIN = 60_000L, HOUR = 60 * MIN, DAY = 24 * HOUR;
    private TimeZone saved;

    @Before
    public void fixZone() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(saved);
    }

    private static long at(int y, int m, int d, int h, int min) {
        Calendar c = Calendar.getInstance();
        // clear() drops the seconds and milliseconds that getInstance takes from now, so each
        // value is exact to the minute; the month argument is 1-based and shifted for Calendar.
        c.clear();
        c.set(y, m - 1, d, h, min, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void durationsFormatWithTheirUnitsAndRounding() {
        assertEquals("00:00", TimeUtils.formatSecondsClock(0));
        assertEquals("00:05", TimeUtils.formatSecondsClock(5));
        assertEquals("01:02:05", TimeUtils.formatSecondsClock(3725));
        assertEquals("05", TimeUtils.formatSecondsCompact(5));
        assertEquals("02:05", TimeUtils.formatSecondsCompact(125));
        assertEquals("2'5''", TimeUtils.formatMinuteSecondShort(125));
        // 90,061,000 ms is 86,400,000 + 3,600,000 + 60,000 + 1,000, one of each unit, and the text
        // keeps a trailing space.
        assertEquals("1 天 1 小时 1 分 1 秒 ", TimeUtils.formatDurationFull(90_061_000L));
        assertEquals("1小时1分失效", TimeUtils.formatExpireTime(3_660_000L));
        assertEquals("1分钟失效", TimeUtils.formatExpireTime(30_000L));
        assertEquals("1个月", TimeUtils.formatAgeShort(45 * DAY));
        assertEquals("1年", TimeUtils.formatAgeShort(400 * DAY));
        // 3 hours plus 1 ms stays at 3 hours, so the age is not rounded up.
        assertEquals("3小时", TimeUtils.formatAgeShort(3 * HOUR + 1));
        assertEquals(1, TimeUtils.toSeconds(1_499));
        // toSeconds rounds half up: 1499 ms gives 1 s and 1500 ms gives 2 s.
        assertEquals(2, TimeUtils.toSeconds(1_500));
        assertEquals(0, TimeUtils.ceilDays(0));
        assertEquals(1, TimeUtils.ceilDays(1));
        // ceilDays rounds any part of a day up: 1 ms is one day, and one day plus 1 ms is two.
        assertEquals(2, TimeUtils.ceilDays(DAY + 1));
        assertEquals(1, TimeUtils.getDaysFromMillis(DAY * 19 / 10));
        // getDaysFromMillis floors, so 1.9 days gives 1, and a negative span gives 0.
        assertEquals(0, TimeUtils.getDaysFromMillis(-DAY));
    }

    @Test
    public void elapsedTimeShowsOnlyTheLargestUnit() {
        long now = System.currentTimeMillis();
        assertEquals("1天", TimeUtils.formatTimeAgo(now - 25 * HOUR));
        // formatTimeAgo truncates: 5 minutes 10 seconds shows 5 minutes, and a future time gets
        // the just-now label.
        assertEquals("5分钟", TimeUtils.formatTimeAgo(now - 5 * MIN - 10_000));
        assertEquals("刚刚", TimeUtils.formatTimeAgo(now + HOUR));
        assertEquals("30分钟", TimeUtils.formatElapsedTime(now - 30 * MIN));
        // formatElapsedTime rounds a half unit up instead: 90 minutes becomes 2 hours, and 36
        // hours becomes 2 days.
        assertEquals("2小时", TimeUtils.formatElapsedTime(now - 90 * MIN));
        assertEquals("2天", TimeUtils.formatElapsedTime(now - 36 * HOUR));
        assertEquals("15天内", TimeUtils.formatTimeAgoCapped(now - 20 * DAY, 0));
        // The second argument picks the cap: 20 days under 0 gets the 15-day label, and 5 hours
        // under 1 gets the one-hour label.
        assertEquals("1小时内", TimeUtils.formatTimeAgoCapped(now - 5 * HOUR, 1));
    }

    @Test
    public void calendarBoundariesFollowMondayWeeksAndMonthLength() {
        // 14 February 2024 is a Wednesday.
        long wednesday = at(2024, 2, 14, 15, 30);
        // previous week's Monday 00:00 and its Sunday's last millisecond
        assertEquals(at(2024, 2, 5, 0, 0), TimeUtils.getWeekStart(wednesday).getTime());
        assertEquals(at(2024, 2, 12, 0, 0) - 1, TimeUtils.getPreviousWeekEnd(wednesday));
        assertEquals(at(2024, 2, 19, 0, 0) - 1, TimeUtils.getWeekEndMillis(wednesday));
        // a Sunday belongs to the week that began six days before
        assertEquals(at(2024, 2, 19, 0, 0) - 1, TimeUtils.getWeekEndMillis(at(2024, 2, 18, 10, 0)));
        // 2024 is a leap year, so February ends at 1 March 00:00 minus 1 ms.
        assertEquals(at(2024, 3, 1, 0, 0) - 1, TimeUtils.getMonthEndMillis(wednesday));
        assertTrue(TimeUtils.isSameDay(at(2024, 2, 14, 0, 0), at(2024, 2, 14, 23, 59)));
        assertFalse(TimeUtils.isSameDay(at(2024, 2, 14, 23, 59), at(2024, 2, 15, 0, 0)));
        Date from = new Date(at(2024, 2, 1, 0, 0)), to = new Date(at(2024, 2, 29, 0, 0));
        // The range includes its start; 1 March lies after the end date and falls outside.
        assertTrue(TimeUtils.isInRange(from, from, to));
        assertTrue(TimeUtils.isInRange(new Date(wednesday), from, to));
        assertFalse(TimeUtils.isInRange(new Date(at(2024, 3, 1, 0, 0)), from, to));
    }

    @Test
    public void parsingKeepsWhatItCouldReadAndFailsToZero() throws Exception {
        assertArrayEquals(new int[]{12, 30}, TimeUtils.parseTimeParts("12:30:45"));
        // Only hour and minute are kept, and a part that does not parse becomes 0.
        assertArrayEquals(new int[]{7, 0}, TimeUtils.parseTimeParts("7:xx"));
        // Text that does not match the pattern gives 0 instead of throwing.
        assertEquals(0, TimeUtils.parseToMillis("not a date", "yyyy-MM-dd"));
        assertEquals(at(2024, 2, 14, 0, 0), TimeUtils.parseToMillis("2024-02-14", "yyyy-MM-dd"));
        assertEquals("2024/02/14", TimeUtils.formatTime(at(2024, 2, 14, 9, 5), TimeUtils.DateFormat.YYYYMMDD));
        assertEquals("02-14 09:05", TimeUtils.formatTime(at(2024, 2, 14, 9, 5), TimeUtils.DateFormat.MMDDHHMM));
    }
}
