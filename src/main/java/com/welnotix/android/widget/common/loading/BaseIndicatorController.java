/*
 * Base class for animated indicators that paint into a host view. A subclass supplies
 * createAnimators and draw. initAnimators stores the animators that createAnimators returns, and
 * setAnimStatus later starts, ends or cancels them as a group. Animator listeners call
 * invalidateView to redraw the host, which is held only weakly. decodeScaledBitmap loads and
 * resizes a drawable, and release is a cleanup hook that subclasses can override.
 */
package com.welnotix.android.widget.common.loading;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import com.welnotix.android.widget.common.nineoldandroids.animation.Animator;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseIndicatorController {
    /**
     * A weak reference, so the indicator does not keep the host view reachable by itself;
     * getTarget returns null once the view has been collected or before attachView.
     */
    private WeakReference<View> targetView;

    private List<Animator> animators;

    public enum AnimStatus {
        START, END, CANCEL
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract List<Animator> createAnimators();

    /**
     * Returns 0 when no host view is attached or the view has been collected; getWidth2 follows
     * the same rule.
     */
    public int getHeight2() {
        return getTarget() != null ? getTarget().getHeight() : 0;
    }

    public View getTarget() {
        return targetView != null ? targetView.get() : null;
    }

    public int getWidth2() {
        return getTarget() != null ? getTarget().getWidth() : 0;
    }

    /**
     * initialize {@link Animator}
     */
    public void initAnimators() {
        animators = createAnimators();
    }

    /**
     * refresh view, request to execute {@link View#onDraw}
     */
    public void invalidateView() {
        if (getTarget() != null) {
            // postInvalidate can be called off the UI thread, so animator callbacks can request a
            // redraw whatever thread they run on.
            getTarget().postInvalidate();
        }
    }

    /**
     * set animation status {@link AnimStatus}
     *
     * @param status animation status
     */
    public void setAnimStatus(AnimStatus status) {
        // Does nothing before initAnimators. START only starts animators that are not running,
        // while END and CANCEL only affect running ones, so calling it twice with the same status
        // has no further effect.
        if (animators == null) {
            return;
        }

        final int count = animators.size();
        for (int i = 0; i < count; i++) {
            final Animator animator = animators.get(i);
            boolean isRunning = animator.isRunning();
            switch (status) {
                case START:
                    if (!isRunning) animator.start();
                    break;
                case END:
                    if (isRunning) animator.end();
                    break;
                case CANCEL:
                    if (isRunning) animator.cancel();
                    break;
            }
        }
    }

    public void attachView(View target) {
        targetView = new WeakReference<View>(target);
    }

    /**
     * 解析并获取指定宽高的Bitmap
     *
     * @param resources
     * @param drawableResId
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public Bitmap decodeScaledBitmap(Resources resources, int
            drawableResId, int reqWidth, int reqHeight) {

        Bitmap bm = BitmapFactory.decodeResource(resources, drawableResId);
        int bitmapWidth = bm.getWidth();
        int bitmapHeight = bm.getHeight();

        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, so the aspect ratio can change; e.g. a 290×274 source
        // asked for 145×137 gets a factor of 0.5 on both axes.
        float scaleWidth = ((float) reqWidth) / bitmapWidth;
        float scaleHeight = ((float) reqHeight) / bitmapHeight;
        matrix.postScale(scaleWidth, scaleHeight); //长和宽放大缩小的比例
        Bitmap scaledBitmap = Bitmap.createBitmap(bm, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        // The full-size bitmap is recycled once a separate scaled copy exists.
        if (scaledBitmap != bm) {
            bm.recycle();
        }
        return scaledBitmap;
    }

    /**
     * Does nothing by default; a subclass overrides it to free the resources it holds once its
     * view is detached.
     */
    protected void release() {
    }
}
