/*
 * Static helpers that turn epoch milliseconds into Chinese-labelled date and duration strings,
 * compare instants by local calendar day, month or year, and find day, week and month boundaries
 * with Calendar in the default time zone. Every formatter is a new SimpleDateFormat per call,
 * using the default locale unless Locale.US is passed. A separate part keeps a daily target moment
 * in the shared static fields overtimeStart and countdownStart. refreshOvertimeWindow sets them,
 * isOvertime and isInCountdown read them and create them on first use, and updateJinLiState copies
 * the result into jinLiTime. The recent-time formatters combine daysBeforeToday, getWeekdayLabel
 * and formatTime.
 */
package com.welnotix.android.sdk.lib.util;

import android.net.ParseException;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期处理方法
 */
public class TimeUtils {
    /**
     * The *_INDEX constants number Monday as 1 through Sunday as 7. getWeekdayLabel's switch
     * depends on exactly this numbering to map a computed weekday back to its label.
     */
    public final static String MONDAY_LABEL = "星期一";
    public final static int MONDAY_INDEX = 1;

    public final static String TUESDAY_LABEL = "星期二";
    public final static int TUESDAY_INDEX = 2;

    public final static String WEDNESDAY_LABEL = "星期三";
    public final static int WEDNESDAY_INDEX = 3;

    public final static String THURSDAY_LABEL = "星期四";
    public final static int THURSDAY_INDEX = 4;

    public final static String FRIDAY_LABEL = "星期五";
    public final static int FRIDAY_INDEX = 5;

    public final static String SATURDAY_LABEL = "星期六";
    public final static int SATURDAY_INDEX = 6;

    public final static String SUNDAY_LABEL = "星期日";
    public final static int SUNDAY_INDEX = 7;

    /**
     * Keys for formatTime, where each constant maps to one SimpleDateFormat pattern. The names do
     * not always spell the pattern: YYYYMMDD gives yyyy/MM/dd and YYYYMMDD_POINT gives yyyy.M.dd,
     * so check the switch before picking one.
     */
    public enum DateFormat {
        HHMM, HHMMSS,
        MMDD,//12月12日
        MDD,// 3月12日
        MD,//1月3日
        MMddHHmm,
        MMDDHHMM,//12-12 12:00
        YYYY_MM_DD,
        YYYY,
        YYYYMMDD,
        YYYYMMDDHHMM,
        YYYYMMDDHHMMSS,
        YYYYMMDD_HHMM,
        YYYYMMDD_NEW,
        YYYYMMDD_POINT,
        YYYYMMDD_HHMM_POINT,
        YYYY_MM_DD_HH_MM_SS_SSS,
        HH_MM_SS_SSS
    }

    /**
     * 锦鲤抽取开始时刻
     */
    public static Date overtimeStart;
    /**
     * Null until refreshOvertimeWindow first runs. After that it is rebuilt from overtimeStart on
     * every refresh, so the two always move together.
     */
    public static Date countdownStart;// 倒计时开始时间：超时前15秒钟开始倒计时

    /**
     * 是否已过锦鲤抽取开始时刻
     */
    public static boolean isOvertime() {
        // A null start triggers a full reset from the configured time, so the first call of either
        // check reads the configuration.
        if (overtimeStart == null) {
            refreshOvertimeWindow(true);
        }
        Date now = new Date();
        // after() is strict, so the exact target millisecond still counts as not overtime.
        boolean isOvertime = now.after(overtimeStart);
        // Rolling forward a day makes every later call return false until the next day's moment,
        // so each crossing reports true once.
        if (isOvertime)
            refreshOvertimeWindow(false);// 已超时，更新为第二天的此时

        LogUtils.error("jinli", "is overtime?——" + isOvertime);
        return isOvertime;
    }

    /**
     * 锦鲤抽取 倒计时期间判断
     */
    public static boolean isInCountdown() {
        // The same lazy setup as isOvertime, so either check may be called first.
        if (overtimeStart == null) {
            refreshOvertimeWindow(true);
        }

        Date now = new Date();
        // 在倒计时开始至结束之间
        boolean isInCountdown = now.after(countdownStart) && now.before(overtimeStart);
        LogUtils.error("jinli", isInCountdown ? "马上倒计时..." : "不在倒计时范围内");
        return isInCountdown;
    }

    /**
     * 是否同一天
     */
    public static boolean isToday(long millis) {
        // Both instants are formatted as year, month and day digits run together in the local
        // zone, then parsed to a long. Equal numbers mean the same local calendar day.
        long nowFormatTime = Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(millis));
        long nowTime = Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis()));
        return (nowFormatTime == nowTime);
    }

    /**
     * 比较两个时间戳为同一天
     */
    public static boolean isSameDay(long time1, long time2) {
        // The same digit comparison as isToday, but between two arbitrary instants instead of
        // against the current time.
        long now1 = Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(time1));
        long now2 = Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(time2));
        return (now1 == now2);
    }

    /**
     * 是否同一个月
     */
    public static boolean isSameMonth(long millis) {
        return isSameFormattedAsNow(millis, "yyyy-MM");
    }

    /**
     * 是否同一年
     */
    public static boolean isSameYear(long millis) {
        return isSameFormattedAsNow(millis, "yyyy");
    }

    /**
     * 是否同一天
     */
    public static boolean isSameDate(long millis) {
        return isSameFormattedAsNow(millis, "yyyy-MM-dd");
    }

    /**
     * 是否与现在相同（按格式）
     */
    private static boolean isSameFormattedAsNow(long millis, String format) {
        // One formatter formats both sides, so equal strings mean a match at the pattern's
        // granularity. Because the yyyy-MM pattern includes the year, the same month in another
        // year does not match.
        Date date = new Date(millis);
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        String dateString = formatter.format(date);
        return dateString.equals(formatter.format(new Date()));
    }

    public static int toSeconds(long milliseconds){
        // The value is divided as a float and rounded half up to whole seconds. For example, 1499
        // ms gives 1.499, which becomes 1, and 1500 ms gives exactly 1.5, which becomes 2.
        return new BigDecimal((float)milliseconds/1000).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * @param millis 毫秒
     * @param format 日期格式
     * @return 字符串日期
     */
    public static String formatTime(long millis, DateFormat format) {
        String pattern = null;
        // Switching on a null format throws NullPointerException before any pattern is chosen.
        switch (format) {
            case YYYYMMDD:
                pattern = "yyyy/MM/dd";
                break;
            case HHMM:
                pattern = "HH:mm";
                break;
            case HHMMSS:
                pattern = "HH:mm:ss";
                break;
            case MDD:
                pattern = "M月dd日";
                break;
            case MMddHHmm:
                pattern = "MMddHHmm";
                break;
            case MMDDHHMM:
                pattern = "MM-dd HH:mm";
                break;
            case MD:
                pattern = "M月d日";
                break;
            case MMDD:
                pattern = "MM月dd日";
                break;
            case YYYYMMDDHHMM:
                pattern = "yyyy-MM-dd HH:mm";
                break;
            case YYYY_MM_DD:
                pattern = "yyyy-MM-dd";
                break;
            case YYYYMMDD_NEW:
                pattern = "yyyy年MM月dd日";
                break;
            case YYYYMMDD_POINT:
                pattern = "yyyy.M.dd";
                break;
            case YYYYMMDDHHMMSS:
                pattern = "yyyy-MM-dd HH:mm:ss";
                break;
            case YYYY:
                pattern = "yyyy";
                break;
            case YYYYMMDD_HHMM:
                pattern = "yyyy年MM月dd日 HH:mm";
                break;
            case YYYYMMDD_HHMM_POINT:
                pattern = "yyyy.MM.dd HH:mm";
                break;
            case YYYY_MM_DD_HH_MM_SS_SSS:
                pattern = "yyyy-MM-dd HH:mm:ss:SSS";
                break;
            case HH_MM_SS_SSS:
                pattern = "HH:mm:ss:SSS";
                break;
        }
        // The switch has a case for each of the 18 constants, so this empty return is reached only
        // by a constant that has no case.
        if (StringUtils.isEmpty(pattern)) {
            return "";
        }
        // Both the Calendar and the formatter use the default zone, so the text is local
        // wall-clock time.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(c.getTime());
    }

    public static String formatTimeOfDay(long timeInMills) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        // The value is treated as an instant and formatted as the local time of day. A duration
        // passed here is therefore shifted by the zone offset.
        return sdf.format(timeInMills);
    }

    public static String formatMinuteSecond(long timeInMills) {
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        // Only the minute and second fields of the instant are shown, so anything of an hour or
        // more wraps. In a zone whose offset is whole hours, 3 725 000 ms shows 02:05.
        return sdf.format(timeInMills);
    }

    /**
     * 超过1秒显示mm:ss，否则显示ss
     */
    public static String formatMinutesOrSeconds(long timeInMills) {
        // The test is strictly greater than 1000, so exactly 1000 ms takes the seconds-only branch
        // and shows 01.
        SimpleDateFormat sdf = timeInMills > 1000 ? new SimpleDateFormat("mm:ss") : new SimpleDateFormat("ss");
        return sdf.format(timeInMills);
    }

    public static int[] parseTimeParts(String timeString) {
        // The result array has two slots. A third field throws an index error, which the catch
        // absorbs after the first two are stored, so 12:30:45 gives {12, 30}. A non-numeric field
        // stops parsing there and leaves the remaining slots at 0. A null string throws before the
        // try block.
        String[] result = timeString.split(":");
        int[] iResult = {0, 0};
        try {
            for (int i = 0; i < result.length; i++) {
                iResult[i] = Integer.parseInt(result[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iResult;
    }

    public static int[] getHourMinuteParts(long timeInMills) {
        // HH:mm always yields exactly two numeric fields, so the result is {local hour, local
        // minute}.
        String timestr = formatTime(timeInMills, DateFormat.HHMM);
        return parseTimeParts(timestr);
    }

    /**
     * 86 400 000 fits in an int. It is the fixed day length for every day-count calculation below,
     * so it ignores 23- and 25-hour days.
     */
    private static final int MILLISECONDS_DAY = 24 * 60 * 60 * 1000;

    public static int getDayOfMonth(long time) {
        // Parses the last two characters of the string DateUtils.formatTime returns for code 0.
        // The result depends entirely on that method's output layout.
        String str = DateUtils.formatTime(time, 0);
        return Integer.parseInt(str.substring(str.length() - 2, str.length()));
    }

    public static int getMonthOfYear(long time) {
        // The same last-two-characters parse as getDayOfMonth, applied to DateUtils.formatTime
        // output for code 1.
        String str = DateUtils.formatTime(time, 1);
        return Integer.parseInt(str.substring(str.length() - 2, str.length()));
    }

    public static int getYearOfCentury(long time) {
        // The same last-two-characters parse, applied to DateUtils.formatTime output for code 2.
        String str = DateUtils.formatTime(time, 2);
        return Integer.parseInt(str.substring(str.length() - 2, str.length()));
    }

    public static int getMonthFromDateKey(long time) {
        // Parses the fourth- and third-from-last characters of the code 0 string, instead of the
        // final two.
        String str = DateUtils.formatTime(time, 0);
        return Integer.parseInt(str.substring(str.length() - 4, str.length() - 2));
    }

    private static int daysBeforeToday(long millis) {
        // Both instants are snapped to local midnight before subtracting, so 23:59 yesterday and
        // 00:01 today differ by one day. Rounding absorbs days shortened or lengthened by daylight
        // saving. Future instants give negative values.
        long diff = startOfDay(null).getTime() - startOfDay(new Date(millis)).getTime();
        return (int) Math.round((double) diff / MILLISECONDS_DAY);
    }

    /**
     * 今天显示 HH:mm，昨天显示 昨天 HH:mm，更早显示星期或日期加 HH:mm
     */
    public static String formatRecentTime(long millis) {
        String timeStr = formatTime(millis, DateFormat.HHMM);
        // Whole local calendar days are counted. Zero or less gets no prefix, and a gap the
        // weekday lookup cannot name falls back to the MM月dd日 date.
        int dayDiff = daysBeforeToday(millis);
        String dayStr;
        if (dayDiff <= 0) {
            dayStr = "";
        } else if (dayDiff == 1) {
            dayStr = YESTERDAY_STR + " ";
        } else {
            String weekday = getWeekdayLabel(dayDiff);
            // When today is Thursday, a dayDiff of 2 gives a weekday result such as 星期二 14:05. A
            // dayDiff of 4 computes 0, which leaves the weekday null, so the MM月dd日 date is used
            // with the time.
            dayStr = (StringUtils.isEmpty(weekday) ? formatTime(millis, DateFormat.MMDD) : weekday) + " ";
        }
        return dayStr + timeStr;
    }

    /**
     * 今天显示 HH:mm，昨天显示 昨天，更早显示 yy/MM/dd
     */
    public static String formatRecentDate(long millis) {
        // The yy/MM/dd formatter is built up front but only used for gaps of two or more days.
        // Future instants take the HH:mm branch, and yesterday shows the label without any time.
        SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd");
        String timeStr = formatTime(millis, DateFormat.HHMM);
        // Same calendar-day difference as formatRecentTime; 2 or more shows the yy/MM/dd date.
        int dayDiff = daysBeforeToday(millis);
        if (dayDiff <= 0) {
            return timeStr;
        }
        if (dayDiff == 1) {
            return YESTERDAY_STR;
        }
        return sdf.format(millis);
    }

    public static int getDaysFromMillis(long millis) {
        int days = 0;
        // Anything under one full day, including negative values, gives 0. Larger values are
        // truncated by integer division, so 1.9 days gives 1.
        if (millis > 0 && millis >= MILLISECONDS_DAY) {
            days = (int) (millis / MILLISECONDS_DAY);
        }
        return days;
    }

    //88'88''
    public static String formatMinuteSecondShort(int second) {
        // Seconds are not zero-padded and the minute part is dropped below 60. For example, 125
        // gives 2'5'' and 45 gives 45''.
        StringBuilder sb = new StringBuilder();
        int minute = second / 60;
        second = second % 60;
        if (minute > 0) {
            sb.append(minute + "'");
        }
        sb.append(second + "''");
        return sb.toString();
    }

    public static Date parseDate(String str, String format) throws ParseException {
        // SimpleDateFormat parses leniently by default, so out-of-range fields roll over instead
        // of failing. A real parse failure is caught and printed, and the method returns null.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date expireDate = null;
        try {
            expireDate = formatter.parse(str);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        return expireDate;
    }

    public static long parseToMillis(String str, String format) throws ParseException {
        Date date = parseDate(str, format);
        // The 0 returned on failure cannot be told apart from a string that parses to the epoch
        // itself.
        if (date == null) {
            return 0;
        }
        return toMillis(date);
    }

    /**
     * 今天往前 daysAgo 天对应的星期名称，不在本周内时返回 null
     */
    public static String getWeekdayLabel(int daysAgo) {
        String label = null;
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so minus 1 gives Monday = 1 through
        // Saturday = 6, and Sunday's 0 is read as 7, matching the *_INDEX constants. A Thursday with daysAgo 2
        // gives 5 - 1 - 2 = 2, which is 星期二. Any result outside 1 to 7 leaves the label null.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        switch ((today == 0 ? SUNDAY_INDEX : today) - daysAgo) {
            case MONDAY_INDEX:
                label = MONDAY_LABEL;
                break;
            case TUESDAY_INDEX:
                label = TUESDAY_LABEL;
                break;
            case WEDNESDAY_INDEX:
                label = WEDNESDAY_LABEL;
                break;
            case THURSDAY_INDEX:
                label = THURSDAY_LABEL;
                break;
            case FRIDAY_INDEX:
                label = FRIDAY_LABEL;
                break;
            case SATURDAY_INDEX:
                label = SATURDAY_LABEL;
                break;
            case SUNDAY_INDEX:
                label = SUNDAY_LABEL;
                break;
        }
        return label;
    }

    private static final String MORNING_STR = "上午";
    private static final String AFTERNOON_STR = "下午";
    private static final String DAWN_STR = "凌晨";
    private static final String NIGHT_STR = "晚上";
    private static final String YESTERDAY_STR = "昨天";

    public static String formatPeriodTime(long timeInMillis) {
        // The Locale.US yyyy-MM-dd pattern matches getTodayString and getYesterdayString, so plain
        // string equality decides which branch runs.
        SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String timeStr = timeFormatter.format(timeInMillis);
        String todayStr = getTodayString();
        String yesterdayStr = getYesterdayString();
        String returnStr = null;
        if (timeStr.equals(todayStr)) {
            returnStr = formatTime(timeInMillis, DateFormat.HHMM);
            // The HH:mm text is parsed back into milliseconds so the time and all thresholds sit
            // on the same epoch day. The comparisons then order times of day: 14:30 is at least
            // 13:00 and below 19:00, giving 下午 14:30.
            long time = parseToMillis(returnStr, "HH:mm");
            long morningMillis = parseToMillis("06:00", "HH:mm");
            long afternoonMillis = parseToMillis("13:00", "HH:mm");
            long nightMillis = parseToMillis("19:00", "HH:mm");
            // Lenient parsing rolls 24:00 to the next day's midnight. Every time of day is below
            // it, so one of the four prefixes is always added.
            long midnightMillis = parseToMillis("24:00", "HH:mm");
            if (time < morningMillis) {
                returnStr = DAWN_STR + " " + returnStr;
            } else if (time < afternoonMillis) {
                returnStr = MORNING_STR + " " + returnStr;
            } else if (time < nightMillis) {
                returnStr = AFTERNOON_STR + " " + returnStr;
            } else if (time < midnightMillis) {
                returnStr = NIGHT_STR + " " + returnStr;
            }
        } else if (timeStr.equals(yesterdayStr)) {
            returnStr = YESTERDAY_STR;
        } else {
            // Any other day, past or future, gets the full date and minute from a default-locale
            // formatter.
            timeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            returnStr = timeFormatter.format(timeInMillis);
        }
        return returnStr;
    }

    /**
     * int day 不足1天按1天算
     */
    public static int ceilDays(long milliseconds) {
        // 1 ms gives 1, exactly one day gives 1, and one day plus 1 ms gives 2.
        if (milliseconds <= 0) return 0;
        if (milliseconds < MILLISECONDS_DAY) return 1;
        return (int) Math.ceil((double) milliseconds / (double) MILLISECONDS_DAY);
    }

    public static boolean isInRange(Date d, Date from, Date to) {
        // The equality checks make both endpoints inclusive, while the Calendar comparisons are
        // strict. If from is later than to, only an exact endpoint match returns true. Any null
        // argument throws NullPointerException here.
        if (d.getTime() == from.getTime() || d.getTime() == to.getTime())
            return true;

        Calendar current = Calendar.getInstance();
        current.setTime(d);
        Calendar before = Calendar.getInstance();
        before.setTime(from);
        Calendar after = Calendar.getInstance();
        after.setTime(to);

        if (current.after(before) && current.before(after)) {
            return true;
        }
        return false;
    }

    /**
     * change the date to millis
     */
    public static long toMillis(Date startTime) {
        return startTime.getTime();
    }

    public static String formatDurationFull(long millis) {
        // Each unit is what remains after subtracting the larger units. 90 061 000 ms gives 1 天 1
        // 小时 1 分 1 秒 with a trailing space. Zero units are skipped, but seconds always appear when
        // non-negative, so 0 gives 0 秒 and anything below -999 ms gives an empty string.
        long days = millis / (1000 * 60 * 60 * 24);
        long hours = (millis - (days * (1000 * 60 * 60 * 24))) / (1000 * 60 * 60);
        long minutes = (millis - (days * (1000 * 60 * 60 * 24)) - (hours * (1000 * 60 * 60))) / (1000 * 60);
        long seconds = ((millis - (days * (1000 * 60 * 60 * 24)) - (hours * (1000 * 60 * 60)) - (minutes * (1000 * 60))) / 1000);
        StringBuffer strBufferTime = new StringBuffer();
        if (days > 0) {
            strBufferTime.append(days + " 天 ");
        }
        if (hours > 0) {
            strBufferTime.append(hours + " 小时 ");
        }
        if (minutes > 0) {
            strBufferTime.append(minutes + " 分 ");
        }
        if (seconds >= 0) {
            strBufferTime.append(seconds + " 秒 ");
        }

        return strBufferTime.toString();
    }

    /**
     * 格式化：逝去的秒数，最多显示到时
     * 如：00:00:00，不足1小时显示 mm:ss
     */
    public static String formatSecondsClock(int duration) {
        if (duration <= 0)
            return "00:00";

        // 3725 s gives h 1, m 2, s 5, shown as 01:02:05. 125 s shows 02:05, and 45 s shows 00:45.
        // Hours above 99 simply widen the first field.
        Integer h = duration / 3600;
        Integer m = duration / 60 - h * 60;
        Integer s = duration - m * 60 - h * 60 * 60;

        if (h > 0)
            return String.format("%1$s:%2$s:%3$s", h > 9 ? h : "0" + h, m > 9 ? m : "0" + m, s > 9 ? s : "0" + s);
        else if (m > 0)
            return String.format("%1$s:%2$s", m > 9 ? m : "0" + m, s > 9 ? s : "0" + s);
        else
            return String.format("%1$s:%2$s", "00", s > 9 ? s : "0" + s);
    }

    /**
     * 格式化：逝去的秒数，最多显示到时
     * 如:
     * < 1min : ss
     * < 1hour : mm:ss
     * 其他 : hh:mm:ss
     */
    public static String formatSecondsCompact(int duration) {
        if (duration <= 0)
            return "0";

        // Uses the same split as formatSecondsClock, but under a minute only the padded seconds
        // remain: 5 shows 05, while zero or less shows an unpadded 0.
        Integer h = duration / 3600;
        Integer m = duration / 60 - h * 60;
        Integer s = duration - m * 60 - h * 60 * 60;

        if (h > 0)
            return String.format("%1$s:%2$s:%3$s", h > 9 ? h : "0" + h, m > 9 ? m : "0" + m, s > 9 ? s : "0" + s);
        else if (m > 0)
            return String.format("%1$s:%2$s", m > 9 ? m : "0" + m, s > 9 ? s : "0" + s);
        else
            return String.format("%1$s", s > 9 ? s : "0" + s);
    }

    /**
     * 格式化：时长，如：XX毫秒，XX秒，XX分钟，XX小时，XX天，XX个月，XX年
     */
    public static String formatAgeShort(long durationMillis) {
        if (durationMillis <= 0)
            return "";

        // Each branch truncates to its unit. Months are 30-day blocks and years are 360-day
        // blocks, so 45 days gives 1个月 and 400 days gives 1年.
        if (durationMillis < (1000))
            return durationMillis + "毫秒";
        else if (durationMillis < (60 * 1000))
            return durationMillis / 1000 + "秒";
        else if (durationMillis < (60 * 60 * 1000))
            return durationMillis / (60 * 1000) + "分钟";
        else if (durationMillis < (24 * 60 * 60 * 1000))
            return durationMillis / (60 * 60 * 1000) + "小时";
        else if (durationMillis < (30 * 24 * 60 * 60 * 1000L))
            return durationMillis / (24 * 60 * 60 * 1000) + "天";
        else if (durationMillis < (360 * 24 * 60 * 60 * 1000L))
            return durationMillis / (30 * 24 * 60 * 60 * 1000L) + "个月";
        else
            return durationMillis / (360 * 24 * 60 * 60 * 1000L) + "年";
    }

    /**
     * 获取上一周的开始时间（周一0点）
     */
    public static Date getWeekStart(long time) {
        // Sunday's DAY_OF_WEEK of 1 is remapped to 8 so Sunday belongs to the week starting the
        // previous Monday. The offset 2 - dayWeek reaches this week's Monday, and the extra -7
        // reaches the prior one. For example, Wednesday (4) moves back 9 days and Sunday (8) moves
        // back 13.
        Date date = new Date(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int dayWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if (dayWeek == 1) {
            dayWeek = 8;
        }
        calendar.add(Calendar.DATE, 2 - dayWeek - 7);
        Date sunTime = calendar.getTime();
        return startOfDay(sunTime);
    }

    /**
     * Gives the local date two days before now, in the same Locale.US yyyy-MM-dd form as
     * getYesterdayString.
     */
    private static String getDayBeforeYesterday() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -2);
        Date date = calendar.getTime();
        SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String dayBeforeYesterday = timeFormatter.format(date);
        return dayBeforeYesterday;
    }

    /**
     * A null argument means the current day. The result is a Timestamp, which is also a Date.
     */
    public static Timestamp endOfDay(Date cur) {
        Calendar now = Calendar.getInstance();
        if (cur != null)
            now.setTime(cur);
        // set(year, month, day, hour, minute, second) leaves the milliseconds untouched, so the
        // next line is needed to reach the very last millisecond.
        now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        now.set(Calendar.MILLISECOND, 999);
        return new Timestamp(now.getTimeInMillis());
    }

    public static Timestamp startOfDay(Date cur) {
        Calendar now = Calendar.getInstance();
        if (cur != null)
            now.setTime(cur);
        // The same six-field set as endOfDay, so milliseconds are cleared separately on the next
        // line.
        now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        now.set(Calendar.MILLISECOND, 0);
        return new Timestamp(now.getTimeInMillis());
    }

    /**
     * 获取上一周的结束日期
     *
     * @param millis 毫秒数
     * @return 上一周的结束日期
     */
    public static Date getWeekEndDate(long millis) {
        // Monday plus six days is that week's Sunday, and endOfDay extends it to the final
        // millisecond. This pairs with getWeekStart to bound the previous Monday-to-Sunday week.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getWeekStart(millis));
        calendar.add(Calendar.DAY_OF_WEEK, 6);
        return endOfDay(calendar.getTime());
    }

    /**
     * 格式化到期时间
     */
    public static String formatExpireTime(long milliseconds) {
        // Leftover seconds are truncated. 5 400 000 ms gives 1小时30分失效, an exact 3 600 000 ms gives
        // 1小时1分钟失效, and anything under a minute gives 1分钟失效.
        StringBuffer expireTime = new StringBuffer();
        int seconds = (int) (milliseconds / (1000));
        int hour = seconds / (60 * 60);
        int minute = (seconds - hour * 60 * 60) / 60;
        if (hour > 0) {
            expireTime.append(hour + "小时");
        }
        if (minute > 0) {
            expireTime.append(minute + "分失效");
        } else {
            expireTime.append("1分钟失效");
        }
        return expireTime.toString();
    }


    public static long getPreviousWeekEnd(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);

        //周日先退一天，使其归入以周一开始的那一周
        if (Calendar.SUNDAY == cal.get(Calendar.DAY_OF_WEEK)) {
            cal.add(Calendar.DAY_OF_MONTH, -1);
        }
        // This changes only what getFirstDayOfWeek returns. DAY_OF_WEEK keeps Sunday = 1
        // numbering, so the offset is 2 - day + 6.
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        int day = cal.get(Calendar.DAY_OF_WEEK);
        // After the Sunday step, day runs from Monday (2) to Saturday (7), so the offset moves
        // forward to Sunday. Monday moves 6 days, Wednesday 4, and Saturday 1.
        int offset = cal.getFirstDayOfWeek() - day + 6;
        cal.add(Calendar.DATE, offset);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);//本周日0点
        cal.add(Calendar.DATE, 1);
        cal.add(Calendar.MILLISECOND, -1);//本周日23:59:59:999
        // Adding calendar days keeps the 23:59:59.999 wall-clock time even across a
        // daylight-saving change.
        cal.add(Calendar.DATE, -7);//上周日23:59:59:999

        return cal.getTimeInMillis();


    }

    public static long getMonthEndMillis(long millis) {

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        // getActualMaximum accounts for each month's length, including February in leap years.
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);//月末0点
        // Going to the next midnight and back 1 ms lands on 23:59:59.999 even when that day is not
        // 24 hours long.
        cal.add(Calendar.DATE, 1);
        cal.add(Calendar.MILLISECOND, -1);//月末23:59:59:999
        return cal.getTimeInMillis();
    }

    /**
     * Uses the same Sunday handling and offset as getPreviousWeekEnd but without the final week
     * step back. A Sunday input returns the end of that same Sunday.
     */
    public static long getWeekEndMillis(long millis) {

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);

        //周日先退一天，使其归入以周一开始的那一周
        if (Calendar.SUNDAY == cal.get(Calendar.DAY_OF_WEEK)) {
            cal.add(Calendar.DAY_OF_MONTH, -1);
        }

        cal.setFirstDayOfWeek(Calendar.MONDAY);
        int day = cal.get(Calendar.DAY_OF_WEEK);
        int offset = cal.getFirstDayOfWeek() - day + 6;
        cal.add(Calendar.DATE, offset);//本周日

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DATE, 1);
        cal.add(Calendar.MILLISECOND, -1);
        return cal.getTimeInMillis();
    }

    /**
     * 格式化：距今逝去的时间，如：X天、X小时、X分钟，不足1分钟显示刚刚
     */
    public static String formatTimeAgo(long millis) {
        StringBuffer strBufferTime = new StringBuffer();
        // Each unit is truncated from the same second count, so 90 minutes gives 1小时 and 36 hours
        // gives 1天. Future instants produce negative seconds and end in 刚刚.
        int seconds = (int) ((System.currentTimeMillis() - millis) / 1000);
        int hour = seconds / 3600;
        int minutes = seconds / 60;
        int days = hour / 24;
        if (days > 0) {
            strBufferTime.append(days + "天");
        } else if (hour > 0) {
            strBufferTime.append(hour + "小时");
        } else if (minutes > 0) {
            strBufferTime.append(minutes + "分钟");
        } else if (seconds > 0) {
            if (seconds >= 60)
                strBufferTime.append("1分钟");
            else
                strBufferTime.append("刚刚");
        } else {
            strBufferTime.append("刚刚");
        }
        return strBufferTime.toString();
    }

    public static String formatMonthBoundary(boolean isMonthStart) {
        // Moves the current date to day 1 or to the month's actual last day, keeping the time of
        // day, then formats it as yyyy-MM-dd.
        Calendar calendar = Calendar.getInstance();
        if (isMonthStart) {
            calendar.add(Calendar.MONTH, 0);
            calendar.set(Calendar.DAY_OF_MONTH, 1);//设置为1号,当前日期既为本月第一天
        } else {
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        return TimeUtils.formatTime(calendar.getTimeInMillis(), TimeUtils.DateFormat.YYYY_MM_DD);
    }

    /**
     * 格式化：距今逝去的毫秒（各单位向上取整），如：X天、X小时、X分钟、X秒，很短时显示刚刚
     */
    public static String formatElapsedTime(long millis) {
        StringBuffer strBufferTime = new StringBuffer();
        long ago = System.currentTimeMillis() - millis;
        // Seconds use long division, so they are truncated, while the larger units divide by a
        // float and round up. Each unit must exceed 1 to be chosen. For example, 90 s gives 2分钟,
        // 45 minutes gives 45分钟, and 23.5 hours gives 24 hours, shown as 1天. Under 2 s, or in the
        // future, gives 刚刚.
        long seconds = (long) Math.ceil(ago / 1000);
        long minutes = (long) Math.ceil(ago / 60 / 1000.0f);
        long hour = (long) Math.ceil(ago / 60 / 60 / 1000.0f);
        long days = (long) Math.ceil(ago / 24 / 60 / 60 / 1000.0f);
        if (days > 1) {
            strBufferTime.append(days + "天");
        } else if (hour > 1) {
            if (hour >= 24)
                strBufferTime.append("1天");
            else
                strBufferTime.append(hour + "小时");
        } else if (minutes > 1) {
            if (minutes >= 60)
                strBufferTime.append("1小时");
            else
                strBufferTime.append(minutes + "分钟");
        } else if (seconds > 1) {
            if (seconds >= 60)
                strBufferTime.append("1分钟");
            else
                strBufferTime.append(seconds + "秒");
        } else {
            strBufferTime.append("刚刚");
        }
        return strBufferTime.toString();
    }


    /**
     * 格式化：距今逝去的毫秒（各单位向上取整），并追加“内”
     * duration 不为1时天数最多显示15天；为1时不按小时显示
     */
    public static String formatTimeAgoCapped(long millis, int duration) {
        StringBuffer strBufferTime = new StringBuffer();
        long ago = System.currentTimeMillis() - millis;
        long seconds = (long) Math.ceil(ago / 1000);
        long minutes = (long) Math.ceil(ago / 60 / 1000.0f);
        long hour = (long) Math.ceil(ago / 60 / 60 / 1000.0f);
        long days = (long) Math.ceil(ago / 24 / 60 / 60 / 1000.0f);
        // For example, a 20-day gap shows 15天内 unless duration is 1.
        if (duration != 1) {
            if (days > 15) {
                days = 15;
            }
        }
        // Capping hour at 1 pushes gaps shorter than a day down to minutes, while days stay
        // untouched. So 3 hours gives 180 minutes, which shows 1小时内.
        if (duration == 1) {
            if (hour > 1) {
                hour = 1;
            }
        }
        if (days > 1) {
            strBufferTime.append(days + "天");
        } else if (hour > 1) {
            if (hour >= 24)
                strBufferTime.append("1天");
            else
                strBufferTime.append(hour + "小时");
        } else if (minutes > 1) {
            if (minutes >= 60)
                strBufferTime.append("1小时");
            else
                strBufferTime.append(minutes + "分钟");
        } else if (seconds > 1) {
            if (seconds >= 60)
                strBufferTime.append("1分钟");
            else
                strBufferTime.append(seconds + "秒");
        } else {
            strBufferTime.append("刚刚");
        }
        // Every unit result gets 内 appended, but 刚刚 is left as it is.
        if (!strBufferTime.toString().equals("刚刚"))
            strBufferTime.append("内");
        return strBufferTime.toString();
    }


    /**
     * 获取今天0点的时间戳（秒）
     */
    public static int getMidnightSeconds() {
        // Clears the local time fields, so the result is the current day's local midnight in whole
        // epoch seconds.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long timeStampSec = calendar.getTimeInMillis();
        return (int) (timeStampSec / 1000);
    }

    /**
     * 获取今天0点的时间戳（毫秒）
     */
    public static long getMidnightMillis() {
        // The same local-midnight computation as getMidnightSeconds, returned in milliseconds.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long millis = calendar.getTimeInMillis();
        return millis;
    }

    /**
     * 获取昨天的日期字符串（yyyy-MM-dd）
     */
    public static String getYesterdayString() {
        // Calendar subtraction handles month and year rollover. Locale.US keeps the text
        // comparable to formatPeriodTime's own yyyy-MM-dd string.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        Date date = calendar.getTime();
        SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String yesterday = timeFormatter.format(date);
        return yesterday;
    }

    /**
     * 获取今天的日期字符串（yyyy-MM-dd）
     */
    public static String getTodayString() {
        // Uses the same Locale.US yyyy-MM-dd form, so formatPeriodTime can compare the strings
        // directly.
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String yesterday = timeFormatter.format(date);
        return yesterday.toString();
    }

    //倒计时时长：超时前15秒开始倒计时
    private static final long OVERTIME_WINDOW_LENGTH = +5000 + 10000;

    /**
     * @param mIsReset true则重置；false则表示已经超时；需要更新为第二天的时刻
     */
    public static void refreshOvertimeWindow(boolean mIsReset) {

        // The reset starts from the current instant and replaces only hour, minute and second from
        // a three-part colon string, so the current milliseconds stay. An empty or differently
        // shaped value keeps the current instant, and the next check then pushes it one day ahead.
        // A non-numeric part throws NumberFormatException.
        if (mIsReset) {
            overtimeStart = new Date();
            String stime = PropertiesUtils.getJinlStartTime();
            LogUtils.error("jinli", "将在 " + stime + " 开始...");
            if (!TextUtils.isEmpty(stime)) {
                String[] startTime = stime.split(":");
                if (startTime != null && startTime.length == 3) {
                    overtimeStart.setHours(Integer.valueOf(startTime[0]));
                    overtimeStart.setMinutes(Integer.valueOf(startTime[1]));
                    overtimeStart.setSeconds(Integer.valueOf(startTime[2]));
                }
            }
        }
        // Exactly one day is added. With false, the method requires overtimeStart to be set
        // already, since a null start throws here.
        if ((new Date()).after(overtimeStart)) {//如果超时，就把本次超时点加上一天，说明是第二天的此时
            Calendar dateNext = Calendar.getInstance();
            dateNext.setTime(overtimeStart);
            dateNext.add(Calendar.DATE, 1);
            overtimeStart = dateNext.getTime();
        }

        // A new object is built on every call, so countdownStart always follows the current
        // overtimeStart.
        countdownStart = new Date();
        countdownStart.setTime(overtimeStart.getTime() - OVERTIME_WINDOW_LENGTH);// 倒计时开始时间：超时前15秒钟开始倒计时
    }

    // ---------------------------------------------------------------- 锦鲤抽取时刻

    /** 下一次锦鲤抽取的时刻（updateJinLiState 之后与 overtimeStart 相同） */
    public static Date jinLiTime;

    /** 重新计算下一次抽取时刻（reset 为 true 时按配置重算，已过时顺延一天） */
    public static void updateJinLiState(boolean reset) {
        // jinLiTime is assigned the same Date object as overtimeStart. Each refresh replaces
        // overtimeStart with a new object, including the roll-forward in isOvertime, and then
        // jinLiTime keeps the earlier moment until this method runs again.
        refreshOvertimeWindow(reset);
        jinLiTime = overtimeStart;
    }

    // ---------------------------------------------------------------- 调用方使用的其他名字

    public static long millisToSeconds(long millis) {
        // Uses the same half-up rounding as toSeconds, widened from int to long.
        return toSeconds(millis);
    }

    /** 三天前 0 点（毫秒） */
    public static long getThreeDaysAgoStartTime() {
        // Subtracts three fixed 86 400 000 ms steps from local midnight, so across a
        // daylight-saving change the result can be an hour away from a local midnight.
        return getMidnightMillis() - 3L * MILLISECONDS_DAY;
    }

    /** time 所在周的上一周的第一天 0 点 */
    public static Date getBeginDayOfLastWeek(long time) {
        // Returns the Monday start of the week before the one containing time.
        return getWeekStart(time);
    }

    /** time 所在周的上一周的最后一刻 */
    public static Date getEndDayOfLastWeek(long time) {
        // Wraps getPreviousWeekEnd's last millisecond in a Date, pairing with
        // getBeginDayOfLastWeek to bound the same week.
        return new Date(getPreviousWeekEnd(time));
    }
}
