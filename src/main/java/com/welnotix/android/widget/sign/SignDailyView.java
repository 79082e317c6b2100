/*
 * Draws a seven-day sign-in progress bar: a grey rounded bar with seven grey dots, a red bar and
 * red dots up to the last signed day, bitmap markers above days three and seven, a numbered
 * bubble, an optional reset icon, and a text label for each day. Day centres are computed once
 * from the content width on the first pre-draw, and every drawing helper places itself from
 * getBarTop() and those centres. setSignDaysIndex sets the signed state directly, while
 * setTodaySignIndex animates the red bar and bubble from the last signed day to today. The four
 * bitmaps are decoded at construction, recycled on detach and decoded again on attach.
 */
package com.welnotix.android.widget.sign;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.Nullable;

import com.welnotix.android.framework.utils.DisplayUtils;
import com.zallevan.android.R;

/**
 * SignDailyView
 * 类描述：签到进度条的自定义view，含有动画，绘制定制图标
 */

public class SignDailyView extends View {
    private static final String TAG = SignDailyView.class.getSimpleName();

    // 已签到天数变色
    private static final int COLOR_ACTIVE = Color.parseColor("#FC455D");
    private static final int COLOR_INACTIVE = Color.parseColor("#D8D8D8");

    // 共签到天数
    private static final int DAY_COUNT = 7;
    private static final int DEFAULT_RADIUS_DP = 4;
    private static final int DEFAULT_STROKE_DP = 4;
    private static final int DEFAULT_TEXT_DP = 10;

    protected Paint paint;
    /**
     * Target day for the animation, 0-based. It stays -1 until setTodaySignIndex accepts a value
     * in 0..6.
     */
    private int todayIndex = -1;            // 签到第几天
    /**
     * 0-based index of the last signed day, kept in -1..6 by setSignDaysIndex. -1 means no day is
     * signed, so outside an animation no red bar, red dots or bubble are drawn.
     */
    private int signedIndex = -1;            // 已签到多少天
    /**
     * X pixel of each day's centre, filled by layoutDays. Every entry is 0 until the first
     * pre-draw.
     */
    private int[] dayCenters = new int[DAY_COUNT];        // 7天
    private int activeColor = COLOR_ACTIVE;                // 已签到
    private int inactiveColor = COLOR_INACTIVE;        // 未签到
    /**
     * This default is replaced in initView only when attributes are given.
     */
    private int dotRadius = DisplayUtils.dpToPx(DEFAULT_RADIUS_DP);
    /**
     * Bar thickness in pixels. It is read only from attributes, so it stays 0 when the view is
     * built without attrs.
     */
    private int barHeight;
    private boolean needReset = false;                    // 补签
    /**
     * Raw android:layout_height from the attributes: a pixel size, or the WRAP_CONTENT or
     * MATCH_PARENT constant. It is 0 without attrs.
     */
    private int layoutHeight;
    private Bitmap valueBgBitmap;
    private Bitmap day3Bitmap;
    private Bitmap day7Bitmap;
    private Bitmap resetBitmap;
    private final int dayTextColor = Color.parseColor("#999999");

    // 签到动画相关
    private boolean animating = false;    // 动画标记

    /**
     * X pixel where the bubble is centred, and where the red bar ends while animating. Outside an
     * animation, resetAnimatedX parks it on the last signed day's centre.
     */
    private int animatedX = 0;            // 动画当前的X位置
    /**
     * Bubble rotation in degrees, applied about a point near the bubble's bottom. 0 means upright.
     */
    private int swingAngle = 0;            // 动画摇摆的角度

    public SignDailyView(Context context) {
        super(context);
        initView(context, null);
    }

    public SignDailyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SignDailyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Returns the given bitmap unless it is null or recycled; in that case it decodes a new one
     * from resId. onAttachedToWindow relies on this to restore the bitmaps recycled on detach.
     */
    private Bitmap ensureBitmap(Bitmap bitmap, int resId) {
        if (bitmap == null || bitmap.isRecycled()) {
            return BitmapFactory.decodeResource(this.getResources(), resId);
        }
        return bitmap;
    }

    /**
     * Top edge of the bar, placed 2*dotRadius plus 25dp above the bottom padding edge, since
     * content height plus top padding equals getHeight() minus bottom padding. For example, height
     * 300, padding 10 and 10, dotRadius 12 and 25dp = 75 give 280 + 10 - 24 - 75 = 191.
     */
    private int getBarTop() {
        int heightWithPadding = getHeightWithPadding();
        int paddingTop = getPaddingTop();
        int bw = dotRadius * 2;
        int dw = DisplayUtils.dpToPx(25);
        return heightWithPadding + paddingTop - bw - dw;
    }

    // 画进度条
    private void drawBar(Canvas canvas, int xStart, int xEnd, int color) {
        paint.setColor(color);

        getHeightWithPadding();

        // Using half the bar height as the corner radius makes both ends fully rounded.
        int radius = barHeight >> 1;
        int top = getBarTop();

        RectF rectF = new RectF(xStart, top, xEnd, top + barHeight);
        canvas.drawRoundRect(rectF, radius, radius, paint);
    }

    // 画附加帧第三天
    private void drawDay3Marker(Canvas canvas) {
        // Blitting -> Bitmap
        int sw = DisplayUtils.dpToPx(6);
        int bw = day3Bitmap.getWidth();
        int bh = day3Bitmap.getHeight();
        int bix = dayCenters[2] - bw / 2;

        // The day-three bitmap is centred over the third day, and its bottom sits 6dp above the
        // bar top.
        int bi_y = getBarTop() - bh - sw;

        Rect src = new Rect(0, 0, bw, bh);
        Rect dst = new Rect(bix, bi_y, bw + bix, bh + bi_y);

        canvas.drawBitmap(day3Bitmap, src, dst, paint);
    }


    // 画附加帧第七天
    private void drawDay7Marker(Canvas canvas) {
        // Blitting -> Bitmap
        int sw = DisplayUtils.dpToPx(4);
        int bw = day7Bitmap.getWidth();
        int bh = day7Bitmap.getHeight();
        // Same placement as the day-three marker, but over the seventh day and with a 4dp gap.
        int bix = dayCenters[6] - bw / 2;

        int bi_y = getBarTop() - bh - sw;

        Rect src = new Rect(0, 0, bw, bh);
        Rect dst = new Rect(bix, bi_y, bw + bix, bh + bi_y);

        canvas.drawBitmap(day7Bitmap, src, dst, paint);
    }

    // 画文字
    private void drawDayLabels(Canvas canvas) {
        int textSize = DisplayUtils.dpToPx(DEFAULT_TEXT_DP);
        paint.setColor(dayTextColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);

        int height = getHeightWithPadding();

        for (int i = 0; i < DAY_COUNT; i++) {
            String label = getDayLabel(i);
            // The colour switches only at index 6, which is the last pass, so only the last label
            // is red. The grey is set again at the start of every call.
            if (i == 6) { // 最后一天的文字用红色
                paint.setColor(COLOR_ACTIVE);
            }
            canvas.drawText(label, dayCenters[i], height - textSize, paint);
        }
    }

    // 画圆点(灰色)
    private void drawInactiveDots(Canvas canvas) {
        paint.setColor(inactiveColor);
        // Dots are centred vertically on the bar.
        int y = getBarTop() + (barHeight >> 1);
        for (int i = 0; i < DAY_COUNT; i++) {
            canvas.drawCircle(dayCenters[i], y, dotRadius, paint);
        }
    }

    // 画圆点(红色)
    private void drawActiveDots(Canvas canvas) {
        paint.setColor(activeColor);
        int y = getBarTop() + (barHeight >> 1);
        // The loop includes signedIndex: with signedIndex 2, days 0, 1 and 2 get red dots; with
        // -1, none do.
        for (int i = 0; i <= signedIndex; i++) {
            canvas.drawCircle(dayCenters[i], y, dotRadius, paint);
        }
    }

    // 画补签图标
    private void drawResetIcon(Canvas canvas) {
        paint.setColor(activeColor);
        int y = getBarTop() + (barHeight >> 1);
        // The icon goes on the day after the last signed one, clamped to the last day. For
        // example, signedIndex -1 gives day 0, 2 gives day 3, and 6 stays on day 6.
        int i = signedIndex + 1;
        i = i > 6 ? 6 : i;
        int cx = dayCenters[i];
        int bw = resetBitmap.getWidth();
        int bh = resetBitmap.getHeight();
        int bix = cx - bw / 2;
        int bi_y = y - bh / 2;

        Rect src = new Rect(0, 0, bw, bh);
        Rect dst = new Rect(bix, bi_y, bw + bix, bh + bi_y);

        canvas.drawBitmap(resetBitmap, src, dst, paint);
    }

    // 画气泡图标
    private void drawTodayBadge(Canvas canvas) {
        // 将这一天的文本色设置为白色
        paint.setTextAlign(Paint.Align.CENTER);
        // Size 40 is in raw pixels, not dp. drawDayLabels sets its own size and colour before
        // drawing, so these settings don't carry over into the labels.
        paint.setTextSize(40);
        paint.setColor(Color.WHITE);
        int animateWidth = valueBgBitmap.getWidth();
        int animateHeight = valueBgBitmap.getHeight();
        int border = DisplayUtils.dpToPx(4);
        int animateLeft = animatedX - animateWidth / 2;
        int animateTop = getBarTop() - animateHeight - border;
        int animateRight = animateLeft + animateWidth;
        int animateBottom = animateTop + animateHeight;
        Rect src = new Rect(0, 0, animateWidth, animateHeight);
        Rect dst = new Rect(animateLeft, animateTop, animateRight, animateBottom);
        // The canvas is rotated without save and restore, so anything drawn after this in the same
        // frame would also be rotated; onDraw keeps the bubble as its last step. The pivot is the
        // bubble's horizontal centre, 90% of the way down, so the bubble swings from near its
        // bottom.
        canvas.rotate(swingAngle,
                (float) (animateLeft + animateWidth / 2), animateTop + animateHeight * 0.9f);
        canvas.drawBitmap(valueBgBitmap, src, dst, paint);
        // signedIndex + 1 is added as ints before the string concatenation, so signedIndex 2 shows
        // 3. During an animation this is still the old day's number.
        canvas.drawText(signedIndex + 1 + "",
                animatedX, animateTop + animateHeight / 2 + DisplayUtils.dpToPx(2), paint);
    }

    /**
     * Indices 0 to 5 each map to their own label; every other index, including 6, maps to the
     * final label.
     */
    private String getDayLabel(int index) {
        switch (index) {
            case 0:
                return "\u7b2c\u4e00\u5929";
            case 1:
                return "\u7b2c\u4e8c\u5929";
            case 2:
                return "\u7b2c\u4e09\u5929";
            case 3:
                return "\u7b2c\u56db\u5929";
            case 4:
                return "\u7b2c\u4e94\u5929";
            case 5:
                return "\u7b2c\u516d\u5929";
            default:
                return "\u5927\u5956";
        }
    }

    /**
     * Reads the colours, bar height and dot radius from the SignDailyView attributes, and the raw
     * layout_height through a second array. It then decodes the four bitmaps and creates the
     * shared paint.
     */
    private void initView(Context context, AttributeSet attrs) {
        // 拿自定义属性值
        TypedArray a = null;
        TypedArray a2 = null;
        try {
            if (attrs != null) {
                a = context.obtainStyledAttributes(attrs, R.styleable.SignDailyView);
                // layout_height gets its own TypedArray so measureHeight can tell WRAP_CONTENT and
                // MATCH_PARENT apart from an explicit size.
                a2 = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_height});
                layoutHeight = a2.getLayoutDimension(0, ViewGroup.LayoutParams.WRAP_CONTENT);

                activeColor = a.getColor(R.styleable.SignDailyView_sdv_activeColor, COLOR_ACTIVE);
                inactiveColor = a.getColor(R.styleable.SignDailyView_sdv_inactiveColor, COLOR_INACTIVE);
                barHeight = a.getDimensionPixelSize(R.styleable.SignDailyView_sdv_barHeight, DisplayUtils.dpToPx(DEFAULT_STROKE_DP));
                dotRadius = a.getDimensionPixelSize(R.styleable.SignDailyView_sdv_dotRadius, DisplayUtils.dpToPx(DEFAULT_RADIUS_DP));
            }
        } finally {
            // Both arrays are recycled in finally, so they are released even if reading an
            // attribute throws.
            if (a != null) {
                a.recycle();
            }
            if (a2 != null) {
                a2.recycle();
            }
        }

        // 初始化气泡背景图
        valueBgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_sign_value_bg);
        // 初始化第三天附加帧图
        day3Bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_sign_day_3);
        // 初始化第七天附加帧图
        day7Bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_sign_day_7);
        // 初始化补签图标
        resetBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_sign_reset);
        // 创建画笔
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // One paint is shared by every drawing helper. Each helper therefore sets the colour, and
        // text settings where it needs them, before it draws.
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // 初始化
        this.todayIndex = -1;

        // 布局完成之后回调
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so layoutDays runs only on the first
                // pre-draw, once the width is known. A later width change does not recompute the
                // centres.
                getViewTreeObserver().removeOnPreDrawListener(this);
                layoutDays();
                // Returning true lets this frame draw.
                return true;
            }
        });
    }


    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        // This local value is the height candidate and hides the bar thickness field of the same
        // name. EXACTLY skips all of this and keeps the spec size.
        int barHeight = layoutHeight;

        if (mode != MeasureSpec.EXACTLY) {
            if (layoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // WRAP_CONTENT asks for the label area, the bar and the tallest image above it, plus vertical padding.
                barHeight = dotRadius * 2 + DisplayUtils.dpToPx(25)
                        + Math.max(valueBgBitmap.getHeight() + DisplayUtils.dpToPx(4),
                        Math.max(day3Bitmap.getHeight() + DisplayUtils.dpToPx(6), day7Bitmap.getHeight() + DisplayUtils.dpToPx(4)));
            } else if (layoutHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
                // getMeasuredHeight() here is the result of the previous measure pass, which is 0
                // on the first pass.
                barHeight = getMeasuredHeight();
            }
            barHeight = barHeight + getPaddingTop() + getPaddingBottom();
            if (mode == MeasureSpec.AT_MOST) {   // 子View可以要多大给多大，父View最大展示多大
                // For example, a wanted height of 320 under AT_MOST 300 gives 300, and under
                // AT_MOST 400 gives 320.
                size = Math.min(barHeight, size);
            } else {
                size = barHeight;
            }
        }
        return size;
    }

    /**
     * The width has no content-based size. EXACTLY keeps the spec size. AT_MOST also ends at the
     * spec size, since min(size + padding, size) is size: for example, 1080 with padding 16 and 16
     * gives min(1112, 1080) = 1080. UNSPECIFIED adds the horizontal padding to the spec size.
     */
    private int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int barWidth = 0;
        if (mode != MeasureSpec.EXACTLY) {
            barWidth = size + getPaddingLeft() + getPaddingRight();
            if (mode == MeasureSpec.AT_MOST) {
                size = Math.min(barWidth, size);
            } else {
                size = barWidth;
            }
        }
        return size;
    }

    // 计算七天的位置
    private void layoutDays() {
        // Splits the content width into seven equal slots and puts each centre in the middle of
        // its slot. For example, width 700 with left padding 20 gives slots of 100 and centres 70,
        // 170, ... 670. Integer division leaves any remainder on the right.
        int widthWithPadding = getWidthWithPadding();
        getHeightWithPadding();

        int dayWidth = widthWithPadding / DAY_COUNT;
        int currentPosition = getPaddingLeft() + dayWidth / 2;
        for (int i = 0; i < DAY_COUNT; i++) {
            dayCenters[i] = currentPosition;
            currentPosition += dayWidth;
        }
        // The bubble's rest position depends on the centres, so it is recomputed once they exist.
        resetAnimatedX();
    }

    /**
     * Height inside the vertical padding. It is 0 or less before layout.
     */
    public int getHeightWithPadding() {
        return getHeight() - getPaddingBottom() - getPaddingTop();
    }

    public int getWidthWithPadding() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only bitmaps that are null or recycled are decoded again. On the first attach, the
        // bitmaps from initView are kept.
        valueBgBitmap = ensureBitmap(valueBgBitmap, R.drawable.icon_sign_value_bg);
        day3Bitmap = ensureBitmap(day3Bitmap, R.drawable.icon_sign_day_3);
        day7Bitmap = ensureBitmap(day7Bitmap, R.drawable.icon_sign_day_7);
        resetBitmap = ensureBitmap(resetBitmap, R.drawable.icon_sign_reset);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycling here pairs with ensureBitmap in onAttachedToWindow, which decodes the bitmaps
        // again if the view is attached again.
        recycleBitmap(valueBgBitmap);
        recycleBitmap(day3Bitmap);
        recycleBitmap(day7Bitmap);
        recycleBitmap(resetBitmap);
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Draws back to front: grey bar and dots, reset icon, milestone markers, labels, then the red
     * progress and the bubble on top. The day-three marker shows only while signedIndex is below
     * 2, and the day-seven marker shows until the seventh day is signed.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidthWithPadding();
        int xStart = getPaddingLeft();
        int xEnd = xStart + width;

        // 画进度条（未选中）
        drawBar(canvas, xStart, xEnd, inactiveColor);
        // 绘制圆点(灰色)
        drawInactiveDots(canvas);
        // 补签
        if (needReset) {
            drawResetIcon(canvas);
        }
        // 附加帧 第三天
        if (signedIndex < 2) {
            drawDay3Marker(canvas);
        }
        // 附加帧 第七天
        if (signedIndex != 6) {
            drawDay7Marker(canvas);
        }
        // 画文字
        drawDayLabels(canvas);
        // 当天选中则滑动到当天进度条，否则进度条长为已签到的天数
        if (animating) {
            // While animating, the red bar follows animatedX and the bubble moves with it.
            // signedIndex still holds the old day until the move ends.
            drawBar(canvas, xStart, animatedX, activeColor);
            // 绘制圆点(红色)
            drawActiveDots(canvas);
            // 画气泡图标
            drawTodayBadge(canvas);
        } else if (signedIndex >= 0) {
            // Without an animation, the bar ends at the centre of the last signed day. With the
            // layoutDays example centres and signedIndex 2, it runs from the left padding to 270.
            int xPosition = dayCenters[signedIndex];
            // With all seven signed, the bar ends at the right edge of the content instead of the last center.
            if (signedIndex == 6) {
                xPosition = getPaddingLeft() + getWidthWithPadding();
            }
            // 画已签到天数的进度条
            drawBar(canvas, xStart, xPosition, activeColor);
            // 绘制圆点(红色)
            drawActiveDots(canvas);
            // 画气泡图标
            drawTodayBadge(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure helpers return final pixel sizes, not specs, so from here on these reused
        // variables hold sizes.
        widthMeasureSpec = measureWidth(widthMeasureSpec);
        heightMeasureSpec = measureHeight(heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    // 设置是否显示补签
    public void setNeedReset(boolean needReset) {
        this.needReset = needReset;
        // Redraws with the new flag. It works before or after layout, since drawing reads the flag
        // each frame.
        invalidate();
    }

    // 设置已经签到了几天
    public void setSignDaysIndex(int signDays_7) {
        // Clamps the value to -1..6: 9 becomes 6, and -5 becomes -1.
        if (signDays_7 < -1) {
            signDays_7 = -1;
        }
        if (signDays_7 > 6) {
            signDays_7 = 6;
        }
        signedIndex = signDays_7;
        // Parks the bubble on the new last signed day. Before the first layout every centre is 0,
        // and layoutDays resets the position once the centres exist.
        resetAnimatedX();
        invalidate();
    }

    // 初始化动画
    public void setTodaySignIndex(int todayFlag) {
        // Indices outside 0..6 are ignored: todayIndex is not changed and no animation starts.
        if (todayFlag < 0 || todayFlag >= DAY_COUNT) {
            return;
        }
        todayIndex = todayFlag;
        runTodayAnimation();
    }

    /**
     * Runs three animators. The first moves animatedX over 1300ms from the last signed day's
     * centre to today's. The second swings the bubble linearly from 0 to 25 degrees over 1000ms
     * and starts with the move. The third returns the bubble upright over 700ms and starts when
     * the move ends. Positions are read from dayCenters when this is called, so before the first
     * layout both ends are 0.
     */
    private void runTodayAnimation() {
        // 开始X位置
        final int oldX = signedIndex >= 0 ? dayCenters[signedIndex] : 0;
        // 结束X位置
        int newX = todayIndex >= 0 ? dayCenters[todayIndex] : 0;
        // Matches onDraw, where a signedIndex of 6 extends the bar to the right edge of the content.
        if (todayIndex == 6) {
            newX = getPaddingLeft() + getWidthWithPadding();
        }
        // 气泡，开始摇摆
        final ValueAnimator animator = ValueAnimator.ofInt(0, 25);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // There is no invalidate here: the move animator redraws each frame and is still
                // running for the whole swing (1000ms of its 1300ms). The angle then stays at 25
                // until the move ends.
                swingAngle = (int) animation.getAnimatedValue();
            }
        });
        animator.setDuration(1000);
        // 气泡，回到笔直状态
        final ValueAnimator animatorRestore = ValueAnimator.ofInt(0, 25);
        // The overshoot carries the value past 25 before it settles, so 25 minus that value
        // briefly tilts the bubble the other way before it comes back to 0.
        animatorRestore.setInterpolator(new OvershootInterpolator(4));
        animatorRestore.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                swingAngle = 25 - (int) animation.getAnimatedValue();
                invalidate();      // 需要在这里invalidate一下
            }
        });
        animatorRestore.setDuration(700); // 700ms
        // With signedIndex 2 and todayIndex 3 on the layoutDays example centres, animatedX runs
        // from 270 to 370. With no day signed, it starts at 0, the left edge of the view.
        final ValueAnimator anim = ValueAnimator.ofInt(oldX, newX);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedX = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Today becomes the signed day only here, so the bubble number and the still bar
                // switch to the new day at the end of the move.
                signedIndex = todayIndex;
                animating = false;
                animatorRestore.start();    // 动画结束，气泡回到直立状态
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Setting the flag at the start makes onDraw end the red bar at animatedX instead
                // of at the signed day's centre.
                animating = true;
                animator.start();        // 气泡，开始摇摆
            }
        });
        anim.setDuration(1300); // 动画时间
        anim.start();
    }

    /**
     * The bubble's rest position is the last signed day's centre, or 0 when no day is signed; the
     * bubble is not drawn in that case.
     */
    private void resetAnimatedX() {
        animatedX = signedIndex >= 0 ? dayCenters[signedIndex] : 0;
    }
}
