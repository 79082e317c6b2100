/*
 * Collects custom animation interpolators as nested classes.
 */
package com.welnotix.android.framework.utils;

/**
 * 动画插值器
 */
public final class Interpolator {

    private Interpolator() {
    }

    /**
     * 礼物说明收起：先停留，最后 30% 的时间加速滑出
     */
    public static class GiftDescInterpolator implements android.view.animation.Interpolator {
        private static final float HOLD = 0.7f;

        @Override
        public float getInterpolation(float input) {
            // Output stays 0 for the first 70% of the animation, then rises quadratically: input
            // 0.85 gives t 0.5 and output 0.25.
            if (input <= HOLD) {
                return 0f;
            }
            float t = (input - HOLD) / (1f - HOLD);
            return t * t;
        }
    }
}
