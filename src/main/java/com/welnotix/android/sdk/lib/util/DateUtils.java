/*
 * Formats dates, times and durations as strings and does small calendar calculations. The date
 * formatters pick a pattern from a fixed table by a type constant and can swap its hyphens for
 * another separator. The duration helpers turn milliseconds or seconds into zero-padded minute,
 * second and hour text. The calendar helpers work in the local time zone through Date and
 * Calendar.
 */
package com.welnotix.android.sdk.lib.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtils {

    /**
     * Each value indexes the pattern at the same position in FORMATS, so the constants and the
     * array order must stay in step; any other value throws ArrayIndexOutOfBoundsException.
     */
    public static final int FORMAT_DAY = 0;
    public static final int FORMAT_HOUR = 1;
    public static final int FORMAT_MINUTE = 2;
    public static final int FORMAT_SECOND = 3;
    public static final int FORMAT_MILLIS = 4;
    public static final int FORMAT_MONTH_MINUTE = 5;
    public static final int FORMAT_MONTH_DAY = 6;
    public static final int FORMAT_FULL = 7;

    public static final String ZERO = "0";
    public static final String DOUBLE_ZERO = "00";

    /**
     * Hyphens act as placeholder separators that createFormatter may replace; the last three
     * patterns also contain spaces and colons, which are never replaced.
     */
    private static final String[] FORMATS = {"yyyy-MM-dd", "yyyy-MM-dd-HH", "yyyy-MM-dd-HH-mm",
                                             "yyyy-MM-dd-HH-mm-ss", "yyyy-MM-dd-HH-mm-ss-SSS", "MM-dd HH:mm", "MM-dd", "yyyy-MM-dd HH:mm:ss"};

    public static Date truncateToDay(long time) {
        Date date = new Date(time);
        // The deprecated year, month and day constructor gives local midnight of the day
        // containing time.
        return new Date(date.getYear(), date.getMonth(), date.getDate());
    }

    public static String formatNow(int type, String spaChar) {
        return format2(new Date(), type, spaChar);
    }

    public static String formatTime(long time, int type) {
        return format2(new Date(time), type, "");
    }

    public static String formatTimeWithSeparator(long time, int type, String spaChar) {
        return format2(new Date(time), type, spaChar);
    }

    private static String format2(Date date, int type, String spaChar) {
        SimpleDateFormat formatter = createFormatter(type, spaChar);
        return formatter.format(date);
    }

    private static SimpleDateFormat createFormatter(int type, String spaChar) {
        String format = FORMATS[type];

        // A null separator keeps the hyphens and an empty one removes them, so FORMAT_MINUTE with
        // "" becomes yyyyMMddHHmm and with "/" becomes yyyy/MM/dd/HH/mm.
        if (null != spaChar) {
            format = format.replace("-", spaChar);
        }

        // A new formatter is built per call, using the default locale and time zone.
        return new SimpleDateFormat(format);
    }

    public static String formatDuration(long duration) {
        // Leftover milliseconds are dropped; 125000 ms gives 125 s, so minute 2 and second 5, and
        // the result is "02:05".
        int second = (int) (duration / 1000);
        int minute = 0;

        if (second > 60) {
            minute = second / 60;
            second = second % 60;
        }

        String temp = minute / 10 == 0 ? ZERO + minute : minute + "";
        String secondText;
        if (second / 10 == 0) {
            secondText = ZERO + second;
        } else if (second == 60) {
            temp = minute + "1";
            secondText = DOUBLE_ZERO;
        } else {
            secondText = second + "";
        }

        return temp + ":" + secondText;
    }

    public static String formatDurationWithSeparator(long duration, String separator) {

        if(TextUtils.isEmpty(separator)) {
            separator = ":";
        }

        // 3725000 ms gives 3725 s, so second 5, 62 total minutes, minute 2 and hour 1, giving
        // "01:02:05".
        int time = (int) (duration / 1000);
        int second = time % 60;
        int totalMinutes = time / 60;
        int minute = totalMinutes % 60;
        int hour = totalMinutes / 60;
        String temp;

        // The hour part appears only when at least one full hour has passed, so 59 minutes 59
        // seconds gives "59:59".
        if(hour > 0) {

            temp = String.format("%02d" + separator + "%02d" + separator + "%02d", hour, minute, second);
        } else {
            temp = String.format("%02d" + separator + "%02d", minute, second);
        }

        return temp;
    }

    public static String formatNowWithoutSeparator(int type) {
        return format2(new Date(), type, "");
    }

    public static int getMaxDayOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Returns the real length of the month, such as 29 for February in a leap year.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 是否比两天前还早
     * 
     * @param time
     *            N天前的时间点
     */
    public static boolean isOlderThanTwoDays(long time) {
        long diff = System.currentTimeMillis() - time;
        // Two days is 172800000 ms, which fits in an int; the test is strictly greater, and a time
        // in the future gives a negative difference and false.
        long twoDays = 2 * 24 * 60 * 60 * 1000;
        if( diff > twoDays ) {
            return true;
        }
        return false;
    }

    public static boolean isLastDayOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return (calendar.get(Calendar.DAY_OF_MONTH) == calendar
                .getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public static Date getNextDayStart(long time) {
        return getNextDay(new Date(time));
    }

    public static Date getNextDay(Date date) {
        // The Date constructor rolls day overflow into the next month or year, so January 31 gives
        // local midnight of February 1.
        return new Date(date.getYear(), date.getMonth(), date.getDate() + 1);
    }

    public static String formatSeconds(int seconds) {
        String str = "00:00";
        // Zero or negative input keeps the "00:00" default.
        if (seconds > 0) {
            int min = seconds / 60;
            if (min < 60) {
                int second = seconds % 60;
                str = padTwoDigits(min) + ":" + padTwoDigits(second);
            } else {
                int hour = min / 60;
                // Anything from 100 hours on, 360000 seconds or more, is capped at this fixed
                // text.
                if(hour > 99){
                    return "99:59:59";
                }
                else{
                    min = min % 60;
                    // This equals seconds % 60; with 3725 it gives 3725 - 3600 - 120 = 5.
                    int second = seconds - hour * 3600 - min * 60;
                    str = padTwoDigits(hour) + ":" + padTwoDigits(min) + ":" + padTwoDigits(second);
                }
            }
        }
        return str;
    }
    
    /**
     * 0到9之间的数补零为两位
     */
    public static String padTwoDigits(final int value) {
        // Negative values and values of 10 or more are returned unpadded, so -3 gives "-3".
        return (value >= 0 && value < 10) ? ZERO.concat(Integer.toString(value)) : value + "";
    }




    // ---------------------------------------------------------------- 调用方使用的其他名字

    public static String formatCountdown(long seconds) {
        // Narrows the long to int before formatting.
        return formatSeconds((int) seconds);
    }
}
