/*
 * Wraps a platform ObjectAnimator that drives a named property of its target through the
 * platform's setter lookup. Instances come only from the ofFloat and ofInt factories, and the
 * ValueAnimator base, which receives the platform animator, handles timing and update listeners.
 */
package com.welnotix.android.widget.common.nineoldandroids.animation;

/**
 * Animates a property of a target object (e.g. "alpha" or "translationY" of a view) through its
 * setter.
 */
public final class ObjectAnimator extends ValueAnimator {

    private ObjectAnimator(android.animation.ObjectAnimator animator) {
        super(animator);
    }

    public static ObjectAnimator ofFloat(Object target, String propertyName, float... values) {
        return new ObjectAnimator(android.animation.ObjectAnimator.ofFloat(target, propertyName, values));
    }

    public static ObjectAnimator ofInt(Object target, String propertyName, int... values) {
        return new ObjectAnimator(android.animation.ObjectAnimator.ofInt(target, propertyName, values));
    }

    @Override
    public ObjectAnimator setDuration(long duration) {
        // Uses the inherited platform animator and returns ObjectAnimator so chained calls keep
        // this type.
        animator.setDuration(duration);
        return this;
    }

    public void setTarget(Object target) {
        animator.setTarget(target);
    }
}
