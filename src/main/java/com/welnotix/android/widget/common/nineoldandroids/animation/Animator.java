/*
 * Wraps one platform android.animation.Animator that each subclass returns from platform(). Start,
 * cancel, end, timing and interpolator calls go straight to it. Listeners are kept in this class's
 * own list and hear events only after bindPlatformListener has hooked the platform animator. Every
 * member calls platform() again, so it has to return the same instance each time for settings,
 * listeners and start to reach one animator.
 */
package com.welnotix.android.widget.common.nineoldandroids.animation;

import android.animation.TimeInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the animators: an animation that can be started, ended and cancelled and reports its
 * progress to listeners. Backed by the platform animator of the same kind.
 */
public abstract class Animator {

    public interface AnimatorListener {
        void onAnimationStart(Animator animation);

        void onAnimationEnd(Animator animation);

        void onAnimationCancel(Animator animation);

        void onAnimationRepeat(Animator animation);
    }

    /**
     * Duplicates are allowed: a listener added twice is called twice, and removeListener takes out
     * one entry.
     */
    private final List<AnimatorListener> listeners = new ArrayList<>();

    /** The platform animator doing the work. */
    abstract android.animation.Animator platform();

    /**
     * Package-private, so only subclasses in this package can be created.
     */
    Animator() {
    }

    /** Forwards the platform animator's callbacks to this animator's listeners. */
    void bindPlatformListener() {
        // Adds one forwarding listener per call; calling this twice would make every event reach
        // the listeners twice.
        platform().addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                // Iterates over a copy so that a listener may add or remove listeners during its
                // callback; listeners receive the wrapper, not the platform animator.
                for (AnimatorListener l : new ArrayList<>(listeners)) {
                    l.onAnimationStart(Animator.this);
                }
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                for (AnimatorListener l : new ArrayList<>(listeners)) {
                    l.onAnimationEnd(Animator.this);
                }
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                for (AnimatorListener l : new ArrayList<>(listeners)) {
                    l.onAnimationCancel(Animator.this);
                }
            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
                for (AnimatorListener l : new ArrayList<>(listeners)) {
                    l.onAnimationRepeat(Animator.this);
                }
            }
        });
    }

    public void start() {
        platform().start();
    }

    public void cancel() {
        platform().cancel();
    }

    public void end() {
        platform().end();
    }

    public boolean isRunning() {
        return platform().isRunning();
    }

    public Animator setDuration(long duration) {
        platform().setDuration(duration);
        // Returns this for chaining, unlike the other setters.
        return this;
    }

    public long getDuration() {
        return platform().getDuration();
    }

    public void setStartDelay(long startDelay) {
        platform().setStartDelay(startDelay);
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        platform().setInterpolator(interpolator);
    }

    public void addListener(AnimatorListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AnimatorListener listener) {
        listeners.remove(listener);
    }

    public void removeAllListeners() {
        listeners.clear();
    }
}
