/*
 * Draws three copies of a 15 dp bitmap in a row that shrink and fade in a loop. createAnimators
 * builds a scale animator and an alpha animator for each copy and starts all six. Their listeners
 * write into the scales and alphas arrays and request a redraw. draw then reads those arrays to
 * position, scale and tint each copy.
 */
package com.welnotix.android.widget.common.loading;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.widget.common.nineoldandroids.animation.Animator;
import com.welnotix.android.widget.common.nineoldandroids.animation.ValueAnimator;
import com.xiaoneng.xnchatui.R;

import java.util.ArrayList;
import java.util.List;

public class BallBeatIndicator extends BaseIndicatorController {

    /**
     * Max value of alpha
     */
    public static final int MAX_ALPHA = 255;

    /**
     * Default scale
     */
    public static final float DEFAULT_SCALE = 1.0f;
    /**
     * Current scale of each copy, indexed from left to right, written by the scale animators and
     * read by draw.
     */
    private float[] scales = {DEFAULT_SCALE, DEFAULT_SCALE, DEFAULT_SCALE};
    int[] alphas = {MAX_ALPHA, MAX_ALPHA, MAX_ALPHA};
    private Matrix matrix = new Matrix();
    private Bitmap bitmap;

    public BallBeatIndicator(Resources resources) {
        int size = DisplayUtils.dpToPx(15);
        bitmap = decodeScaledBitmap(resources, R.drawable.lemon, size, size);
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<Animator>();
        // The two outer copies wait 350 ms, which is half of the 700 ms cycle, so they shrink
        // while the middle one grows back.
        int[] delays = new int[]{350, 0, 350};
        ValueAnimator animator;
        for (int i = 0; i < 3; i++) {
            final int index = i;

            animator = ValueAnimator.ofFloat(DEFAULT_SCALE, 0.75f, DEFAULT_SCALE);
            animator.setDuration(700);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setStartDelay(delays[i]);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scales[index] = (Float) animation.getAnimatedValue();
                    invalidateView();
                }
            });
            animator.start();

            // Alpha falls from 255 to 51 (255 / 5) and back, on the same 700 ms timing and delay
            // as the scale animator at the same index.
            ValueAnimator alphaAnimator = ValueAnimator.ofInt(MAX_ALPHA, MAX_ALPHA / 5, MAX_ALPHA);
            alphaAnimator.setDuration(700);
            alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
            alphaAnimator.setStartDelay(delays[i]);
            alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    alphas[index] = (Integer) animation.getAnimatedValue();
                    invalidateView();
                }
            });
            alphaAnimator.start();
            animators.add(animator);

            animators.add(alphaAnimator);
        }

        return animators;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (bitmap == null) {
            return;
        }
        // Example with a width of 300: width = 304 / 6 ≈ 50.67, x = 100 − (101.33 − 2) ≈ 0.67, and
        // each step is 99.33, so the copies start at about 0.67, 100 and 199.33.
        float width = (getWidth2() - -4) / 6.0f;
        float circleSpacing = -2;
        float x = getWidth2() / 3 - (width * 2f + circleSpacing);
        float y = 0;
        float translateX = x;
        float translateY = y;
        for (int i = 0; i < 3; i++) {
            canvas.save();
            // The alpha is set on the caller's paint and is still there after draw returns.
            paint.setAlpha(alphas[i]);
            matrix.reset();
            // The scale is applied before the translation, so each copy shrinks toward its own
            // top-left corner, which stays at the translated point.
            matrix.postScale(scales[i], scales[i]);
            matrix.postTranslate(translateX + width * 2f * i + circleSpacing * i, translateY);
            canvas.drawBitmap(bitmap, matrix, paint);
            canvas.restore();
        }
    }
}
