/*
 * Holds the countdown's style, its current time split into units, and the geometry used to draw it
 * as one line of text. The owner calls initStyleAttr with the styled attributes and then
 * initialize, which fills in default suffixes and measures them and the digit text. On each time
 * change setTime splits the milliseconds into units. getContentWidth sizes the content and caches
 * the day box width, onMeasure places the content and computes the baselines, and onDraw walks
 * from left to right, drawing each shown unit's digits centred in its box and then its suffix.
 */
package com.welnotix.android.widget.common.countdown;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.zallevan.android.R;

/**
 * Lays out and draws a countdown as plain text: each shown unit (day, hour, minute, second,
 * millisecond) as two digits followed by its suffix text. {@link BackgroundCountdown} draws the
 * digits in boxes instead. Attributes come from R.styleable.CountdownView; the indices used here
 * are that styleable's (attributes in name order, see {@link CountdownView}).
 */
class BaseCountdown {

    /**
     * Separator used for the hour and minute suffixes when no common suffix is given.
     */
    private static final String DEFAULT_SUFFIX = ":";
    /**
     * Default gap in dp on each side of a non-empty suffix when suffixLRMargin is not set.
     */
    private static final float DEFAULT_SUFFIX_LR_MARGIN = 3f;

    protected Context context;

    /**
     * Current unit values, written by setTime and read when measuring and drawing; day stays 0
     * whenever days are counted into the hours.
     */
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int millisecond;

    /**
     * Which units are laid out and drawn; the millisecond unit is drawn only when seconds are
     * shown too.
     */
    public boolean showDay;
    public boolean showHour;
    public boolean showMinute;
    public boolean showSecond;
    public boolean showMillisecond;
    /**
     * When true, days are counted into the hours even if the day unit is shown, so the day unit
     * then reads 0.
     */
    public boolean convertDaysToHours;
    /** The day box is as wide as the day number instead of as wide as two digits. */
    protected boolean dayWidthFromText;

    protected Paint timeTextPaint;
    protected Paint suffixTextPaint;
    protected boolean timeTextBold;
    protected float timeTextSize;
    protected int timeTextColor;
    protected boolean suffixTextBold;
    protected float suffixTextSize;
    protected int suffixTextColor;
    /** Width and height of "00" in the time text paint. */
    protected float timeTextWidth;
    protected float timeTextHeight;
    /** Shift of the digits' baseline upwards; 0 centres them by their font metrics. */
    protected float timeTextOffset;

    protected String suffix;
    protected String suffixDay;
    protected String suffixHour;
    protected String suffixMinute;
    protected String suffixSecond;
    protected String suffixMillisecond;
    /**
     * Measured suffix widths; an empty suffix has width 0, which also makes drawSuffix skip it and
     * makes margin resolve its unset gaps to 0.
     */
    protected float suffixDayWidth;
    protected float suffixHourWidth;
    protected float suffixMinuteWidth;
    protected float suffixSecondWidth;
    protected float suffixMillisecondWidth;
    protected float suffixLRMargin;
    /**
     * Margins are -1 after initStyleAttr when the attribute is not set, and measureSuffixes
     * replaces them with resolved values.
     */
    protected float suffixDayLeftMargin;
    protected float suffixDayRightMargin;
    protected float suffixHourLeftMargin;
    protected float suffixHourRightMargin;
    protected float suffixMinuteLeftMargin;
    protected float suffixMinuteRightMargin;
    protected float suffixSecondLeftMargin;
    protected float suffixSecondRightMargin;
    protected float suffixMillisecondLeftMargin;
    /** 0 top, 2 bottom, anything else centred. */
    protected int suffixGravity;
    /**
     * Baselines computed in onMeasure from suffixGravity; an empty suffix gets 0 and is never
     * drawn.
     */
    protected float suffixDayBaseline;
    protected float suffixHourBaseline;
    protected float suffixMinuteBaseline;
    protected float suffixSecondBaseline;
    protected float suffixMillisecondBaseline;

    /** Left edge of the content inside the view. */
    protected float contentLeft;
    /**
     * Baseline shared by every digit text, set in onMeasure.
     */
    private float timeTextBaseline;
    /**
     * Width of the day box, computed in getContentWidth and read by onDraw, so getContentWidth
     * must run before drawing.
     */
    private float dayTextWidth;

    /**
     * Only copies attribute values and stores the context used later for dp conversion; nothing is
     * measured here, so initialize must follow. Margin attributes default to -1 to mean unset, and
     * both text sizes default to 12sp.
     */
    public void initStyleAttr(Context context, TypedArray typedArray) {
        this.context = context;
        convertDaysToHours = typedArray.getBoolean(R.styleable.CountdownView_isConvertDaysToHours, false);
        dayWidthFromText = typedArray.getBoolean(R.styleable.CountdownView_isDayWidthFromText, false);
        showDay = typedArray.getBoolean(R.styleable.CountdownView_isShowDay, false);
        showHour = typedArray.getBoolean(R.styleable.CountdownView_isShowHour, false);
        showMillisecond = typedArray.getBoolean(R.styleable.CountdownView_isShowMillisecond, false);
        showMinute = typedArray.getBoolean(R.styleable.CountdownView_isShowMinute, true);
        showSecond = typedArray.getBoolean(R.styleable.CountdownView_isShowSecond, true);
        suffixTextBold = typedArray.getBoolean(R.styleable.CountdownView_isSuffixTextBold, false);
        timeTextBold = typedArray.getBoolean(R.styleable.CountdownView_isTimeTextBold, false);
        suffix = typedArray.getString(R.styleable.CountdownView_suffix);
        suffixDay = typedArray.getString(R.styleable.CountdownView_suffixDay);
        suffixDayLeftMargin = typedArray.getDimension(R.styleable.CountdownView_suffixDayLeftMargin, -1);
        suffixDayRightMargin = typedArray.getDimension(R.styleable.CountdownView_suffixDayRightMargin, -1);
        suffixGravity = typedArray.getInt(R.styleable.CountdownView_suffixGravity, 1);
        suffixHour = typedArray.getString(R.styleable.CountdownView_suffixHour);
        suffixHourLeftMargin = typedArray.getDimension(R.styleable.CountdownView_suffixHourLeftMargin, -1);
        suffixHourRightMargin = typedArray.getDimension(R.styleable.CountdownView_suffixHourRightMargin, -1);
        suffixLRMargin = typedArray.getDimension(R.styleable.CountdownView_suffixLRMargin, -1);
        suffixMillisecond = typedArray.getString(R.styleable.CountdownView_suffixMillisecond);
        suffixMillisecondLeftMargin = typedArray.getDimension(R.styleable.CountdownView_suffixMillisecondLeftMargin, -1);
        suffixMinute = typedArray.getString(R.styleable.CountdownView_suffixMinute);
        suffixMinuteLeftMargin = typedArray.getDimension(R.styleable.CountdownView_suffixMinuteLeftMargin, -1);
        suffixMinuteRightMargin = typedArray.getDimension(R.styleable.CountdownView_suffixMinuteRightMargin, -1);
        suffixSecond = typedArray.getString(R.styleable.CountdownView_suffixSecond);
        suffixSecondLeftMargin = typedArray.getDimension(R.styleable.CountdownView_suffixSecondLeftMargin, -1);
        suffixSecondRightMargin = typedArray.getDimension(R.styleable.CountdownView_suffixSecondRightMargin, -1);
        suffixTextColor = typedArray.getColor(R.styleable.CountdownView_suffixTextColor, Color.BLACK);
        suffixTextSize = typedArray.getDimension(R.styleable.CountdownView_suffixTextSize, Utils.spToPx(context, 12));
        timeTextColor = typedArray.getColor(R.styleable.CountdownView_timeTextColor, Color.BLACK);
        timeTextSize = typedArray.getDimension(R.styleable.CountdownView_timeTextSize, Utils.spToPx(context, 12));
        // When none of the four main units is shown, seconds are shown, so the content is never
        // empty; milliseconds alone cannot fill this gap because they are drawn only after
        // seconds.
        if (!showMinute && !showHour && !showDay && !showSecond) {
            showSecond = true;
        }
    }

    /** Paints, suffixes and text sizes; call once after {@link #initStyleAttr}. */
    public void initialize() {
        // The order matters: suffix defaults must exist before they are measured, and both
        // measurements need the paints built in initPaint.
        initSuffixes();
        initPaint();
        measureSuffixes();
        measureTimeText();
    }

    protected void initPaint() {
        timeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timeTextPaint.setColor(timeTextColor);
        // Centre alignment lets onDraw pass the middle of each digit box as the x position.
        timeTextPaint.setTextAlign(Paint.Align.CENTER);
        timeTextPaint.setTextSize(timeTextSize);
        timeTextPaint.setFakeBoldText(timeTextBold);

        suffixTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        suffixTextPaint.setColor(suffixTextColor);
        suffixTextPaint.setTextSize(suffixTextSize);
        suffixTextPaint.setFakeBoldText(suffixTextBold);
    }

    private void initSuffixes() {
        // An empty common suffix counts as unset. A per-unit suffix set to an empty string stays
        // empty, because only null values are replaced.
        boolean suffixSet = !TextUtils.isEmpty(suffix);
        String common = suffixSet ? suffix : DEFAULT_SUFFIX;
        if (suffixDay == null) {
            // The day suffix falls back to its own literal rather than to the colon.
            suffixDay = suffixSet ? suffix : "天";
        }
        if (suffixHour == null) {
            suffixHour = common;
        }
        if (suffixMinute == null) {
            suffixMinute = common;
        }
        if (suffixSecond == null) {
            // The second suffix separates seconds from milliseconds, so it is empty unless
            // milliseconds are shown; with milliseconds shown and no common suffix it becomes a
            // dot.
            suffixSecond = showMillisecond ? (suffixSet ? suffix : ".") : "";
        }
        if (suffixMillisecond == null) {
            suffixMillisecond = "";
        }
    }

    private void measureSuffixes() {
        suffixDayWidth = suffixDay.isEmpty() ? 0 : suffixTextPaint.measureText(suffixDay);
        suffixHourWidth = suffixHour.isEmpty() ? 0 : suffixTextPaint.measureText(suffixHour);
        suffixMinuteWidth = suffixMinute.isEmpty() ? 0 : suffixTextPaint.measureText(suffixMinute);
        suffixSecondWidth = suffixSecond.isEmpty() ? 0 : suffixTextPaint.measureText(suffixSecond);
        suffixMillisecondWidth = suffixMillisecond.isEmpty() ? 0 : suffixTextPaint.measureText(suffixMillisecond);

        // Example: with suffixLRMargin unset and ':' as the hour suffix, both hour margins become
        // 3dp in px. An empty second suffix gets 0 on both sides unless its margins were set
        // explicitly.
        float defaultMargin = suffixLRMargin >= 0 ? suffixLRMargin : Utils.dpToPx(context, DEFAULT_SUFFIX_LR_MARGIN);
        suffixDayLeftMargin = margin(suffixDayLeftMargin, suffixDayWidth, defaultMargin);
        suffixDayRightMargin = margin(suffixDayRightMargin, suffixDayWidth, defaultMargin);
        suffixHourLeftMargin = margin(suffixHourLeftMargin, suffixHourWidth, defaultMargin);
        suffixHourRightMargin = margin(suffixHourRightMargin, suffixHourWidth, defaultMargin);
        suffixMinuteLeftMargin = margin(suffixMinuteLeftMargin, suffixMinuteWidth, defaultMargin);
        suffixMinuteRightMargin = margin(suffixMinuteRightMargin, suffixMinuteWidth, defaultMargin);
        suffixSecondLeftMargin = margin(suffixSecondLeftMargin, suffixSecondWidth, defaultMargin);
        suffixSecondRightMargin = margin(suffixSecondRightMargin, suffixSecondWidth, defaultMargin);
        // The millisecond suffix has no right margin because nothing is drawn after it.
        suffixMillisecondLeftMargin = margin(suffixMillisecondLeftMargin, suffixMillisecondWidth, defaultMargin);
    }

    /** An unset margin (negative) is the default one, or 0 around an empty suffix. */
    private static float margin(float value, float suffixWidth, float defaultMargin) {
        // An explicit 0 is kept, since only negative values mean unset.
        if (value >= 0) {
            return value;
        }
        return suffixWidth > 0 ? defaultMargin : 0;
    }

    protected void measureTimeText() {
        Rect rect = new Rect();
        // Uses the tight glyph bounds of two digits, not the advance width, so each box is exactly
        // as wide and tall as the drawn digits; every two-digit unit uses this width.
        timeTextPaint.getTextBounds("00", 0, 2, rect);
        timeTextWidth = rect.width();
        timeTextHeight = rect.height();
    }

    /**
     * Width of everything after the day unit, with each digit box {@code itemWidth} wide.
     */
    protected float getWidthExceptDay(float itemWidth) {
        // Mirrors the advances that onDraw makes, so the measured width and the drawn width agree;
        // the millisecond unit counts only when seconds are shown, and it adds no right margin.
        float width = 0;
        if (showHour) {
            width += itemWidth + suffixHourWidth + suffixHourLeftMargin + suffixHourRightMargin;
        }
        if (showMinute) {
            width += itemWidth + suffixMinuteWidth + suffixMinuteLeftMargin + suffixMinuteRightMargin;
        }
        if (showSecond) {
            width += itemWidth + suffixSecondWidth + suffixSecondLeftMargin + suffixSecondRightMargin;
            if (showMillisecond) {
                width += itemWidth + suffixMillisecondWidth + suffixMillisecondLeftMargin;
            }
        }
        return width;
    }

    public int getContentWidth() {
        float width = getWidthExceptDay(timeTextWidth);
        if (showDay) {
            // Example: day 123 measures the bounds of "123", which is wider than "00", so the box
            // grows with the number; otherwise the day box is as wide as the other units.
            if (dayWidthFromText) {
                Rect rect = new Rect();
                String text = String.valueOf(day);
                timeTextPaint.getTextBounds(text, 0, text.length(), rect);
                dayTextWidth = rect.width();
            } else {
                dayTextWidth = timeTextWidth;
            }
            width += dayTextWidth + suffixDayWidth + suffixDayLeftMargin + suffixDayRightMargin;
        }
        // Rounded up so that fractional text widths are not clipped.
        return (int) Math.ceil(width);
    }

    public int getContentHeight() {
        return (int) timeTextHeight;
    }

    public void onMeasure(View view, int viewWidth, int viewHeight, int contentWidth, int contentHeight) {
        // Equal left and right padding centres the content in the measured width using int
        // division; a 101px view with 60px of content gives a left edge of 20. Unequal padding
        // aligns the content to the left padding. The same rule places the top.
        if (view.getPaddingLeft() == view.getPaddingRight()) {
            contentLeft = (viewWidth - contentWidth) / 2;
        } else {
            contentLeft = view.getPaddingLeft();
        }
        float top;
        if (view.getPaddingTop() == view.getPaddingBottom()) {
            top = (viewHeight - contentHeight) / 2;
        } else {
            top = view.getPaddingTop();
        }
        Paint.FontMetrics fm = timeTextPaint.getFontMetrics();
        float centerY = top + contentHeight / 2f;
        // The ascent is negative and the descent positive, so subtracting their mean puts the
        // middle of the font's height on centerY. With top 10, height 20, ascent -30 and descent
        // 8, the baseline is 20 + 11 = 31.
        timeTextBaseline = centerY - (fm.ascent + fm.descent) / 2 - timeTextOffset;

        suffixDayBaseline = suffixBaseline(suffixDay, top, contentHeight);
        suffixHourBaseline = suffixBaseline(suffixHour, top, contentHeight);
        suffixMinuteBaseline = suffixBaseline(suffixMinute, top, contentHeight);
        suffixSecondBaseline = suffixBaseline(suffixSecond, top, contentHeight);
        suffixMillisecondBaseline = suffixBaseline(suffixMillisecond, top, contentHeight);
    }

    private float suffixBaseline(String text, float top, int contentHeight) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        Rect rect = new Rect();
        suffixTextPaint.getTextBounds(text, 0, text.length(), rect);
        // rect.top is negative for glyphs that rise above the baseline. Top gravity puts the glyph
        // top on the content top (top 10 and rect.top -12 give 22), bottom gravity puts the glyph
        // bottom on the content bottom, and any other value centres the glyph bounds.
        switch (suffixGravity) {
            case 0:
                return top - rect.top;
            case 2:
                return top + contentHeight - rect.bottom;
            default:
                return top + contentHeight / 2f - (rect.top + rect.bottom) / 2f;
        }
    }

    public void onDraw(Canvas canvas) {
        float left = contentLeft;
        if (showDay) {
            // The x value is the centre of the day box, because the time paint is centre-aligned.
            canvas.drawText(Utils.formatNumber(day), left + dayTextWidth / 2, timeTextBaseline, timeTextPaint);
            left = drawSuffix(canvas, left + dayTextWidth, suffixDay, suffixDayWidth,
                    suffixDayLeftMargin, suffixDayRightMargin, suffixDayBaseline);
        }
        if (showHour) {
            canvas.drawText(Utils.formatNumber(hour), left + timeTextWidth / 2, timeTextBaseline, timeTextPaint);
            left = drawSuffix(canvas, left + timeTextWidth, suffixHour, suffixHourWidth,
                    suffixHourLeftMargin, suffixHourRightMargin, suffixHourBaseline);
        }
        if (showMinute) {
            canvas.drawText(Utils.formatNumber(minute), left + timeTextWidth / 2, timeTextBaseline, timeTextPaint);
            left = drawSuffix(canvas, left + timeTextWidth, suffixMinute, suffixMinuteWidth,
                    suffixMinuteLeftMargin, suffixMinuteRightMargin, suffixMinuteBaseline);
        }
        if (showSecond) {
            canvas.drawText(Utils.formatNumber(second), left + timeTextWidth / 2, timeTextBaseline, timeTextPaint);
            left = drawSuffix(canvas, left + timeTextWidth, suffixSecond, suffixSecondWidth,
                    suffixSecondLeftMargin, suffixSecondRightMargin, suffixSecondBaseline);
            if (showMillisecond) {
                canvas.drawText(Utils.formatMillisecond(millisecond), left + timeTextWidth / 2, timeTextBaseline, timeTextPaint);
                // The returned position is not needed, since milliseconds are the last unit.
                drawSuffix(canvas, left + timeTextWidth, suffixMillisecond, suffixMillisecondWidth,
                        suffixMillisecondLeftMargin, 0, suffixMillisecondBaseline);
            }
        }
    }

    /** Draws a suffix after a unit ending at {@code x}; returns where the next unit starts. */
    private float drawSuffix(Canvas canvas, float x, String text, float width,
                             float leftMargin, float rightMargin, float baseline) {
        // An empty suffix draws nothing, but its margins still advance x.
        if (width > 0) {
            canvas.drawText(text, x + leftMargin, baseline, suffixTextPaint);
        }
        return x + leftMargin + width + rightMargin;
    }

    /**
     * Sets the shown time. Without a day unit (or with convertDaysToHours) the days are counted
     * into the hours. Returns true when the content width may have changed (the day number
     * gained or lost a digit while the day box follows its text).
     */
    public boolean setTime(long millis) {
        // Digit count of the previous day value, taken before it is overwritten.
        int oldDayDigits = String.valueOf(day).length();
        long totalSeconds = millis / 1000;
        // Example: 90061500 ms is 90061 s, which gives day 1, hour 1, minute 1, second 1 and
        // millisecond 500; with days counted into the hours, the hour becomes 25.
        day = (int) (totalSeconds / 86400);
        hour = (int) (totalSeconds % 86400 / 3600);
        minute = (int) (totalSeconds % 3600 / 60);
        second = (int) (totalSeconds % 60);
        millisecond = (int) (millis % 1000);
        if (convertDaysToHours || !showDay) {
            hour += day * 24;
            day = 0;
        }
        // Only a day box that follows its text can change width here; when days are counted into
        // the hours, day stays 0, so its digit count stays 1.
        return showDay && dayWidthFromText && oldDayDigits != String.valueOf(day).length();
    }
}
