/*
 * Draws a countdown as a row of boxed numbers for days, hours, minutes and seconds, plus
 * milliseconds after the seconds box. Each box can be bordered, filled and crossed by a divider
 * line, and is followed by suffix text. initStyleAttr reads the attributes, initPaint builds
 * paints from them, measureTimeText settles the box size, and getContentWidth fixes the day box
 * width. onMeasure then places the row and builds the rectangles and baselines that onDraw reads,
 * so drawing relies on a measure pass with current settings. The size setters take dp values.
 */
package com.welnotix.android.widget.common.countdown;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.zallevan.android.R;

class BackgroundCountdown extends BaseCountdown {
    private static final float HALF_VALUE = 0.5f;
    private static final float UNIT_VALUE = 1f;
    private Paint fillPaint;
    /**
     * itemSize is the side of each number box without its border. initialItemSize keeps the size
     * set by attribute or setItemSize, so measureTimeText can tell an unset size of 0 from a set
     * one.
     */
    private float itemSize, initialItemSize;
    /**
     * Width of the day box, chosen in getContentWidth: either itemSize or the day text width plus
     * padding.
     */
    private float textWidth;
    /**
     * Outer border rectangles, one per unit in day-to-millisecond order. They are created only
     * when the border is enabled, and onDraw reads them only then.
     */
    private RectF itemRect1, itemRect2, itemRect3, itemRect4, itemRect5;
    /**
     * Inner rectangles that hold the fill and give each number its x position. They are inset by
     * strokeWidth on every side when the border is enabled.
     */
    private RectF strokeRect1, strokeRect2, strokeRect3, strokeRect4, strokeRect5;
    private int backgroundColor;
    private float cornerRadius;
    private boolean lineEnabled;
    private int lineColor;
    private float lineWidth;
    private Paint linePaint;
    private float lineY;
    /**
     * When true, the fill is drawn and the border paint is solid, so the border shows as the
     * strokeWidth margin of itemRect around strokeRect. When false, only the border outline is
     * drawn.
     */
    private boolean filled;
    private float strokeWidth;
    private int strokeColor;
    private float strokeRadius;//边框圆角半径
    private Paint strokePaint;
    /**
     * One baseline shared by every number, since all boxes share the same top and height.
     */
    private float textY;
    private boolean strokeEnabled;

    // 后缀文字纵向位置：0 顶部，2 底部，其余居中
    private float computeTextPosition(String text, float initialPosition) {
        // The bounds come from suffixTextPaint, and rect.top is negative because it lies above the
        // baseline. initialPosition is the top of the box row, and the returned value is a
        // baseline.
        Rect rect = new Rect();
        suffixTextPaint.getTextBounds(text, 0, text.length(), rect);

        switch (suffixGravity) {
            // Top aligned: subtracting the negative rect.top puts the text top at the row top. For
            // example, top 10 and rect.top -20 give baseline 30.
            case 0:
                initialPosition -= rect.top;
                break;

            // Bottom aligned: the text bottom sits on the box bottom, including both border
            // widths.
            case 2:
                initialPosition = initialPosition + itemSize - rect.bottom + strokeWidth * 2;
                break;

            // Centred: top 0, itemSize 40, strokeWidth 1 and text 15px high give 0 + 40 - 20 + 7 +
            // 1 = 28, with the int division dropping the half pixel.
            default: {
                initialPosition = initialPosition + itemSize - itemSize / 2 + rect.height() / 2 + strokeWidth;
                break;
            }
        }
        return initialPosition;
    }

    /**
     * Centres the font box vertically in rect. With rect 0..40, fontMetrics.top -16 and bottom 4,
     * distance is (40 - 4 - 16) / 2 = 10 and textY is 0 + 10 + 16 = 26, then moved up by
     * timeTextOffset.
     */
    private void computeTextBaseline(RectF rect) {
        Paint.FontMetrics fontMetrics = timeTextPaint.getFontMetrics();

        float distance = (rect.bottom - rect.top - fontMetrics.bottom + fontMetrics.top) / 2;
        textY = rect.top + distance - fontMetrics.top - timeTextOffset;
        // The divider sits just below the box centre. Only a width exactly equal to the 0.5dp
        // default is offset by its full width; any other width is offset by half.
        if (lineWidth == Utils.dpToPx(context, HALF_VALUE)) {
            lineY = rect.centerY() + lineWidth;
        } else {
            lineY = rect.centerY() + lineWidth / 2;
        }
    }

    /**
     * Returns early when a paint already exists, so repeated calls reuse it. In filled mode the
     * paint keeps Paint's default FILL style and draws the border as a solid shape behind the
     * fill.
     */
    private void createStrokePaint() {
        if (strokePaint != null) {
            return;
        }
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(strokeColor);
        if (!filled) {
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setStyle(Paint.Style.STROKE);
        }
    }

    /**
     * Returns the top of the box row. Equal top and bottom padding centre the content: viewHeight
     * 100 and contentHeight 40 give 30 by int division. Otherwise the row starts at paddingTop.
     * Each suffix baseline is derived from that top.
     */
    private float computeStartOffset(int viewHeight, int paddingTop, int paddingBottom, int contentHeight) {
        float top;
        if (paddingTop == paddingBottom) {
            top = (viewHeight - contentHeight) / 2;
        } else {
            top = paddingTop;
        }
        if (showDay) {
            if (suffixDayWidth > 0) {
                suffixDayBaseline = computeTextPosition(suffixDay, top);
            }
        }
        if (showHour) {
            if (suffixHourWidth > 0) {
                suffixHourBaseline = computeTextPosition(suffixHour, top);
            }
        }
        if (showMinute) {
            if (suffixMinuteWidth > 0) {
                suffixMinuteBaseline = computeTextPosition(suffixMinute, top);
            }
        }

        // The seconds suffix is gated only by its width, not by showSecond.
        if (suffixSecondWidth > 0) {
            suffixSecondBaseline = computeTextPosition(suffixSecond, top);
        }
        if (showMillisecond) {
            if (suffixMillisecondWidth > 0) {
                suffixMillisecondBaseline = computeTextPosition(suffixMillisecond, top);
            }
        }

        return top;
    }

    /**
     * Builds the rectangles left to right from contentLeft. Each unit advances x by its box, its
     * suffix width and margins, and twice strokeWidth. onDraw repeats these same sums, so both
     * must change together. strokeWidth is added even without a border, so it still widens each
     * step unless setStrokeEnabled(false) has zeroed it.
     */
    private void layoutItems(float startOffset) {
        float top = startOffset;
        boolean baselineComputed = false;

        float left1 = contentLeft;

        if (showDay) {
            if (strokeEnabled) {
                itemRect1 = new RectF(
                        left1, top,
                        left1 + textWidth + strokeWidth * 2f,
                        top + itemSize + strokeWidth * 2f
                );
                strokeRect1 = new RectF(left1 + strokeWidth, top + strokeWidth,
                        left1 + textWidth + strokeWidth,
                        top + itemSize + strokeWidth);
            } else {
                strokeRect1 = new RectF(left1, top,
                        left1 + textWidth,
                        top + itemSize);
            }
            left1 += textWidth + suffixDayWidth + suffixDayLeftMargin + suffixDayRightMargin + strokeWidth * 2f;
            // The day box sets the baseline only when no hour, minute or second follows; otherwise
            // the first of those sets it. Either way the values match, because every box shares
            // top and height.
            if (!showHour && !showMinute && !showSecond) {
                computeTextBaseline(strokeRect1);
                baselineComputed = true;
            }
        }
        float left2 = left1;

        if (showHour) {
            if (strokeEnabled) {
                itemRect2 = new RectF(
                        left2, top,
                        left2 + itemSize + strokeWidth * 2f,
                        top + itemSize + strokeWidth * 2f
                );
                strokeRect2 = new RectF(left2 + strokeWidth, top + strokeWidth,
                        left2 + itemSize + strokeWidth,
                        top + itemSize + strokeWidth);
            } else {
                strokeRect2 = new RectF(left2, top,
                        left2 + itemSize,
                        top + itemSize);
            }
            left2 += itemSize + suffixHourWidth + suffixHourLeftMargin + suffixHourRightMargin + strokeWidth * 2f;
            if (!baselineComputed) {
                computeTextBaseline(strokeRect2);
                baselineComputed = true;
            }
        }
        float left3 = left2;

        if (showMinute) {
            if (strokeEnabled) {
                itemRect3 = new RectF(
                        left3, top,
                        left3 + itemSize + strokeWidth * 2f,
                        top + itemSize + strokeWidth * 2f
                );
                strokeRect3 = new RectF(left3 + strokeWidth, top + strokeWidth,
                        left3 + itemSize + strokeWidth,
                        top + itemSize + strokeWidth);
            } else {

                strokeRect3 = new RectF(left3, top,
                        left3 + itemSize,
                        top + itemSize);
            }
            left3 += itemSize + suffixMinuteWidth + suffixMinuteLeftMargin + suffixMinuteRightMargin + strokeWidth * 2f;
            if (!baselineComputed) {
                computeTextBaseline(strokeRect3);
                baselineComputed = true;
            }
        }
        float left4 = left3;

        if (showSecond) {
            if (strokeEnabled) {
                itemRect4 = new RectF(
                        left4, top,
                        left4 + itemSize + strokeWidth * 2f,
                        top + itemSize + strokeWidth * 2f
                );

                strokeRect4 = new RectF(left4 + strokeWidth, top + strokeWidth,
                        left4 + itemSize + strokeWidth,
                        top + itemSize + strokeWidth);
            } else {
                strokeRect4 = new RectF(left4, top,
                        left4 + itemSize,
                        top + itemSize);
            }

            // Milliseconds are laid out only together with seconds. left5 is derived from left4
            // without moving left4, and onDraw repeats the same sum.
            if (showMillisecond) {
                float left5 = left4 + itemSize + suffixSecondWidth + suffixSecondLeftMargin + suffixSecondRightMargin + strokeWidth * 2f;
                if (strokeEnabled) {
                    itemRect5 = new RectF(
                            left5, top,
                            left5 + itemSize + strokeWidth * 2f,
                            top + itemSize + strokeWidth * 2f
                    );
                    strokeRect5 = new RectF(left5 + strokeWidth, top + strokeWidth,
                            left5 + itemSize + strokeWidth,
                            top + itemSize + strokeWidth);

                } else {
                    strokeRect5 = new RectF(left5, top,
                            left5 + itemSize,
                            top + itemSize);
                }
            }
            // Reached only when no earlier unit set the baseline, for example when only seconds
            // are shown.
            if (!baselineComputed) {
                computeTextBaseline(strokeRect4);
            }
        }
    }

    /**
     * The box height plus the border on both sides, truncated to int.
     */
    @Override
    public int getContentHeight() {
        return (int) (itemSize + strokeWidth * 2);
    }

    /**
     * Adds the day box to what getWidthExceptDay returns for the bordered box size. It also sets
     * textWidth, which layoutItems and onDraw read, so it has to run before them. Math.ceil rounds
     * the float total up.
     */
    @Override
    public int getContentWidth() {
        float extraWidth = getWidthExceptDay(itemSize + strokeWidth * 2);
        if (showDay) {
            if (dayWidthFromText) {
                Rect rect = new Rect();
                String text = String.valueOf(day);
                timeTextPaint.getTextBounds(text, 0, text.length(), rect);
                // Text width plus four 2dp paddings: a day 30px wide with 2dp = 4px gives 30 + 4 *
                // 4 = 46.
                textWidth = rect.width() + 4 * Utils.dpToPx(context, 2);
                extraWidth += textWidth + strokeWidth * 2;
            } else {
                textWidth = itemSize;
                extraWidth += textWidth + strokeWidth * 2;
            }
        }
        return (int) Math.ceil(extraWidth);
    }

    /**
     * fillPaint is always created, but the border and divider paints only when enabled, so the
     * setters create those on demand. This method reads the values initStyleAttr stored, so that
     * must run first.
     */
    @Override
    protected void initPaint() {
        super.initPaint();
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(backgroundColor);

        if (strokeEnabled) {
            createStrokePaint();
        }
        if (lineEnabled) {
            createLinePaint();
        }

    }

    @Override
    public void initStyleAttr(Context context, TypedArray typedArray) {
        super.initStyleAttr(context, typedArray);
        backgroundColor = typedArray.getColor(R.styleable.CountdownView_timeBgColor, Color.DKGRAY);
        cornerRadius = typedArray.getDimension(R.styleable.CountdownView_timeBgRadius, 0);
        lineEnabled = typedArray.getBoolean(R.styleable.CountdownView_isShowTimeBgDivisionLine, true);
        lineColor = typedArray.getColor(R.styleable.CountdownView_timeBgDivisionLineColor, Color.parseColor("#30FFFFFF"));
        lineWidth = typedArray.getDimension(R.styleable.CountdownView_timeBgDivisionLineSize, Utils.dpToPx(context, HALF_VALUE));
        initialItemSize = itemSize = typedArray.getDimension(R.styleable.CountdownView_timeBgSize, 0);
        strokeWidth = typedArray.getDimension(R.styleable.CountdownView_timeBgBorderSize, Utils.dpToPx(context, 1));
        strokeRadius = typedArray.getDimension(R.styleable.CountdownView_timeBgBorderRadius, 0);
        strokeColor = typedArray.getColor(R.styleable.CountdownView_timeBgBorderColor, Color.BLACK);
        strokeEnabled = typedArray.getBoolean(R.styleable.CountdownView_isShowTimeBgBorder, false);
        // The fill is drawn when a background colour attribute is present or when there is no
        // border. A border with no explicit colour gives outlined, unfilled boxes.
        filled = typedArray.hasValue(R.styleable.CountdownView_timeBgColor) || !strokeEnabled;
    }

    /**
     * Grows itemSize to the text height plus four 2dp paddings when no size was configured or the
     * size is smaller than the text. For example, text 30px high with 2dp = 4px gives 46. A larger
     * configured size is kept.
     */
    @Override
    protected void measureTimeText() {
        super.measureTimeText();
        if (initialItemSize == 0 || itemSize < timeTextHeight) {
            itemSize = timeTextHeight + 4 * Utils.dpToPx(context, 2);
        }
    }

    /**
     * Draws each shown unit as border, fill, divider, number and suffix, reusing the rectangles,
     * textY and lineY from the last onMeasure. itemRect and linePaint are used only when the
     * border and divider are enabled. The x positions are recomputed with the same sums as
     * layoutItems.
     */
    @Override
    public void onDraw(Canvas canvas) {
        float left1 = contentLeft;
        float left2 = left1;

        if (showDay) {
            if (strokeEnabled) {
                canvas.drawRoundRect(itemRect1, strokeRadius, strokeRadius, strokePaint);
            }
            if (filled) {
                canvas.drawRoundRect(strokeRect1, cornerRadius, cornerRadius, fillPaint);
                if (lineEnabled) {
                    canvas.drawLine(
                            left1 + strokeWidth,
                            lineY,
                            left1 + strokeWidth + textWidth,
                            lineY,
                            linePaint
                    );
                }
            }
            canvas.drawText(
                    Utils.formatNumber(day),
                    strokeRect1.centerX(),
                    textY,
                    timeTextPaint
            );
            if (suffixDayWidth > 0) {
                canvas.drawText(
                        suffixDay,
                        left1 + textWidth + suffixDayLeftMargin + strokeWidth * 2f,
                        suffixDayBaseline,
                        suffixTextPaint
                );
            }
            // left2 ends as the hour's start x, matching left2 in layoutItems.
            left2 += textWidth + suffixDayWidth + suffixDayLeftMargin + suffixDayRightMargin + strokeWidth * 2f;
        }
        float left3 = left2;

        if (showHour) {
            if (strokeEnabled) {
                canvas.drawRoundRect(itemRect2, strokeRadius, strokeRadius, strokePaint);
            }
            if (filled) {
                canvas.drawRoundRect(strokeRect2, cornerRadius, cornerRadius, fillPaint);
                if (lineEnabled) {
                    canvas.drawLine(
                            left2 + strokeWidth,
                            lineY,
                            left2 + strokeWidth + itemSize,
                            lineY,
                            linePaint
                    );
                }
            }
            canvas.drawText(
                    Utils.formatNumber(hour),
                    strokeRect2.centerX(),
                    textY,
                    timeTextPaint
            );
            if (suffixHourWidth > 0) {
                canvas.drawText(
                        suffixHour,
                        left2 + itemSize + suffixHourLeftMargin + strokeWidth * 2f,
                        suffixHourBaseline,
                        suffixTextPaint
                );
            }

            left3 += itemSize + suffixHourWidth + suffixHourLeftMargin + suffixHourRightMargin + strokeWidth * 2f;
        }
        float left4 = left3;

        if (showMinute) {
            if (strokeEnabled) {
                canvas.drawRoundRect(itemRect3, strokeRadius, strokeRadius, strokePaint);
            }
            if (filled) {
                canvas.drawRoundRect(strokeRect3, cornerRadius, cornerRadius, fillPaint);
                if (lineEnabled) {
                    canvas.drawLine(
                            left3 + strokeWidth,
                            lineY,
                            left3 + strokeWidth + itemSize,
                            lineY,
                            linePaint
                    );
                }
            }
            canvas.drawText(
                    Utils.formatNumber(minute),
                    strokeRect3.centerX(),
                    textY,
                    timeTextPaint);
            if (suffixMinuteWidth > 0) {
                canvas.drawText(
                        suffixMinute,
                        left3 + itemSize + suffixMinuteLeftMargin + strokeWidth * 2f,
                        suffixMinuteBaseline,
                        suffixTextPaint
                );
            }
            left4 += itemSize + suffixMinuteWidth + suffixMinuteLeftMargin + suffixMinuteRightMargin + strokeWidth * 2f;
        }
        float left5 = left4;

        if (showSecond) {
            if (strokeEnabled) {
                canvas.drawRoundRect(itemRect4, strokeRadius, strokeRadius, strokePaint);
            }
            if (filled) {
                canvas.drawRoundRect(strokeRect4, cornerRadius, cornerRadius, fillPaint);
                if (lineEnabled) {
                    canvas.drawLine(
                            left4 + strokeWidth,
                            lineY,
                            left4 + strokeWidth + itemSize,
                            lineY,
                            linePaint
                    );
                }
            }
            canvas.drawText(
                    Utils.formatNumber(second),
                    strokeRect4.centerX(),
                    textY,
                    timeTextPaint);
            if (suffixSecondWidth > 0) {
                canvas.drawText(
                        suffixSecond,
                        left4 + itemSize + suffixSecondLeftMargin + strokeWidth * 2f,
                        suffixSecondBaseline,
                        suffixTextPaint
                );
            }
            if (showMillisecond) {
                if (strokeEnabled) {
                    canvas.drawRoundRect(itemRect5, strokeRadius, strokeRadius, strokePaint);
                }
                // Same step as left5 in layoutItems, placing the millisecond box after the seconds
                // suffix.
                left5 += itemSize + suffixSecondWidth + suffixSecondLeftMargin + suffixSecondRightMargin + strokeWidth * 2f;
                if (filled) {
                    canvas.drawRoundRect(strokeRect5, cornerRadius, cornerRadius, fillPaint);
                    if (lineEnabled) {
                        canvas.drawLine(
                                left5 + strokeWidth,
                                lineY,
                                left5 + strokeWidth + itemSize,
                                lineY,
                                linePaint
                        );
                    }
                }
                canvas.drawText(
                        Utils.formatMillisecond(millisecond),
                        strokeRect5.centerX(),
                        textY,
                        timeTextPaint);
                if (suffixMillisecondWidth > 0) {

                    canvas.drawText(
                            suffixMillisecond,
                            left5 + itemSize + suffixMillisecondLeftMargin + strokeWidth * 2f,
                            suffixMillisecondBaseline,
                            suffixTextPaint
                    );
                }
            }
        }
    }

    /**
     * Equal left and right padding centre the row horizontally: viewWidth 300 and contentWidth 200
     * give contentLeft 50. Otherwise the row starts at paddingLeft. The top and the suffix
     * baselines are computed first, then layoutItems builds the rectangles.
     */
    @Override
    public void onMeasure(View view, int viewWidth, int viewHeight, int contentWidth, int contentHeight) {
        float startOffset = computeStartOffset(viewHeight, view.getPaddingTop(), view.getPaddingBottom(), contentHeight);

        if (view.getPaddingLeft() == view.getPaddingRight()) {
            contentLeft = (viewWidth - contentWidth) / 2;
        } else {
            contentLeft = view.getPaddingLeft();
        }

        layoutItems(startOffset);
    }

    /**
     * Disabling drops the border paint and zeroes strokeWidth, which removes border spacing from
     * the layout and the content size. Enabling again creates the paint with the current
     * strokeWidth, which stays 0 until setStrokeWidth is called.
     */
    public void setStrokeEnabled(boolean strokeEnabled) {
        this.strokeEnabled = strokeEnabled;
        if (strokeEnabled) {
            createStrokePaint();
        } else {
            strokePaint = null;
            strokeWidth = 0;
        }
    }

    public void setLineEnabled(boolean lineEnabled) {
        this.lineEnabled = lineEnabled;
        if (lineEnabled) {
            createLinePaint();
        } else {
            linePaint = null;
        }
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        if (strokePaint != null) {
            strokePaint.setColor(strokeColor);
        }
    }

    /**
     * Both radii are read only in onDraw, so they apply at the next draw.
     */
    public void setStrokeRadius(float strokeRadius) {
        this.strokeRadius = Utils.dpToPx(context, strokeRadius);
    }

    /**
     * Converts dp to px. The paint width matters only in outline mode, because filled mode draws
     * the border as a solid shape.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = Utils.dpToPx(context, strokeWidth);
        if (strokePaint != null && !filled) {
            strokePaint.setStrokeWidth(this.strokeWidth);
            strokePaint.setStyle(Paint.Style.STROKE);
        }
    }

    /**
     * A colour of 0 with a border switches to outline-only boxes. Any other colour, or no border,
     * draws the fill and makes the border paint solid. fillPaint is dereferenced here, so
     * initPaint must already have run.
     */
    public void setBackgroundColor(int fillColor) {
        this.backgroundColor = fillColor;
        fillPaint.setColor(fillColor);
        if (fillColor == 0 && strokeEnabled) {
            filled = false;
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setStyle(Paint.Style.STROKE);
        } else {
            filled = true;
            if (this.strokeEnabled) {
                strokePaint.setStrokeWidth(0);
                strokePaint.setStyle(Paint.Style.FILL);
            }
        }
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        if (linePaint != null) {
            linePaint.setColor(lineColor);
        }
    }

    /**
     * Stored in px. lineY's full-width offset applies only when the converted value equals the
     * 0.5dp default.
     */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = Utils.dpToPx(context, lineWidth);
        if (linePaint != null) {
            linePaint.setStrokeWidth(this.lineWidth);
        }
    }

    /**
     * Returns early like createStrokePaint; the colour and width setters keep an existing paint in
     * step.
     */
    private void createLinePaint() {
        if (linePaint != null) {
            return;
        }
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = Utils.dpToPx(context, cornerRadius);
    }

    /**
     * Sets both sizes, so measureTimeText keeps this value unless the text is taller. A value of 0
     * falls back to the text-based size.
     */
    public void setItemSize(float itemSize) {
        this.initialItemSize = this.itemSize = Utils.dpToPx(context, itemSize);
    }
}
