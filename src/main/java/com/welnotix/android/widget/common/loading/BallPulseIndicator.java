/*
 * Draws three copies of a 15 dp bitmap side by side that pulse down to 30% of their size and back
 * in a wave. createAnimators starts one scale animator per copy, each with a slightly longer start
 * delay. Their listeners store values in scales and request a redraw. draw centers the middle copy
 * and places the other two a 4 dp gap to either side.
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

public class BallPulseIndicator extends BaseIndicatorController {

    /**
     * Default scale
     */
    public static final float DEFAULT_SCALE = 1.0f;
    private float[] scales = {DEFAULT_SCALE, DEFAULT_SCALE, DEFAULT_SCALE};
    private Matrix matrix = new Matrix();
    private Bitmap bitmap;

    public BallPulseIndicator(Resources resources) {
        int size = DisplayUtils.dpToPx(15);
        bitmap = decodeScaledBitmap(resources, R.drawable.lemon, size, size);
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<Animator>();
        // The start delays step by 120 ms, so each copy reaches its smallest size shortly after
        // the one to its left.
        int[] delays = {120, 240, 360};
        for (int i = 0; i < 3; i++) {
            final int index = i;
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.3f, 1);
            scaleAnim.setDuration(750);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(delays[i]);
            scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scales[index] = (Float) animation.getAnimatedValue();
                    invalidateView();
                }
            });
            scaleAnim.start();
            animators.add(scaleAnim);
        }
        return animators;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float circleSpacing = DisplayUtils.dpToPx(4);
        float translateX = 0;
        for (int i = 0; i < 3; i++) {
            canvas.save();
            if (i == 0) {
                // Example with a width of 300, a 45 px bitmap and a 12 px gap: with integer halves
                // of 150 and 22, the copies start at 71, 128 and 184.
                translateX = getWidth2() / 2 - circleSpacing - bitmap.getWidth() - bitmap.getWidth() / 2;
            } else if (i == 1) {
                translateX = getWidth2() / 2 - bitmap.getWidth() / 2;
            } else if (i == 2) {
                translateX = getWidth2() / 2 + circleSpacing + bitmap.getWidth() / 2;
            }
            // Half the space that the scaled copy leaves free keeps it centered in its unscaled
            // box; e.g. a height of 45 at scale 0.3 gives (45 − 13.5) / 2 = 15.75.
            float translateY = (bitmap.getHeight() - bitmap.getHeight() * scales[i]) / 2.0f;
            matrix.reset();
            matrix.postScale(scales[i], scales[i]);
            // Adding translateY to x also centers the copy horizontally, because the bitmap is
            // decoded with equal width and height.
            matrix.postTranslate(translateX + translateY, translateY);
            canvas.drawBitmap(bitmap, matrix, paint);
            canvas.restore();
        }
    }
}
