/*
 * Draws floating text labels that rise from the bottom of the view toward the top while fading
 * out, each driven by its own ValueAnimator. A caller builds a Blood, sets its text and style, and
 * passes it to addBlood. addBlood converts the label's size from dp, places it at a random
 * horizontal spot using the size recorded in onSizeChanged, and starts its animation. onDraw
 * paints each label in the list, drops those whose animation has reached the end, and requests
 * another frame while any remain. clearBloods cancels and removes all labels at once.
 */
package com.welnotix.android.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class BloodAnimationView extends View {

    /**
     * Labels still on screen, kept in the order they were added, so later labels draw on top of
     * earlier ones.
     */
    List<Blood> bloods;

    /**
     * These stay 0 until the first onSizeChanged. A label added before that is placed at x 0 with
     * a baseline at minus its text height.
     */
    int viewWidth;
    int viewHeight;

    Context context;

    public BloodAnimationView(Context context) {
        this(context, null);
    }

    public BloodAnimationView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BloodAnimationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        bloods = new ArrayList<Blood>();
    }

    /**
     * Order matters. setTextSize converts the label's current size from dp and remeasures its
     * current text, so setText must come before this call. layout then uses the measured width and
     * height. For example, the default size 15 at density 2 becomes 30px. Passing the same Blood
     * in twice would convert its size a second time.
     */
    public void addBlood(Blood blood) {
        blood.setTextSize(dp2px(blood.getTextSize()));
        blood.layout(viewWidth, viewHeight);
        if (bloods == null) {
            bloods = new ArrayList<>();
        }
        bloods.add(blood);
        blood.start();
        postInvalidate();
    }

    public void clearBloods() {
        if (bloods == null || bloods.isEmpty()) {
            return;
        }

        // Each animator is cancelled before its label is removed, so it stops updating. The view
        // is not invalidated here, so the last frame stays on screen until the next draw.
        Iterator iterator = bloods.iterator();
        while (iterator.hasNext()) {
            Blood blood = (Blood) iterator.next();
            blood.cancelAnimation();
            iterator.remove();
        }
    }

    /**
     * Converts using the display metrics and truncates the result: 15dp at density 2.75 gives
     * 41.25, returned as 41.
     */
    public int dp2px(float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        if (bloods == null || bloods.isEmpty()) {
            return;
        }

        // A label is drawn one last time on the frame where it is found finished, then removed.
        // Posting an invalidate for each remaining label schedules the next frame. Once the list
        // is empty, the early return stops further redraws.
        Iterator iterator = bloods.iterator();
        while (iterator.hasNext()) {
            Blood blood = (Blood) iterator.next();
            blood.draw(canvas);
            if (blood.isFinished()) {
                iterator.remove();
            }
            postInvalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        // Only labels added after a size change use the new size; labels already moving keep their
        // positions.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    /**
     * Holds one label's text, style, position and fade state. Its animator maps 0 to 1 over the
     * duration into y moving from remainY down to 0 and alpha falling from 255 to 0.
     */
    public static class Blood {
        private int x, y;
        @ColorInt
        private int textColor = Color.parseColor("#930234");
        private int textSize = 15;
        private int duration = 2500;
        private String text = "";
        private boolean finished = false;

        private ValueAnimator animator;
        private Paint paint;

        private int remainWidth;
        private int remainY;

        private int textWidth;
        private int textHeight;

        private int strokeColor = Color.parseColor("#ffffff");
        private int strokeWidth;

        private int alpha = 255;

        public Blood() {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            paint.setColor(textColor);
            paint.setTextSize(textSize);

            animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // At value 0.25 with remainY 400, ratio is 0.75, so y becomes 300 and alpha
                    // 191.
                    float value = (float) animation.getAnimatedValue();
                    float ratio = 1 - value;
                    y = (int) (remainY * ratio);
                    alpha = (int) (255 * ratio);

                    // Only reaching the end value sets finished. A cancelled label is not marked
                    // finished; clearBloods removes cancelled labels from the list itself.
                    if (value >= 1f) {
                        finished = true;
                    }
                }
            });
        }

        /**
         * Uses the tight glyph bounds rather than the font's line height, so the result depends on
         * which characters are present. Empty text gives 0.
         */
        private int measureTextHeight(String text, Paint paint) {
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            return bounds.height();
        }

        /**
         * Adds 0.5 before rounding, so a 40.2px measurement becomes 41.
         */
        private int measureTextWidth(String text, Paint paint) {
            return Math.round(paint.measureText(text) + 0.5f);
        }

        public void cancelAnimation() {
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
        }

        /**
         * Draws in two passes with the same paint: an optional outline in strokeColor, then the
         * fill in textColor on top. Alpha is set after each setColor because setColor also
         * replaces the alpha channel. y is the text baseline.
         */
        public void draw(Canvas canvas) {
            if (strokeWidth > 0) {
                paint.setStrokeWidth(strokeWidth);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(strokeColor);
                paint.setAlpha(alpha);
                canvas.drawText(text, x, y, paint);
            }

            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setAlpha(alpha);
            canvas.drawText(text, x, y, paint);
        }

        public int getTextColor() {
            return textColor;
        }

        public int getTextSize() {
            return textSize;
        }

        public int getDuration() {
            return duration;
        }

        public Paint getPaint() {
            return paint;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public String getText() {
            return text;
        }

        /**
         * Picks a random point across the width, shifts it left by the text width, then clamps x
         * so the text stays inside the view. With a view 300 wide, text 60 wide and a random value
         * of 0.5, x is 90; a value of 0.1 gives -30, which is clamped to 0. The baseline starts at
         * the view height minus the text height, and that value becomes remainY, where the rise
         * begins.
         */
        public void layout(int viewWidth, int viewHeight) {
            float widthVal = viewWidth * new Random().nextFloat();

            x = (int) (widthVal - textWidth);
            if (x < 0) {
                x = 0;
            } else if (x > viewWidth - textWidth) {
                x = viewWidth - textWidth;
            }
            y = viewHeight - textHeight;

            remainWidth = viewWidth - x;
            remainY = y;
        }

        public boolean isFinished() {
            return finished;
        }

        public void setTextColor(@ColorInt int textColor) {
            this.textColor = textColor;
        }

        /**
         * The size goes straight to the paint in pixels, and both text measurements are redone
         * with it.
         */
        public void setTextSize(int textSize) {
            this.textSize = textSize;
            this.paint.setTextSize(textSize);
            this.textWidth = measureTextWidth(text, paint);
            this.textHeight = measureTextHeight(text, paint);
        }

        public void setStrokeColor(@ColorInt int strokeColor) {
            this.strokeColor = strokeColor;
        }

        public void setStrokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
        }

        /**
         * Also updates the animator, so the new duration applies when the animation starts.
         */
        public void setDuration(int duration) {
            this.duration = duration;
            this.animator.setDuration(duration);
        }

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }

        public void setText(String text) {
            this.text = text;
            this.textWidth = measureTextWidth(text, paint);
            this.textHeight = measureTextHeight(text, paint);
        }

        public void start() {
            // Skips the call while the animation is already running.
            if (animator != null && !animator.isRunning()) {
                animator.start();
            }
        }
    }
}
