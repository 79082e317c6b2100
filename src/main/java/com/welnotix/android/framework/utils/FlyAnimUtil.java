/*
 * Flies a 100×100 ImageView across the screen from the centre of fromView along a quadratic curve
 * to a point near the top-left of toView, then removes the view and calls OnAfterAnimListener. The
 * setters only store the image source, the views, the duration and the container; startAnimation
 * reads them all when it runs, so they must be set before it is called.
 */
package com.welnotix.android.framework.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

//飞入动画
public class FlyAnimUtil {
    /**
     * -1 means no resource was set, in which case the URL and placeholder pair is used instead.
     */
    private int imageResId = -1;
    private String imageUrl;
    private int placeholderResId;
    private View fromView;
    private View toView;
    private long duration;
    private Context context;
    private ViewGroup container;
    /**
     * Scratch buffer that the update listener overwrites with the point at the current distance
     * along the path.
     */
    private float[] position = new float[2];
    private PathMeasure pathMeasure;

    public FlyAnimUtil(Context context) {
        this.context = context;
    }

    /**
     * Does nothing if either view or the context is missing. With no resource and no
     * URL-plus-nonzero-placeholder pair, a blank view still flies.
     */
    public void startAnimation(final OnAfterAnimListener afterAnim) {
        if (fromView == null || toView == null || context == null) {
            return;
        }
        final ImageView imageView = new ImageView(context);
        if (imageResId == -1) {
            if (imageUrl != null && placeholderResId != 0) {
                ImageUtils.loadUrlWithMaxSize(imageView, imageUrl, placeholderResId);
            }
        } else {
            imageView.setImageResource(imageResId);
        }
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100,
                100);
        // Falls back to the window's decor view, which requires the context to be an Activity; the
        // fallback is stored and reused on later calls.
        if (container == null) {
            container = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        }
        container.addView(imageView, params);

        // Window positions are made relative to the container by subtracting its own window
        // position.
        final int[] containerArray = new int[2];
        container.getLocationInWindow(containerArray);

        final int[] startArray = new int[2];
        fromView.getLocationInWindow(startArray);

        final int[] endArray = new int[2];
        toView.getLocationInWindow(endArray);

        // Start is the centre of fromView; the end is a fifth of the way across toView's top edge,
        // e.g. toView at window (300, 800) with width 100 and the container at (0, 0) gives (320,
        // 800).
        float startX = startArray[0] - containerArray[0] + fromView.getWidth() / 2;
        float startY = startArray[1] - containerArray[1] + fromView.getHeight() / 2;

        float toX = endArray[0] - containerArray[0] + toView.getWidth() / 5;
        float toY = endArray[1] - containerArray[1];

        Path path = new Path();
        path.moveTo(startX, startY);
        // The control point shares the start's y, so the path leaves the start horizontally and
        // bends toward the target.
        path.quadTo((startX + toX) / 2, startY, toX, toY);

        pathMeasure = new PathMeasure(path, false);
        // Animates distance along the path from 0 to its length at constant speed; the update
        // listener converts each distance to x, y with getPosTan.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        // A duration of 0, the default, means 500 ms.
        if (duration == 0) {
            valueAnimator.setDuration(500);
        } else {
            valueAnimator.setDuration(duration);
        }
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                pathMeasure.getPosTan(value, position, null);
                imageView.setTranslationX(position[0]);
                imageView.setTranslationY(position[1]);
            }
        });

        valueAnimator.start();
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The flying view is removed before the listener runs.
                container.removeView(imageView);
                if (afterAnim != null) {
                    afterAnim.onAnimationEnd2();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public FlyAnimUtil setImageResId(int resId) {
        this.imageResId = resId;
        return this;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public FlyAnimUtil setFromView(View view) {
        this.fromView = view;
        return this;
    }

    public FlyAnimUtil setImageUrlWithPlaceholder(String url, int placeholderResId) {
        this.imageUrl = url;
        this.placeholderResId = placeholderResId;
        return this;
    }

    public FlyAnimUtil setToView(View view) {
        this.toView = view;
        return this;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /**
     * Called after the flying view has been removed from the container.
     */
    public interface OnAfterAnimListener {
        void onAnimationEnd2();
    }
}
