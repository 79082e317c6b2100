/*
 * Installs a process-wide uncaught exception handler that, outside debug mode, reports the crash
 * and restarts the main looper so the process keeps running, and offers a dialog that returns the
 * user to MainActivity. The constructor saves the default handler that was set before it, and
 * install() then replaces it. uncaughtException passes a throwable to that saved handler only in
 * debug mode, or when its own recovery throws and shouldUseDefaultHandler returns true.
 * guardMainLooper is a separate option that wraps the main looper in an endless re-entry loop, and
 * the started flag limits it to one post.
 */
package com.welnotix.android.framework.utils.hook;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteFullException;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.utils.crash.CrashHelper;
import com.welnotix.android.framework.widget.baseUi.UiAlertDialog;
import com.welnotix.android.sdk.core.download.Manager;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.NoSuchElementException;
import java.util.concurrent.TimeoutException;

public class UncaughtExceptionHandlerWhitList implements Thread.UncaughtExceptionHandler {
    private volatile boolean started = false;
    /**
     * Handler that was the default before this instance was created; it gets the throwables this
     * class does not absorb.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Reports the exception and returns false for these types: timeouts, IllegalArgumentException
     * mentioning an unexpected TLS version, NoSuchElementException, InternalError,
     * SQLiteFullException, IncompatibleClassChangeError, BadTokenException on API 23 or lower, and
     * NullPointerException on a thread whose name contains push_client_thread. Anything else
     * returns true. For example, a BadTokenException on API 24 returns true and goes to the
     * previous handler.
     */
    private boolean shouldUseDefaultHandler(Thread thread, Throwable e) {
        if (e instanceof TimeoutException || (e instanceof IllegalArgumentException && e.getMessage() != null && e.getMessage().contains("Unexpected TLS version")) || e instanceof NoSuchElementException || e instanceof InternalError || e instanceof SQLiteFullException || e instanceof IncompatibleClassChangeError ||
                ((e instanceof WindowManager.BadTokenException) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) ||
                (thread.getName().contains("push_client_thread") && e instanceof NullPointerException)) {
            CrashHelper.reportException(e);
            return false;
        }

        return true;
    }

    /**
     * Runs on the main thread and shows a one-button dialog over the current activity. Tapping it
     * opens MainActivity and finishes the current activity. Nothing is shown when there is no
     * current activity, or when its simple class name already contains MainActivity.
     */
    private void showReturnHomeDialog(final Thread thread, final Throwable throwable) {
        Manager.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                final Activity activity = ActivityManager.getInstance().getCurrentActivity();
                if (activity != null && !activity.getClass().getSimpleName().contains("MainActivity")) {
                    new UiAlertDialog(activity)
                            .setTitleText("温馨提示")
                            .setMessage("当前APP出现了意外，点击返回首页")
                            .showNegativeButtonOnly()
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    try {
                                        // The activity class is looked up by name at runtime. A
                                        // missing class or a failing startActivity lands in the
                                        // catch and is only printed, which leaves the user on the
                                        // current screen.
                                        Intent intent = new Intent(activity, Class.forName("com.welnotix.android.activity.MainActivity"));
                                        intent.putExtra("delayInit", false);
                                        // REORDER_TO_FRONT brings an existing MainActivity in the
                                        // task forward instead of stacking a new instance.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        activity.startActivity(intent);
                                        activity.finish();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // The click is tracked for analytics even when opening the
                                    // main screen failed.
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * The constructor reads the current default before this call replaces it. Calling install
     * twice therefore makes the second instance hold the first as its previous handler.
     */
    public static final void install() {
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandlerWhitList());
    }

    public UncaughtExceptionHandlerWhitList() {
        super();
        started = false;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Posts a task that calls Looper.loop() forever from inside the main looper. When a dispatched
     * message throws, the throwable is logged and reported and the loop is entered again, so the
     * main thread does not exit through that exception.
     */
    public void guardMainLooper() {
        if (started) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                // keep the main looper running after an exception escapes it
                while (true) {
                    try {
                        Looper.loop();
                    } catch (Throwable e) {
                        LogUtils.logStackTrace(e);
                        CrashHelper.reportException(e);
                    }
                }
            }
        });
        started = true;
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {
        // The thread name and full stack trace are logged in every mode, before any branching.
        LogUtils.error("uncaughtException", "thread = " + thread.getName() + Log.getStackTraceString(throwable));
        if (!EnvironmentUtils.Config.isDebugMode()) {
            try {
                CrashHelper.reportException(throwable);
                // On the main thread, Looper.loop() resumes message dispatch right here. The call
                // blocks while it dispatches, so the dialog call after it waits for the loop to
                // return.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    Looper.loop();
                    showReturnHomeDialog(thread, throwable);
                } else {
                    // From another thread, the main thread is asked to show the dialog and then
                    // run a nested Looper.loop() inside that posted task. The background thread
                    // that threw ends once this method returns.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showReturnHomeDialog(thread, throwable);
                            Looper.loop();
                        }
                    });
                }

                // Registers this instance as the default again, so later crashes on any thread
                // come back here.
                Thread.setDefaultUncaughtExceptionHandler(this);

            } catch (Exception e) {
                throwable.printStackTrace();
                // If the recovery steps throw, the types listed in shouldUseDefaultHandler are
                // reported and kept from the previous handler; all others are passed to it.
                if (shouldUseDefaultHandler(thread, throwable)) {
                    defaultHandler.uncaughtException(thread, throwable);
                }
            }
        } else {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
