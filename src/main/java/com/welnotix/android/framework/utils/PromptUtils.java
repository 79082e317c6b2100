/*
 * Shows toasts and a single loading dialog from any thread by sending the work through runOnMain
 * onto the main looper. The static sToast holds the last toast, so each new toast cancels the one
 * before, and showToast can cut a toast short after a custom number of milliseconds. The loading
 * dialog needs a live Activity, taken from the given context or the current page.
 * showProgressDialog dismisses any existing dialog before storing the new one in sProgressDialog,
 * and dismissProgressDialog clears that field. init stores an application context for toasts;
 * without it BaseApplication's context is used.
 */
package com.welnotix.android.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.widget.dialog.LoadingPromptDialog;

/**
 * 提示工具：Toast 和全局唯一的加载框
 * <p>
 * 可以在任意线程调用，实际显示在主线程。同一时间只保留一个 Toast（新的替换旧的），
 * 也只保留一个加载框。许多方法名是同一功能的不同叫法。
 */
public final class PromptUtils {

    /**
     * Bound to the main looper; it also carries the delayed toast cancels and delayed toasts.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Holds the application context so the static field keeps no Activity alive.
     */
    private static Context sContext;
    /**
     * Last toast shown. It is read and written only inside main-thread runnables, so replacing it
     * needs no locking.
     */
    private static Toast sToast;
    /**
     * Current loading dialog; null before any show and after dismissProgressDialog.
     */
    private static LoadingPromptDialog sProgressDialog;

    private PromptUtils() {
    }

    public static void init(Context context) {
        if (context != null) {
            // Falls back to the given context when it reports no application context.
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    private static Context context() {
        return sContext != null ? sContext : BaseApplication.getAppContext();
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the work runs at once, so calls made from the main thread take effect
        // in call order; calls from other threads are queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    // ---------------------------------------------------------------- Toast

    /** 显示一个短 Toast，空文本不显示 */
    public static void showToast(final CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    /**
     * Resource id 0 is treated as no text.
     */
    public static void showToast(int resId) {
        Context context = context();
        if (context == null || resId == 0) {
            return;
        }
        showToast(context.getString(resId));
    }

    /**
     * duration 为 Toast.LENGTH_SHORT/LENGTH_LONG；其他值视为毫秒数，到时间后收起。
     */
    public static void showToast(final CharSequence text, final int duration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Context context = context();
                if (context == null) {
                    return;
                }
                if (sToast != null) {
                    sToast.cancel();
                }
                // LENGTH_SHORT and LENGTH_LONG are 0 and 1, and any other value is read as
                // milliseconds. For example, 1500 shows a long toast and cancels it after 1500 ms,
                // while a negative value shows a long toast with no early cancel.
                boolean standard = duration == Toast.LENGTH_SHORT || duration == Toast.LENGTH_LONG;
                // Non-standard durations use the long length, so a millisecond value can only
                // shorten the display, not extend it.
                final Toast toast = Toast.makeText(context, text, standard ? duration : Toast.LENGTH_LONG);
                sToast = toast;
                toast.show();
                if (!standard && duration > 0) {
                    // The local toast is captured so the delayed cancel hits this toast even if
                    // sToast has been replaced by then.
                    MAIN_HANDLER.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toast.cancel();
                        }
                    }, duration);
                }
            }
        });
    }

    public static void showToast(int resId, int duration) {
        Context context = context();
        if (context == null || resId == 0) {
            return;
        }
        showToast(context.getString(resId), duration);
    }

    public static void showLongToast(CharSequence text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    public static void showLongToast(int resId) {
        showToast(resId, Toast.LENGTH_LONG);
    }

    /** 延迟 delayMillis 毫秒后显示 */
    public static void showToastDelayed(final CharSequence text, long delayMillis) {
        // Always posted, even from the main thread; the empty-text check happens only when the
        // post runs.
        MAIN_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                showToast(text);
            }
        }, delayMillis);
    }

    /** 用自定义的 View 显示 Toast */
    public static void showCustomToast(final View view, final int duration, final int gravity, final int xOffset, final int yOffset) {
        if (view == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Context context = context();
                if (context == null) {
                    return;
                }
                if (sToast != null) {
                    sToast.cancel();
                }
                Toast toast = new Toast(context);
                toast.setView(view);
                // Only LENGTH_LONG is kept; every other value, millisecond counts included,
                // becomes LENGTH_SHORT.
                toast.setDuration(duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                toast.setGravity(gravity, xOffset, yOffset);
                sToast = toast;
                toast.show();
            }
        });
    }

    /** 用布局显示 Toast */
    public static void showCustomToast(int layoutId, int duration, int gravity, int xOffset, int yOffset) {
        Context context = context();
        if (context == null) {
            return;
        }
        // Inflated with no parent, so the layout root's own layout params are not applied.
        showCustomToast(LayoutInflater.from(context).inflate(layoutId, null), duration, gravity, xOffset, yOffset);
    }

    // ---------------------------------------------------------------- 加载框

    public static void showProgressDialog(Context context, int resId) {
        // The short overloads default to cancelable, not cancelled by outside touches, and a
        // dimmed background.
        showProgressDialog(context, resId, true, false, true);
    }

    public static void showProgressDialog(Context context, CharSequence text) {
        showProgressDialog(context, text, true, false, true);
    }

    public static void showProgressDialog(Context context, int resId, boolean cancelable) {
        showProgressDialog(context, resId, cancelable, false, true);
    }

    public static void showProgressDialog(Context context, CharSequence text, boolean cancelable) {
        showProgressDialog(context, text, cancelable, false, true);
    }

    public static void showProgressDialog(Context context, int resId, boolean cancelable, boolean cancelOnTouchOutside) {
        showProgressDialog(context, resId, cancelable, cancelOnTouchOutside, true);
    }

    public static void showProgressDialog(Context context, CharSequence text, boolean cancelable, boolean cancelOnTouchOutside) {
        showProgressDialog(context, text, cancelable, cancelOnTouchOutside, true);
    }

    public static void showProgressDialog(Context context, int resId, boolean cancelable, boolean cancelOnTouchOutside, boolean dimBehind) {
        // c is only for looking up the string; the original context, possibly null, is passed on
        // so the target Activity is still chosen later. No usable context or resId 0 gives empty
        // text.
        Context c = context != null ? context : context();
        showProgressDialog(context, c == null || resId == 0 ? "" : c.getString(resId), cancelable, cancelOnTouchOutside, dimBehind);
    }

    /**
     * 显示加载框（已有加载框时先关掉）。context 必须是未结束的 Activity，否则用当前页面；
     * 没有可用页面时不显示。
     */
    public static void showProgressDialog(final Context context, final CharSequence text, final boolean cancelable,
                                          final boolean cancelOnTouchOutside, final boolean dimBehind) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // When the context yields no Activity the current page is used; if that page is
                // not alive nothing is shown.
                Activity activity = ActivityManager.getActivity(context);
                if (activity == null) {
                    activity = ActivityManager.getInstance().getCurrentActivity();
                }
                if (!ActivityManager.getInstance().isActivityAlive(activity)) {
                    return;
                }
                // This already runs on the main thread, so the dismiss happens synchronously and
                // the old dialog is gone before the new one is stored.
                dismissProgressDialog();
                LoadingPromptDialog dialog = new LoadingPromptDialog(activity);
                dialog.setContentText(text == null ? "" : text.toString());
                dialog.setCancelable(cancelable);
                dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
                // A dim amount of 0 removes the dark layer behind the dialog.
                if (!dimBehind && dialog.getWindow() != null) {
                    dialog.getWindow().setDimAmount(0f);
                }
                sProgressDialog = dialog;
                dialog.show();
            }
        });
    }

    public static void dismissProgressDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The field is cleared before dismissing, so a dismiss that throws still leaves no
                // stale dialog referenced.
                LoadingPromptDialog dialog = sProgressDialog;
                sProgressDialog = null;
                if (dialog != null && dialog.isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (Exception ignored) {
                        // 页面已销毁
                    }
                }
            }
        });
    }

    public static boolean isProgressDialogShowing() {
        // Reads the field directly rather than through runOnMain, so right after a show requested
        // from another thread it may still return false.
        return sProgressDialog != null && sProgressDialog.isShowing();
    }
}
