/*
 * Groups wrapped animators by handing their platform animators to one platform AnimatorSet, which
 * does the scheduling. Play calls and setDuration act on that set directly, and platform() exposes
 * it, so the group can be nested or played like any other animator.
 */
package com.welnotix.android.widget.common.nineoldandroids.animation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Plays a group of animators together or one after another.
 */
public final class AnimatorSet extends Animator {

    private final android.animation.AnimatorSet set = new android.animation.AnimatorSet();

    public AnimatorSet() {
        // The set field is initialized before the constructor body runs, so it already exists
        // here.
        bindPlatformListener();
    }

    @Override
    android.animation.Animator platform() {
        return set;
    }

    public void playTogether(Animator... items) {
        set.playTogether(unwrap(items));
    }

    public void playTogether(Collection<Animator> items) {
        // The collection is copied to an array and unwrapped the same way as the varargs form.
        set.playTogether(unwrap(items.toArray(new Animator[0])));
    }

    public void playSequentially(Animator... items) {
        set.playSequentially(unwrap(items));
    }

    @Override
    public AnimatorSet setDuration(long duration) {
        set.setDuration(duration);
        return this;
    }

    private static List<android.animation.Animator> unwrap(Animator[] items) {
        List<android.animation.Animator> list = new ArrayList<>();
        for (Animator a : items) {
            list.add(a.platform());
        }
        return list;
    }
}
