/*
 * Installs a default uncaught-exception handler that, in debug mode only, starts an in-app
 * activity for the configured action with the exception class name and stack trace. It then passes
 * the exception on to the handler that was installed before it. init keeps a reference to that
 * earlier handler so the chain is preserved, and calling init again is a no-op.
 */
package com.welnotix.android.sdk.core.exception;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welnotix.android.sdk.lib.util.EnvironmentUtils;

/**
 * 未捕获异常的处理：调试包先打开异常页（action 对应的页面，带上异常文本）供开发者查看，
 * 然后交给原来的处理器。
 */
public final class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final String action;
    private final Thread.UncaughtExceptionHandler previous;

    private ExceptionReporter(Context context, String action, Thread.UncaughtExceptionHandler previous) {
        this.context = context;
        this.action = action;
        this.previous = previous;
    }

    public static void init(Context context, String action) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Avoids wrapping itself when init runs more than once.
        if (previous instanceof ExceptionReporter) {
            return;
        }
        // Prefers the application context and falls back to the given context when the application
        // context is null.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(
                context.getApplicationContext() != null ? context.getApplicationContext() : context, action, previous));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (EnvironmentUtils.Config.isDebugMode()) {
            try {
                Intent intent = new Intent(action);
                // Restricting the intent to this app's package means only its own activity can
                // receive the stack trace.
                intent.setPackage(context.getPackageName());
                // Required for startActivity from a non-Activity context such as the application
                // context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_SUBJECT, throwable.getClass().getName());
                intent.putExtra(Intent.EXTRA_TEXT, Log.getStackTraceString(throwable));
                context.startActivity(intent);
            } catch (Throwable ignored) {
                // 没有异常页
            }
        }
        // Called even when the activity could not be started, so the earlier handler still gets
        // every exception.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
