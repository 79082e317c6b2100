/*
 * Wraps one platform ValueAnimator and forwards value setup, duration, repeat settings and reads
 * of the current value to it. Update listeners are not passed to the platform. The constructor
 * registers one platform listener that calls each wrapper listener with this wrapper, and
 * subclasses such as ObjectAnimator share that forwarding by passing their own platform animator
 * to the package-private constructor.
 */
package com.welnotix.android.widget.common.nineoldandroids.animation;

import java.util.ArrayList;
import java.util.List;

/**
 * Animates values (floats or ints) over time; {@link AnimatorUpdateListener}s read the current
 * value on every frame.
 */
public class ValueAnimator extends Animator {

    /**
     * The repeat constants are the platform's own values, so they pass straight through
     * setRepeatMode and setRepeatCount.
     */
    public static final int RESTART = android.animation.ValueAnimator.RESTART;
    public static final int REVERSE = android.animation.ValueAnimator.REVERSE;
    public static final int INFINITE = android.animation.ValueAnimator.INFINITE;

    public interface AnimatorUpdateListener {
        void onAnimationUpdate(ValueAnimator animation);
    }

    final android.animation.ValueAnimator animator;
    private final List<AnimatorUpdateListener> updateListeners = new ArrayList<>();

    public ValueAnimator() {
        this(new android.animation.ValueAnimator());
    }

    ValueAnimator(android.animation.ValueAnimator animator) {
        // The field is assigned first because platform() returns it.
        this.animator = animator;
        bindPlatformListener();
        animator.addUpdateListener(animation -> {
            // The list is copied on each frame, so a listener may add listeners or clear them
            // during its callback without a ConcurrentModificationException. Those changes take
            // effect on the next frame.
            for (AnimatorUpdateListener l : new ArrayList<>(updateListeners)) {
                l.onAnimationUpdate(ValueAnimator.this);
            }
        });
    }

    @Override
    android.animation.Animator platform() {
        return animator;
    }

    public static ValueAnimator ofFloat(float... values) {
        return new ValueAnimator(android.animation.ValueAnimator.ofFloat(values));
    }

    public static ValueAnimator ofInt(int... values) {
        return new ValueAnimator(android.animation.ValueAnimator.ofInt(values));
    }

    public void setFloatValues(float... values) {
        animator.setFloatValues(values);
    }

    public void setIntValues(int... values) {
        animator.setIntValues(values);
    }

    @Override
    public ValueAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void setRepeatCount(int value) {
        animator.setRepeatCount(value);
    }

    public int getRepeatCount() {
        return animator.getRepeatCount();
    }

    public void setRepeatMode(int value) {
        animator.setRepeatMode(value);
    }

    public int getRepeatMode() {
        return animator.getRepeatMode();
    }

    public Object getAnimatedValue() {
        return animator.getAnimatedValue();
    }

    public float getAnimatedFraction() {
        return animator.getAnimatedFraction();
    }

    public void addUpdateListener(AnimatorUpdateListener listener) {
        updateListeners.add(listener);
    }

    /**
     * Only the wrapper's listeners are cleared; the single platform listener stays and, with an
     * empty list, calls nothing.
     */
    public void removeAllUpdateListeners() {
        updateListeners.clear();
    }
}
