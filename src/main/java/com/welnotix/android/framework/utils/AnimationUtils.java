/*
 * Builds configured view animations from the framework's tween classes. Each factory creates the
 * animation, sets its duration and any fill, offset, repeat or interpolator, and returns it
 * unstarted; shorter overloads delegate to fuller ones with defaults. startMoveAnimation is the
 * one method that runs anything: it needs the current Activity from ActivityManager, attaches the
 * view to that window's decor view, plays a translation combined with an optional extra animation,
 * and removes the view once the set ends.
 */
package com.welnotix.android.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.welnotix.android.framework.base.ActivityManager;

/**
 * 补间动画的构建方法
 * <p>
 * 位移、透明、缩放、旋转动画及组合；几个方法名是同一构建的不同叫法。
 */
public final class AnimationUtils {

    private AnimationUtils() {
    }

    /** 同 android.view.animation.AnimationUtils.loadAnimation */
    public static Animation loadAnimation(Context context, int animResId) {
        return android.view.animation.AnimationUtils.loadAnimation(context, animResId);
    }

    public static AlphaAnimation createAlphaAnimation(float from, float to, long duration) {
        // Alpha runs from 0, fully transparent, to 1, opaque, so 0 to 1 fades in over duration
        // milliseconds.
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(duration);
        return animation;
    }

    /** 绝对像素位移 */
    public static TranslateAnimation createTranslateAnimation(float fromX, float toX, float fromY, float toY, long duration) {
        // Without fillAfter the view snaps back to its laid-out place when the animation ends.
        return createTranslateAnimation(fromX, toX, fromY, toY, duration, false);
    }

    public static TranslateAnimation createTranslateAnimation(float fromX, float toX, float fromY, float toY, long duration,
                                                              boolean fillAfter) {
        // Values are pixel offsets from the view's laid-out position: fromX 0, toX 100 slides it
        // 100 px right.
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(duration);
        animation.setFillAfter(fillAfter);
        return animation;
    }

    /** 指定各坐标的类型（Animation.ABSOLUTE/RELATIVE_TO_SELF/RELATIVE_TO_PARENT） */
    public static TranslateAnimation createTranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue,
                                                              int fromYType, float fromYValue, int toYType, float toYValue,
                                                              long duration) {
        // E.g. RELATIVE_TO_SELF with toYValue 1.0 moves the view down by its own height.
        return createTranslateAnimation(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue,
                duration, false);
    }

    public static TranslateAnimation createTranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue,
                                                              int fromYType, float fromYValue, int toYType, float toYValue,
                                                              long duration, boolean fillAfter) {
        TranslateAnimation animation = new TranslateAnimation(fromXType, fromXValue, toXType, toXValue,
                fromYType, fromYValue, toYType, toYValue);
        animation.setDuration(duration);
        animation.setFillAfter(fillAfter);
        return animation;
    }

    /** 以自身中心缩放 */
    public static ScaleAnimation createScaleAnimation(float fromX, float toX, float fromY, float toY, long duration) {
        // Pivot 0.5, 0.5 of the view's own size is its centre, so 0 to 1 grows outward from the
        // middle.
        ScaleAnimation animation = new ScaleAnimation(fromX, toX, fromY, toY,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        return animation;
    }

    public static ScaleAnimation createScaleAnimation(float fromX, float toX, float fromY, float toY, long duration,
                                                      long startOffset) {
        ScaleAnimation animation = createScaleAnimation(fromX, toX, fromY, toY, duration);
        // The start offset delays the start by that many milliseconds after startAnimation.
        animation.setStartOffset(startOffset);
        return animation;
    }

    /** 以自身的 (pivotX, pivotY) 比例点缩放，startOffset 毫秒后开始 */
    public static ScaleAnimation createScaleAnimation(float fromX, float toX, float fromY, float toY, float pivotX, float pivotY,
                                                      long duration, long startOffset) {
        // Pivot 0,0 scales from the top-left corner, and 1,1 from the bottom-right.
        ScaleAnimation animation = new ScaleAnimation(fromX, toX, fromY, toY,
                Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        animation.setDuration(duration);
        animation.setStartOffset(startOffset);
        return animation;
    }

    public static RotateAnimation createRotateAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue,
                                                        int pivotYType, float pivotYValue, long duration) {
        // The pivot types take the same constants as the translate overload. RELATIVE_TO_SELF 0.5
        // on both axes spins the view about its centre.
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
        animation.setDuration(duration);
        return animation;
    }

    /** repeat 为 true 时无限循环 */
    public static RotateAnimation createRotateAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue,
                                                        int pivotYType, float pivotYValue, long duration, boolean repeat,
                                                        Interpolator interpolator) {
        RotateAnimation animation = createRotateAnimation(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType,
                pivotYValue, duration);
        if (repeat) {
            // An infinite repeat never ends by itself; it runs until the animation is cancelled or
            // cleared.
            animation.setRepeatCount(Animation.INFINITE);
        }
        if (interpolator != null) {
            // A null interpolator leaves the animation's default one.
            animation.setInterpolator(interpolator);
        }
        return animation;
    }

    public static AnimationSet createAnimationSet(boolean shareInterpolator, Animation... animations) {
        // With shareInterpolator true, the set's interpolator replaces each child's own.
        AnimationSet set = new AnimationSet(shareInterpolator);
        if (animations != null) {
            for (Animation animation : animations) {
                // Null entries are skipped, so callers may pass an optional animation such as a
                // null extra.
                if (animation != null) {
                    set.addAnimation(animation);
                }
            }
        }
        return set;
    }

    /**
     * 把 view 放到当前页面的最上层，从 from 移动到 to（屏幕坐标），同时播放 extra，结束后移除
     */
    public static void startMoveAnimation(final View view, int[] from, int[] to, long duration, Animation extra) {
        Activity activity = ActivityManager.getInstance().getCurrentActivity();
        // Returns without doing anything if there is no current Activity or an argument is null.
        if (view == null || from == null || to == null || activity == null) {
            return;
        }
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // from becomes the left and top margins inside the decor view, placing the view's top-left
        // corner there.
        params.leftMargin = from[0];
        params.topMargin = from[1];
        // The view must not already have a parent; addView throws IllegalStateException otherwise.
        root.addView(view, params);
        // The move is a delta from the placed position: from (100, 200) to (300, 50) translates by
        // (200, -150).
        TranslateAnimation move = createTranslateAnimation(0, to[0] - from[0], 0, to[1] - from[1], duration, true);
        AnimationSet set = createAnimationSet(false, move, extra);
        // fillAfter on the set holds the view at its end position until it is removed, instead of
        // jumping back to from.
        set.setFillAfter(true);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted so it runs after the drawing pass in which onAnimationEnd is
                // delivered, rather than changing the hierarchy during it.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        root.removeView(view);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(set);
    }
}
