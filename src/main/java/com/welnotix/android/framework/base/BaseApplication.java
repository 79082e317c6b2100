/*
 * Holds the process-wide Application and Context for framework code and performs app exit. The
 * host app creates an instance and calls init, which records the Application, fills whichever of
 * the two fields is missing, and registers ActivityManager's callbacks. exitApp finishes every
 * tracked page on the main thread and then calls the ExitListener.
 */
package com.welnotix.android.framework.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welnotix.android.sdk.lib.util.EnvironmentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 框架层的应用入口
 * <p>
 * 不是 android.app.Application 的子类：由应用的 Application 创建并调用 init，
 * 保存全局的 Application/Context，
 * 并负责退出应用（关闭所有页面后回调 ExitListener）。
 */
public class BaseApplication {

    /** 退出应用时的回调，由应用做最后的清理 */
    public interface ExitListener {
        void onExit();
    }

    public static Context appContext;
    public static Application application;

    private static ExitListener sExitListener;

    public BaseApplication() {
    }

    /** 记录 Application，注册页面管理 */
    public void init(Application app) {
        if (app != null) {
            application = app;
            // The first context kept wins: a later init replaces application but not an existing
            // appContext.
            if (appContext == null) {
                appContext = app.getApplicationContext() != null ? app.getApplicationContext() : app;
            }
        }
        syncContext();
        ActivityManager.init();
    }

    public void setExitListener(ExitListener listener) {
        sExitListener = listener;
    }

    /** application 与 appContext 缺一个时用另一个补上 */
    static void syncContext() {
        // For example, if only appContext is set and it is an Application, it becomes application
        // too; a context that is not an Application is tried through its getApplicationContext.
        if (application == null && appContext instanceof Application) {
            application = (Application) appContext;
        }
        if (application == null && appContext != null && appContext.getApplicationContext() instanceof Application) {
            application = (Application) appContext.getApplicationContext();
        }
        if (appContext == null) {
            appContext = application;
        }
    }

    public static Application getApplication() {
        syncContext();
        return application;
    }

    public static Context getAppContext() {
        // Called for its syncContext side effect before appContext is read.
        getApplication();
        return appContext;
    }

    /** 应用渠道 */
    public static String getChannel() {
        return EnvironmentUtils.getBusinessChannel();
    }

    /** 设备OAID，没有接入移动安全联盟SDK，取不到时为空字符串 */
    public static String getOaid() {
        return "";
    }

    /**
     * 延迟 delayMillis 后关闭所有页面并回调 ExitListener
     */
    public static void exitApp(long delayMillis) {
        Runnable exit = new Runnable() {
            @Override
            public void run() {
                // Iterates a snapshot; finish only requests closing, so the listener runs before
                // the pages are destroyed.
                List<Activity> activities = new ArrayList<Activity>(ActivityManager.getInstance().getActivities());
                for (Activity activity : activities) {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
                if (sExitListener != null) {
                    sExitListener.onExit();
                }
            }
        };
        // Runs inline only for a delay of 0 or less on the main thread; otherwise it is posted to
        // the main looper, so a delay of -5 from a worker thread is posted with 0.
        if (delayMillis <= 0 && Looper.myLooper() == Looper.getMainLooper()) {
            exit.run();
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(exit, Math.max(0, delayMillis));
        }
    }
}
