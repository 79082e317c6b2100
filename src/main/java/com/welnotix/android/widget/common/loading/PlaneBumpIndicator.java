/*
 * Draws a single plane bitmap, scaled to 145×137 dp, moving it down by up to 6 dp and back every
 * 700 ms, forever. createAnimators starts one animator whose listener stores the offset in
 * translationY and requests a redraw, and draw translates the bitmap by that offset. release
 * recycles the bitmap and clears it, after which draw paints nothing.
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
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.List;

class PlaneBumpIndicator extends BaseIndicatorController {
    /**
     * Converted to pixels once, when the class is loaded; AVLoadingIndicatorView also uses these
     * constants as its default measured size.
     */
    final static int BITMAP_WIDTH = DisplayUtils.dpToPx(145);
    final static int BITMAP_HEIGHT = DisplayUtils.dpToPx(137);
    final static int BUMP_DISTANCE = DisplayUtils.dpToPx(6);

    private float translationY;
    private Matrix matrix = new Matrix();
    private Bitmap bitmap;

    PlaneBumpIndicator(Resources resources) {
        bitmap = decodeScaledBitmap(resources, R.drawable.plane_bump_indicator, BITMAP_WIDTH,
                BITMAP_HEIGHT);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Skips drawing once release has recycled and cleared the bitmap.
        if(bitmap == null) {
            return;
        }
        canvas.save();
        matrix.reset();
        matrix.postTranslate(0, translationY);
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.restore();
    }


    @Override
    public List<Animator> createAnimators() {
        // The offset goes from 0 to BUMP_DISTANCE and back to 0 in each cycle, so the bitmap
        // returns to its top position every 700 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, BUMP_DISTANCE, 0f);
        animator.setDuration(700);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                translationY = (Float) animation.getAnimatedValue();
                invalidateView();
            }
        });
        animator.start();
        List<Animator> animators = new ArrayList<>();
        animators.add(animator);
        return animators;
    }

    @Override
    protected void release() {
        super.release();
        if(bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
