/*
 * Stand-in for RandomTextView (liangmutian's randomtextviewlibrary, not served): a TextView whose digits roll
 * up to their value when start() is called. Each digit scrolls through maxLine numbers ending on its own;
 * the offset mode (pianyilian) decides whether all digits stop together (ALL), the first digit stops first
 * (FIRSTF_FIRST) or last (FIRSTF_LAST).
 */
package com.example.liangmutian.randomtextviewlibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

public class RandomTextView extends TextView {

    public static final int ALL = 0;
    public static final int FIRSTF_FIRST = 1;
    public static final int FIRSTF_LAST = 2;

    private int pianyilian = ALL;
    private int maxLine = 10;
    private ValueAnimator animator;
    private float progress = 1f;

    public RandomTextView(Context context) {
        super(context);
    }

    public RandomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RandomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPianyilian(int pianyilian) {
        this.pianyilian = pianyilian;
    }

    public void setMaxLine(int maxLine) {
        this.maxLine = Math.max(1, maxLine);
    }

    public void start() {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(200L * maxLine);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        progress = 0f;
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        progress = 1f;
        super.onDetachedFromWindow();
    }

    /** How far column i of n has rolled (0 to 1) at the overall progress. */
    private float columnProgress(int i, int n) {
        if (n <= 1 || pianyilian == ALL) {
            return progress;
        }
        int order = pianyilian == FIRSTF_FIRST ? i : n - 1 - i;
        float end = (order + 1f) / n;
        return Math.min(1f, progress / end);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = getText();
        if (progress >= 1f || text == null || text.length() == 0) {
            super.onDraw(canvas);
            return;
        }
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        String s = text.toString();
        float textWidth = paint.measureText(s);
        float x = getCompoundPaddingLeft() + Math.max(0, (getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight() - textWidth) / 2);
        float baseline = getCompoundPaddingTop() + (getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom() - lineHeight) / 2 - fm.ascent;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            String ch = String.valueOf(c);
            if (Character.isDigit(c)) {
                int digit = c - '0';
                float rolled = columnProgress(i, s.length()) * (maxLine - 1);
                for (int k = 0; k < maxLine; k++) {
                    int value = ((digit - (maxLine - 1 - k)) % 10 + 10) % 10;
                    canvas.drawText(String.valueOf(value), x, baseline + (k - rolled) * lineHeight, paint);
                }
            } else {
                canvas.drawText(ch, x, baseline, paint);
            }
            x += paint.measureText(ch);
        }
    }
}
