/*
 * Stand-in for EasyFloat 2.x (JitPack com.github.princekin-f:EasyFloat, not served). Shows a float view inflated from a layout: with ShowPattern.CURRENT_ACTIVITY on top of
 * the activity's content, otherwise in a system overlay window (which needs the overlay permission; without
 * it the float is not created and createResult says so). Floats are kept by tag; a draggable float follows
 * the finger and, with a RESULT_ side pattern, moves to the nearer side when let go. App-wide floats hide
 * in the filtered activities and (FOREGROUND) while the app is in the background. Only the members the
 * app calls.
 */
package com.lzf.easyfloat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.FloatCallbacks;
import com.lzf.easyfloat.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Keeps shown floats by tag in a static map: show() checks the layout, the tag and the context,
 * inflates the layout into a DragFrame, attaches it over the activity's content or as an overlay
 * window, stores it and reports through createResult. Unlike EasyFloat, which itself asks for the
 * overlay permission when an app-wide float is shown from an activity without it, this stub only
 * reports the failure, and it plays no enter or exit animations.
 */
public class EasyFloat {

    private static final String DEFAULT_TAG = "default";
    private static final Map<String, FloatWindow> floats = new LinkedHashMap<>();
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private static int startedActivities;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static boolean isShow(String tag) {
        FloatWindow window = floats.get(tag == null ? DEFAULT_TAG : tag);
        return window != null && window.root.getVisibility() == View.VISIBLE;
    }

    /**
     * The force flag is ignored and the float is always removed at once, while EasyFloat plays the
     * exit animation when force is false.
     */
    public static void dismiss(String tag, boolean force) {
        FloatWindow window = floats.remove(tag == null ? DEFAULT_TAG : tag);
        if (window != null) {
            window.remove();
        }
    }

    public static class Builder {
        private final Context context;
        private int layoutId;
        private int gravity = Gravity.TOP | Gravity.START;
        private int offsetX;
        private int offsetY;
        private Integer locationX;
        private Integer locationY;
        private ShowPattern showPattern = ShowPattern.CURRENT_ACTIVITY;
        private SidePattern sidePattern = SidePattern.DEFAULT;
        private boolean dragEnable = true;
        private String tag;
        private final Set<String> filter = new HashSet<>();
        private final FloatCallbacks callbacks = new FloatCallbacks();

        Builder(Context context) {
            this.context = context;
        }

        public Builder setLayout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setGravity(int gravity) {
            return setGravity(gravity, 0, 0);
        }

        public Builder setGravity(int gravity, int offsetX, int offsetY) {
            this.gravity = gravity;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            return this;
        }

        public Builder setShowPattern(ShowPattern showPattern) {
            this.showPattern = showPattern;
            return this;
        }

        public Builder setSidePattern(SidePattern sidePattern) {
            this.sidePattern = sidePattern;
            return this;
        }

        public Builder setDragEnable(boolean dragEnable) {
            this.dragEnable = dragEnable;
            return this;
        }

        public Builder setTag(String floatTag) {
            this.tag = floatTag;
            return this;
        }

        public Builder setLocation(int x, int y) {
            this.locationX = x;
            this.locationY = y;
            return this;
        }

        public Builder setFilter(Class<?>... clazz) {
            for (Class<?> c : clazz) {
                filter.add(c.getName());
            }
            return this;
        }

        /** Registers the float's callbacks; the lambda gets the callbacks builder as "it". */
        public Builder registerCallback(Function1<? super FloatCallbacks.Builder, Unit> builder) {
            callbacks.registerListener(builder);
            return this;
        }

        public void show() {
            String key = tag == null ? DEFAULT_TAG : tag;
            if (layoutId == 0) {
                callbacks.createResult(false, "No layout exception. You need to set up the layout file.", null);
                return;
            }
            if (floats.containsKey(key)) {
                callbacks.createResult(false, "Tag exception. You need to set different EasyFloat tag.", null);
                return;
            }
            FloatWindow window = new FloatWindow(this);
            if (showPattern == ShowPattern.CURRENT_ACTIVITY) {
                if (!(context instanceof Activity)) {
                    callbacks.createResult(false, "Context exception. Activity float need to pass in a activity context.", null);
                    return;
                }
                window.attachToActivity((Activity) context);
            } else {
                if (!PermissionUtils.checkPermission(context)) {
                    callbacks.createResult(false, "No permission exception. You need to turn on overlay permissions.", null);
                    return;
                }
                window.attachToSystem();
                watchActivities(context);
            }
            floats.put(key, window);
            callbacks.createResult(true, null, window.content);
        }
    }

    /** Hides app-wide floats in their filtered activities and, for FOREGROUND ones, while the app is in the background. */
    private static void watchActivities(Context context) {
        if (lifecycleCallbacks != null || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
                update(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                update(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities = Math.max(0, startedActivities - 1);
                if (startedActivities == 0) {
                    update(null);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            private void update(Activity front) {
                for (FloatWindow window : new ArrayList<>(floats.values())) {
                    if (window.builder.showPattern == ShowPattern.CURRENT_ACTIVITY) {
                        continue;
                    }
                    boolean visible;
                    if (front == null) {
                        visible = window.builder.showPattern == ShowPattern.BACKGROUND
                                || window.builder.showPattern == ShowPattern.ALL_TIME;
                    } else {
                        visible = window.builder.showPattern != ShowPattern.BACKGROUND
                                && !window.builder.filter.contains(front.getClass().getName());
                    }
                    window.root.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        };
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /** One float: its view in a draggable frame, either over an activity's content or in an overlay window. */
    private static class FloatWindow {
        final Builder builder;
        final DragFrame root;
        final View content;
        private ViewGroup activityParent;
        private WindowManager windowManager;
        private WindowManager.LayoutParams windowParams;

        FloatWindow(Builder builder) {
            this.builder = builder;
            root = new DragFrame(builder.context, this);
            content = LayoutInflater.from(builder.context).inflate(builder.layoutId, root, false);
            root.addView(content);
        }

        void attachToActivity(Activity activity) {
            activityParent = activity.findViewById(android.R.id.content);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (builder.locationX != null) {
                lp.gravity = Gravity.TOP | Gravity.START;
                root.setTranslationX(builder.locationX);
                root.setTranslationY(builder.locationY);
            } else {
                lp.gravity = builder.gravity;
                root.setTranslationX(builder.offsetX);
                root.setTranslationY(builder.offsetY);
            }
            activityParent.addView(root, lp);
        }

        void attachToSystem() {
            windowManager = (WindowManager) builder.context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            windowParams = new WindowManager.LayoutParams();
            windowParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            windowParams.format = PixelFormat.RGBA_8888;
            windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            if (builder.locationX != null) {
                windowParams.gravity = Gravity.TOP | Gravity.START;
                windowParams.x = builder.locationX;
                windowParams.y = builder.locationY;
            } else {
                windowParams.gravity = builder.gravity;
                windowParams.x = builder.offsetX;
                windowParams.y = builder.offsetY;
            }
            windowManager.addView(root, windowParams);
        }

        int parentWidth() {
            if (activityParent != null) {
                return activityParent.getWidth();
            }
            return builder.context.getResources().getDisplayMetrics().widthPixels;
        }

        void moveBy(float dx, float dy) {
            if (windowManager != null) {
                windowParams.gravity = Gravity.TOP | Gravity.START;
                int[] location = new int[2];
                root.getLocationOnScreen(location);
                windowParams.x = (int) (location[0] + dx);
                windowParams.y = (int) (location[1] + dy);
                windowManager.updateViewLayout(root, windowParams);
            } else {
                root.setTranslationX(root.getTranslationX() + dx);
                root.setTranslationY(root.getTranslationY() + dy);
            }
        }

        /** With a RESULT_ side pattern the float moves to the left or right side when the drag ends. */
        void onDragEnd() {
            SidePattern side = builder.sidePattern;
            boolean toLeft;
            int[] location = new int[2];
            root.getLocationOnScreen(location);
            int center = location[0] + root.getWidth() / 2;
            // Only four RESULT_ patterns act here, and RESULT_SIDE goes only left or right;
            // EasyFloat moves RESULT_SIDE floats to the nearest of all four sides, also handles
            // RESULT_TOP, RESULT_BOTTOM and RESULT_VERTICAL, and keeps LEFT, RIGHT, TOP, BOTTOM
            // and AUTO_ floats on their side during the drag, none of which this stub does.
            switch (side) {
                case RESULT_LEFT:
                    toLeft = true;
                    break;
                case RESULT_RIGHT:
                    toLeft = false;
                    break;
                case RESULT_HORIZONTAL:
                case RESULT_SIDE:
                    toLeft = center < parentWidth() / 2;
                    break;
                default:
                    return;
            }
            float target = toLeft ? 0 : parentWidth() - root.getWidth();
            moveBy(target - location[0], 0);
        }

        void remove() {
            if (windowManager != null) {
                windowManager.removeViewImmediate(root);
            } else if (root.getParent() instanceof ViewGroup) {
                ((ViewGroup) root.getParent()).removeView(root);
            }
        }
    }

    /** Passes taps to the float's views and takes over moves beyond the touch slop when dragging is on. */
    private static class DragFrame extends FrameLayout {
        private final FloatWindow window;
        private final int touchSlop;
        private float downX;
        private float downY;
        private float lastX;
        private float lastY;
        private boolean dragging;

        DragFrame(Context context, FloatWindow window) {
            super(context);
            this.window = window;
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (!window.builder.dragEnable) {
                return false;
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = ev.getRawX();
                    downY = lastY = ev.getRawY();
                    dragging = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging && Math.hypot(ev.getRawX() - downX, ev.getRawY() - downY) > touchSlop) {
                        dragging = true;
                    }
                    return dragging;
                default:
                    return dragging;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!window.builder.dragEnable) {
                return super.onTouchEvent(ev);
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = ev.getRawX();
                    downY = lastY = ev.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    window.moveBy(ev.getRawX() - lastX, ev.getRawY() - lastY);
                    lastX = ev.getRawX();
                    lastY = ev.getRawY();
                    dragging = true;
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        window.onDragEnd();
                    }
                    dragging = false;
                    return true;
                default:
                    return true;
            }
        }
    }
}
