/*
 * Tracks live pages and foreground state for the whole process through one shared instance. After
 * init registers its lifecycle callbacks with the Application, creation adds a page to an ordered
 * list and destruction removes it. Resume records the current page, and start/stop keep a count of
 * visible pages. Queries pick pages from that list while skipping ones that are finishing, and
 * static helpers resolve an Activity from any Context. Every access to the list is synchronized on
 * the instance.
 */
package com.welnotix.android.framework.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 页面栈管理
 * <p>
 * init 后通过 ActivityLifecycleCallbacks 记录所有存活的 Activity（按创建顺序），
 * 并记录当前可见页面数以判断应用是否在前台。
 */
public class ActivityManager {

    private static final ActivityManager INSTANCE = new ActivityManager();
    /**
     * Guards against double registration; it stays false when no Application is available yet, so
     * a later init can still register.
     */
    private static boolean sRegistered = false;

    /** 存活的页面，最后一个是最近创建的 */
    private final List<Activity> activities = new ArrayList<Activity>();
    /** 最近一次 onResume 的页面 */
    private Activity currentActivity;
    /**
     * Number of pages started but not yet stopped; isForeground is true while it is above zero.
     */
    private int startedCount = 0;

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    /** 注册生命周期回调，只注册一次；需要 BaseApplication 已经拿到 Application */
    public static synchronized void init() {
        if (sRegistered) {
            return;
        }
        Application app = BaseApplication.getApplication();
        if (app == null) {
            return;
        }
        app.registerActivityLifecycleCallbacks(INSTANCE.callbacks);
        sRegistered = true;
    }

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            addActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Floored at zero: a page started before init registered the callbacks can still
            // report a stop, which would otherwise drive the count negative.
            if (startedCount > 0) {
                startedCount--;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            removeActivity(activity);
        }
    };

    public synchronized void addActivity(Activity activity) {
        // The contains check keeps one entry per page, since both the lifecycle callback and
        // BaseActivity.onCreate add the same page.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
        // Clears the current page when it is destroyed, so getCurrentActivity falls back to the
        // list.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    // ---------------------------------------------------------------- 查询

    /** 当前页面：最近 onResume 且未销毁的页面，否则栈顶页面 */
    public synchronized Activity getCurrentActivity() {
        // Takes the last resumed page if it is neither finishing nor destroyed, otherwise the
        // newest page that is not finishing.
        if (currentActivity != null && isActivityAlive(currentActivity)) {
            return currentActivity;
        }
        return getTopActivity();
    }

    public Context getCurrentContext() {
        Activity activity = getCurrentActivity();
        return activity != null ? activity : BaseApplication.getAppContext();
    }

    /** 最近创建且未结束的页面 */
    public synchronized Activity getTopActivity() {
        // Scans newest first for a page that is not finishing; for example, [A, B finishing] gives
        // A. If every page is finishing, the newest is still returned, and an empty list gives
        // null.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** 栈顶下面的一个页面 */
    public synchronized Activity getPreviousActivity() {
        Activity top = getTopActivity();
        // Returns the newest non-finishing page other than the top; for example, [A, B, C] gives
        // B. When the top is the all-finishing fallback, no page passes the check and the result
        // is null.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity != top && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    public synchronized List<Activity> getActivities() {
        return new ArrayList<Activity>(activities);
    }

    /** 页面不为空、未结束、未销毁 */
    public boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** 当前页面（getCurrentActivity）是否还在 */
    public boolean isActivityAlive() {
        return isActivityAlive(getCurrentActivity());
    }

    public boolean isTopActivity(Activity activity) {
        return activity != null && activity == getTopActivity();
    }

    public boolean isCurrent(Activity activity) {
        return activity != null && activity == getCurrentActivity();
    }

    /** 是否有页面可见 */
    public boolean isForeground() {
        return startedCount > 0;
    }

    public synchronized boolean containsActivity(Activity activity) {
        return activity != null && activities.contains(activity);
    }

    /** 栈里是否有该类型且未结束的页面 */
    public synchronized boolean containsActivity(Class<? extends Activity> clazz) {
        for (Activity activity : activities) {
            if (clazz != null && clazz.isInstance(activity) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /** 栈顶是直播间 */
    public boolean isLiveRoomTop() {
        Activity top = getTopActivity();
        // Matches on the simple class name only, so any class with that name counts and a subclass
        // with a different name does not.
        return top != null && "BroadCastRoomActivity".equals(top.getClass().getSimpleName());
    }

    /** 关闭所有页面并退出 */
    public void exitApp() {
        // Runs immediately on the main thread, otherwise it is posted to the main thread.
        BaseApplication.exitApp(0L);
    }

    // ---------------------------------------------------------------- Context -> Activity

    /** 从 Context（可能是 ContextWrapper）找到所在的 Activity，找不到返回 null */
    public static Activity getActivity(Context context) {
        Context c = context;
        // Unwraps ContextWrapper layers until an Activity is found, stopping on a wrapper whose
        // base is itself or on a non-wrapper context; for example, a theme wrapper around an
        // Activity yields that Activity.
        while (c != null) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            if (c instanceof ContextWrapper) {
                Context base = ((ContextWrapper) c).getBaseContext();
                if (base == c) {
                    break;
                }
                c = base;
            } else {
                break;
            }
        }
        return null;
    }

    /** context 所在的 Activity，找不到时返回 context 本身 */
    public static Context getActivityContext(Context context) {
        Activity activity = getActivity(context);
        return activity != null ? activity : context;
    }

    /** context 所在的 Activity，找不到时返回当前栈顶页面 */
    public static Activity getTopActivity(Context context) {
        Activity activity = getActivity(context);
        return activity != null ? activity : INSTANCE.getTopActivity();
    }

    // ---------------------------------------------------------------- 透明转换（侧滑返回用）

    /** 把页面转成透明（系统隐藏接口，失败时忽略） */
    public static void convertToTranslucent(Activity activity, Object listener) {
        if (activity == null) {
            return;
        }
        try {
            Class<?> listenerClass = null;
            // Looks up the hidden nested listener type by name; if several types match, the last
            // one wins.
            for (Class<?> c : Activity.class.getDeclaredClasses()) {
                if (c.getSimpleName().contains("TranslucentConversionListener")) {
                    listenerClass = c;
                }
            }
            // Any failure here, including a missing type or method, is swallowed by the catch
            // below, so the call then does nothing.
            Method method = Activity.class.getDeclaredMethod("convertToTranslucent", listenerClass,
                    android.app.ActivityOptions.class);
            method.setAccessible(true);
            method.invoke(activity, listener, null);
        } catch (Throwable ignored) {
        }
    }

    /** 把页面转回不透明（系统隐藏接口，失败时忽略） */
    public static void convertFromTranslucent(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            // Failures are swallowed the same way.
            Method method = Activity.class.getDeclaredMethod("convertFromTranslucent");
            method.setAccessible(true);
            method.invoke(activity);
        } catch (Throwable ignored) {
        }
    }
}
