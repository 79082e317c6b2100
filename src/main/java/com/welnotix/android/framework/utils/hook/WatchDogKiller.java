/*
 * Uses reflection on the runtime class java.lang.Daemons$FinalizerWatchdogDaemon to find out
 * whether the finalizer watchdog is running and, before Android P, to stop it. stopWatchDog first
 * asks isWatchDogAlive and returns early when the daemon is not running or cannot be inspected. It
 * then calls the daemon's stop method on Android M and later, and clears its thread field. Each
 * reflective failure is caught and logged instead of propagated.
 */
package com.welnotix.android.framework.utils.hook;

import android.os.Build;
import android.util.Log;

import com.welnotix.android.sdk.lib.util.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WatchDogKiller {

    private static final String logTag = "WatchDogKiller";
    private static final String daemonClassName = "java.lang.Daemons$FinalizerWatchdogDaemon";

    /**
     * Reads the watchdog's static INSTANCE field and invokes isRunning, which is declared on the
     * superclass, on that instance. A missing class, field or method is logged and reported as
     * false, which stopWatchDog treats as nothing to stop.
     */
    public static boolean isWatchDogAlive() {
        try {
            Class clazz = Class.forName(daemonClassName);
            Class parent = clazz.getSuperclass();
            Field field = clazz.getDeclaredField("INSTANCE");
            field.setAccessible(true);
            Object watchdog = field.get(null);
            Method method = parent.getDeclaredMethod("isRunning");
            method.setAccessible(true);
            boolean isRuning = ((Boolean) method.invoke(watchdog)).booleanValue();
            return isRuning;
        } catch (Exception e) {
            LogUtils.error(logTag, "checkWatchDogAlive" + " \n " + Log.getStackTraceString(e));
            return false;
        }
    }

    public static void stopWatchDog() {
        // On API 28 and later the method only logs and returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LogUtils.debug(logTag, "stopWatchDog, do not support after Android P, just return");
            return;
        }
        boolean isRuning = isWatchDogAlive();
        LogUtils.error(logTag, "stopWatchDog" + " status runing = " + isRuning);
        if (!isRuning) {
            return;
        }
        try {
            Class clazz = Class.forName(daemonClassName);
            Field field = clazz.getDeclaredField("INSTANCE");
            field.setAccessible(true);
            Object watchdog = field.get(null);

            // stop is only tried from API 23. If it fails, the failure is logged and the thread
            // field is still cleared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    Method stop = clazz.getSuperclass().getDeclaredMethod("stop");
                    stop.setAccessible(true);
                    stop.invoke(watchdog);
                } catch (Throwable e) {
                    LogUtils.error(logTag, "stopWatchDog" + ", invoke stop method" + " \n" + Log.getStackTraceString(e));
                }
            }
            try {
                // Clearing the superclass's thread field drops the daemon's reference to its
                // thread. This runs on every version that gets this far, including below API 23,
                // where stop is never called.
                Field thread = clazz.getSuperclass().getDeclaredField("thread");
                thread.setAccessible(true);
                thread.set(watchdog, null);
            } catch (Throwable e) {
                LogUtils.error(logTag, "stopWatchDog" + ", set thread field " + " \n" + Log.getStackTraceString(e));
            }
        } catch (Throwable e) {
            LogUtils.error(logTag, "stopWatchDog" + ", find  Daemons$FinalizerWatchdogDaemon  " + "\n" + Log.getStackTraceString(e));
        }
    }
}
