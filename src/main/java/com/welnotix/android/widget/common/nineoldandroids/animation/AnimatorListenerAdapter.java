package com.welnotix.android.widget.common.nineoldandroids.animation;

/**
 * {@link Animator.AnimatorListener} with empty callbacks; subclasses override the ones they need.
 */
public abstract class AnimatorListenerAdapter implements Animator.AnimatorListener {

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }
}
