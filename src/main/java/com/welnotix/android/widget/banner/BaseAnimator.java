/*
 * Base for view animations. A subclass adds animators to the shared AnimatorSet in applyAnimation.
 * start resets the view to a neutral transform, lets the subclass fill the set, then applies the
 * duration (500 ms unless changed), interpolator, delay and listener before starting it. The
 * setters return this for chaining and take effect on the next animate call.
 */
package com.welnotix.android.widget.banner;

import android.view.View;
import android.view.animation.Interpolator;

import com.welnotix.android.widget.common.nineoldandroids.animation.Animator;
import com.welnotix.android.widget.common.nineoldandroids.animation.AnimatorSet;
import com.welnotix.android.widget.common.nineoldandroids.view.ViewHelper;

public abstract class BaseAnimator {
    private Interpolator interpolator;
    private long delay;
    protected long duration = 500;
    private AnimatorListener listener;
    private Animator.AnimatorListener forwardingListener;
    /**
     * The same set is reused by every start call on this instance.
     */
    protected AnimatorSet animatorSet = new AnimatorSet();

    /**
     * Restores full opacity, unit scale and zero translation and rotation, so each run starts from
     * the same state.
     */
    public static void resetView(View view) {
        ViewHelper.setAlpha(view, 1f);
        ViewHelper.setScaleX(view, 1f);
        ViewHelper.setScaleY(view, 1f);
        ViewHelper.setTranslationX(view, 0f);
        ViewHelper.setTranslationY(view, 0f);
        ViewHelper.setRotation(view, 0f);
        ViewHelper.setRotationY(view, 0f);
        ViewHelper.setRotationX(view, 0f);
    }

    public BaseAnimator setDelay(long delay) {
        this.delay = delay;
        return this;
    }

    public BaseAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public BaseAnimator setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public BaseAnimator setAnimatorListener(AnimatorListener listener) {
        this.listener = listener;
        return this;
    }

    public void animate(View target) {
        start(target);
    }

    protected void start(View view) {
        // The reset comes before applyAnimation so the subclass animators begin from the default
        // transform.
        resetView(view);
        applyAnimation(view);
        animatorSet.setDuration(duration);
        if (interpolator != null) {
            animatorSet.setInterpolator(interpolator);
        }
        // Only a positive delay is passed to the set.
        if (delay > 0) {
            animatorSet.setStartDelay(delay);
        }
        if (listener != null) {
            // The previous wrapper is removed before a new one is added, so repeated start calls
            // don't stack listeners and fire each callback more than once.
            animatorSet.removeListener(forwardingListener);
            forwardingListener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    listener.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    listener.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    listener.onAnimationRepeat(animation);
                }
            };
            animatorSet.addListener(forwardingListener);
        }
        animatorSet.start();
    }

    public abstract void applyAnimation(View view);
    /**
     * Carries the same four callbacks as the library listener; the wrapper in start forwards each
     * one to it.
     */
    public static interface AnimatorListener {
        void onAnimationStart(Animator animation);
        void onAnimationEnd(Animator animation);
        void onAnimationCancel(Animator animation);
        void onAnimationRepeat(Animator animation);
    }
}
