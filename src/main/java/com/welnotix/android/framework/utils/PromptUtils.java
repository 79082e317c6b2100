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

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static Context sContext;
    private static Toast sToast;
    private static LoadingPromptDialog sProgressDialog;

    private PromptUtils() {
    }

    public static void init(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    private static Context context() {
        return sContext != null ? sContext : BaseApplication.getAppContext();
    }

    private static void runOnMain(Runnable runnable) {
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
                boolean standard = duration == Toast.LENGTH_SHORT || duration == Toast.LENGTH_LONG;
                final Toast toast = Toast.makeText(context, text, standard ? duration : Toast.LENGTH_SHORT);
                sToast = toast;
                toast.show();
                if (!standard && duration > 0) {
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

    public static void showToastWithDuration(CharSequence text, int duration) {
        showToast(text, duration);
    }

    /** 显示 durationMillis 毫秒后收起 */
    public static void showTimedToast(CharSequence text, int durationMillis) {
        showToast(text, durationMillis);
    }

    /** 延迟 delayMillis 毫秒后显示 */
    public static void showToastDelayed(final CharSequence text, long delayMillis) {
        MAIN_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                showToast(text);
            }
        }, delayMillis);
    }

    public static void z(CharSequence text) {
        showToast(text);
    }

    public static void z(int resId) {
        showToast(resId);
    }

    public static void showToastText(CharSequence text) {
        showToast(text);
    }

    public static void showToastText(int resId) {
        showToast(resId);
    }

    public static void showMessage(CharSequence text) {
        showToast(text);
    }

    public static void showMessage(int resId) {
        showToast(resId);
    }

    public static void showPrompt(CharSequence text) {
        showToast(text);
    }

    public static void showPrompt(int resId) {
        showToast(resId);
    }

    public static void showToastMessage(CharSequence text) {
        showToast(text);
    }

    public static void showToastMessage(int resId) {
        showToast(resId);
    }

    public static void showTips(CharSequence text) {
        showToast(text);
    }

    public static void showTips(int resId) {
        showToast(resId);
    }

    public static void showTextToast(CharSequence text) {
        showToast(text);
    }

    public static void showTextToast(int resId) {
        showToast(resId);
    }

    public static void showAlert(CharSequence text) {
        showToast(text);
    }

    public static void showAlert(int resId) {
        showToast(resId);
    }

    public static void showTip(CharSequence text) {
        showToast(text);
    }

    public static void showTip(int resId) {
        showToast(resId);
    }

    public static void showServerMessage(CharSequence text) {
        showToast(text);
    }

    public static void showServerMessage(int resId) {
        showToast(resId);
    }

    public static void showMessageToast(CharSequence text) {
        showToast(text);
    }

    public static void showMessageToast(int resId) {
        showToast(resId);
    }

    public static void m(CharSequence text) {
        showToast(text);
    }

    public static void m(int resId) {
        showToast(resId);
    }

    public static void toast(CharSequence text) {
        showToast(text);
    }

    public static void toast(int resId) {
        showToast(resId);
    }

    public static void showSuccessToast(CharSequence text) {
        showToast(text);
    }

    public static void showSuccessToast(int resId) {
        showToast(resId);
    }

    public static void showSuccessPrompt(CharSequence text) {
        showToast(text);
    }

    public static void showSuccessPrompt(int resId) {
        showToast(resId);
    }

    public static void h(CharSequence text) {
        showToast(text);
    }

    public static void h(int resId) {
        showToast(resId);
    }

    public static void show(CharSequence text) {
        showToast(text);
    }

    public static void show(int resId) {
        showToast(resId);
    }

    public static void showToastRes(CharSequence text) {
        showToast(text);
    }

    public static void showToastRes(int resId) {
        showToast(resId);
    }

    public static void showToastById(CharSequence text) {
        showToast(text);
    }

    public static void showToastById(int resId) {
        showToast(resId);
    }

    public static void showResToast(CharSequence text) {
        showToast(text);
    }

    public static void showResToast(int resId) {
        showToast(resId);
    }

    public static void showResourceToast(CharSequence text) {
        showToast(text);
    }

    public static void showResourceToast(int resId) {
        showToast(resId);
    }

    public static void y(CharSequence text) {
        showToast(text);
    }

    public static void y(int resId) {
        showToast(resId);
    }

    public static void showToastResource(CharSequence text) {
        showToast(text);
    }

    public static void showToastResource(int resId) {
        showToast(resId);
    }

    public static void showMessageRes(CharSequence text) {
        showToast(text);
    }

    public static void showMessageRes(int resId) {
        showToast(resId);
    }

    public static void showErrorPrompt(CharSequence text) {
        showToast(text);
    }

    public static void showErrorPrompt(int resId) {
        showToast(resId);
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
        showCustomToast(LayoutInflater.from(context).inflate(layoutId, null), duration, gravity, xOffset, yOffset);
    }

    public static void showViewToast(View view, int duration, int gravity, int xOffset, int yOffset) {
        showCustomToast(view, duration, gravity, xOffset, yOffset);
    }

    public static void showLayoutToast(int layoutId, int duration, int gravity, int xOffset, int yOffset) {
        showCustomToast(layoutId, duration, gravity, xOffset, yOffset);
    }

    // ---------------------------------------------------------------- 加载框

    public static void showProgressDialog(Context context, int resId) {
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
                Activity activity = ActivityManager.getActivity(context);
                if (activity == null) {
                    activity = ActivityManager.getInstance().getCurrentActivity();
                }
                if (!ActivityManager.getInstance().isActivityAlive(activity)) {
                    return;
                }
                dismissProgressDialog();
                LoadingPromptDialog dialog = new LoadingPromptDialog(activity);
                dialog.setContentText(text == null ? "" : text.toString());
                dialog.setCancelable(cancelable);
                dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
                if (!dimBehind && dialog.getWindow() != null) {
                    dialog.getWindow().setDimAmount(0f);
                }
                sProgressDialog = dialog;
                dialog.show();
            }
        });
    }

    public static void showLoading(Context context, int resId) {
        showProgressDialog(context, resId);
    }

    public static void showLoading(Context context, CharSequence text) {
        showProgressDialog(context, text);
    }

    public static void showLoading(Context context, int resId, boolean cancelable) {
        showProgressDialog(context, resId, cancelable);
    }

    public static void showLoading(Context context, CharSequence text, boolean cancelable) {
        showProgressDialog(context, text, cancelable);
    }

    public static void showLoading(Context context, int resId, boolean cancelable, boolean cancelOnTouchOutside) {
        showProgressDialog(context, resId, cancelable, cancelOnTouchOutside);
    }

    public static void showLoading(Context context, CharSequence text, boolean cancelable, boolean cancelOnTouchOutside) {
        showProgressDialog(context, text, cancelable, cancelOnTouchOutside);
    }

    public static void showLoading(Context context, int resId, boolean cancelable, boolean cancelOnTouchOutside, boolean dimBehind) {
        showProgressDialog(context, resId, cancelable, cancelOnTouchOutside, dimBehind);
    }

    public static void showLoading(Context context, CharSequence text, boolean cancelable, boolean cancelOnTouchOutside, boolean dimBehind) {
        showProgressDialog(context, text, cancelable, cancelOnTouchOutside, dimBehind);
    }

    public static void r(Context context, int resId) {
        showProgressDialog(context, resId);
    }

    public static void r(Context context, CharSequence text) {
        showProgressDialog(context, text);
    }

    public static void r(Context context, int resId, boolean cancelable) {
        showProgressDialog(context, resId, cancelable);
    }

    public static void r(Context context, CharSequence text, boolean cancelable) {
        showProgressDialog(context, text, cancelable);
    }

    public static void r(Context context, int resId, boolean cancelable, boolean cancelOnTouchOutside) {
        showProgressDialog(context, resId, cancelable, cancelOnTouchOutside);
    }

    public static void r(Context context, CharSequence text, boolean cancelable, boolean cancelOnTouchOutside) {
        showProgressDialog(context, text, cancelable, cancelOnTouchOutside);
    }

    public static void r(Context context, int resId, boolean cancelable, boolean cancelOnTouchOutside, boolean dimBehind) {
        showProgressDialog(context, resId, cancelable, cancelOnTouchOutside, dimBehind);
    }

    public static void r(Context context, CharSequence text, boolean cancelable, boolean cancelOnTouchOutside, boolean dimBehind) {
        showProgressDialog(context, text, cancelable, cancelOnTouchOutside, dimBehind);
    }

    public static void showProgress(Context context, int resId) {
        showProgressDialog(context, resId);
    }

    public static void showProgress(Context context, CharSequence text) {
        showProgressDialog(context, text);
    }

    public static void showProgress(Context context, int resId, boolean cancelable) {
        showProgressDialog(context, resId, cancelable);
    }

    public static void showProgress(Context context, CharSequence text, boolean cancelable) {
        showProgressDialog(context, text, cancelable);
    }

    public static void showProgress(Context context, int resId, boolean cancelable, boolean cancelOnTouchOutside) {
        showProgressDialog(context, resId, cancelable, cancelOnTouchOutside);
    }

    public static void showProgress(Context context, CharSequence text, boolean cancelable, boolean cancelOnTouchOutside) {
        showProgressDialog(context, text, cancelable, cancelOnTouchOutside);
    }

    public static void showProgress(Context context, int resId, boolean cancelable, boolean cancelOnTouchOutside, boolean dimBehind) {
        showProgressDialog(context, resId, cancelable, cancelOnTouchOutside, dimBehind);
    }

    public static void showProgress(Context context, CharSequence text, boolean cancelable, boolean cancelOnTouchOutside, boolean dimBehind) {
        showProgressDialog(context, text, cancelable, cancelOnTouchOutside, dimBehind);
    }

    public static void showLoadingDialog(Context context, int resId) {
        showProgressDialog(context, resId);
    }

    public static void showLoadingDialog(Context context, CharSequence text) {
        showProgressDialog(context, text);
    }

    public static void showLoadingDialog(Context context, int resId, boolean cancelable) {
        showProgressDialog(context, resId, cancelable);
    }

    public static void showLoadingDialog(Context context, CharSequence text, boolean cancelable) {
        showProgressDialog(context, text, cancelable);
    }

    public static void showLoadingDialog(Context context, int resId, boolean cancelable, boolean cancelOnTouchOutside) {
        showProgressDialog(context, resId, cancelable, cancelOnTouchOutside);
    }

    public static void showLoadingDialog(Context context, CharSequence text, boolean cancelable, boolean cancelOnTouchOutside) {
        showProgressDialog(context, text, cancelable, cancelOnTouchOutside);
    }

    public static void showLoadingDialog(Context context, int resId, boolean cancelable, boolean cancelOnTouchOutside, boolean dimBehind) {
        showProgressDialog(context, resId, cancelable, cancelOnTouchOutside, dimBehind);
    }

    public static void showLoadingDialog(Context context, CharSequence text, boolean cancelable, boolean cancelOnTouchOutside, boolean dimBehind) {
        showProgressDialog(context, text, cancelable, cancelOnTouchOutside, dimBehind);
    }

    public static void showLoadingPrompt(Context context, int resId) {
        showProgressDialog(context, resId);
    }

    public static void showLoadingPrompt(Context context, CharSequence text) {
        showProgressDialog(context, text);
    }

    public static void showLoadingPrompt(Context context, int resId, boolean cancelable) {
        showProgressDialog(context, resId, cancelable);
    }

    public static void showLoadingPrompt(Context context, CharSequence text, boolean cancelable) {
        showProgressDialog(context, text, cancelable);
    }

    public static void showLoadingPrompt(Context context, int resId, boolean cancelable, boolean cancelOnTouchOutside) {
        showProgressDialog(context, resId, cancelable, cancelOnTouchOutside);
    }

    public static void showLoadingPrompt(Context context, CharSequence text, boolean cancelable, boolean cancelOnTouchOutside) {
        showProgressDialog(context, text, cancelable, cancelOnTouchOutside);
    }

    public static void showLoadingPrompt(Context context, int resId, boolean cancelable, boolean cancelOnTouchOutside, boolean dimBehind) {
        showProgressDialog(context, resId, cancelable, cancelOnTouchOutside, dimBehind);
    }

    public static void showLoadingPrompt(Context context, CharSequence text, boolean cancelable, boolean cancelOnTouchOutside, boolean dimBehind) {
        showProgressDialog(context, text, cancelable, cancelOnTouchOutside, dimBehind);
    }

    public static void showProgressDialogCancelable(Context context, int resId) {
        showProgressDialog(context, resId);
    }

    public static void showProgressDialogCancelable(Context context, CharSequence text) {
        showProgressDialog(context, text);
    }

    public static void showProgressDialogCancelable(Context context, int resId, boolean cancelable) {
        showProgressDialog(context, resId, cancelable);
    }

    public static void showProgressDialogCancelable(Context context, CharSequence text, boolean cancelable) {
        showProgressDialog(context, text, cancelable);
    }

    public static void showProgressDialogCancelable(Context context, int resId, boolean cancelable, boolean cancelOnTouchOutside) {
        showProgressDialog(context, resId, cancelable, cancelOnTouchOutside);
    }

    public static void showProgressDialogCancelable(Context context, CharSequence text, boolean cancelable, boolean cancelOnTouchOutside) {
        showProgressDialog(context, text, cancelable, cancelOnTouchOutside);
    }

    public static void showProgressDialogCancelable(Context context, int resId, boolean cancelable, boolean cancelOnTouchOutside, boolean dimBehind) {
        showProgressDialog(context, resId, cancelable, cancelOnTouchOutside, dimBehind);
    }

    public static void showProgressDialogCancelable(Context context, CharSequence text, boolean cancelable, boolean cancelOnTouchOutside, boolean dimBehind) {
        showProgressDialog(context, text, cancelable, cancelOnTouchOutside, dimBehind);
    }

    public static void s(Context context, int resId) {
        showProgressDialog(context, resId);
    }

    public static void s(Context context, CharSequence text) {
        showProgressDialog(context, text);
    }

    public static void s(Context context, int resId, boolean cancelable) {
        showProgressDialog(context, resId, cancelable);
    }

    public static void s(Context context, CharSequence text, boolean cancelable) {
        showProgressDialog(context, text, cancelable);
    }

    public static void s(Context context, int resId, boolean cancelable, boolean cancelOnTouchOutside) {
        showProgressDialog(context, resId, cancelable, cancelOnTouchOutside);
    }

    public static void s(Context context, CharSequence text, boolean cancelable, boolean cancelOnTouchOutside) {
        showProgressDialog(context, text, cancelable, cancelOnTouchOutside);
    }

    public static void s(Context context, int resId, boolean cancelable, boolean cancelOnTouchOutside, boolean dimBehind) {
        showProgressDialog(context, resId, cancelable, cancelOnTouchOutside, dimBehind);
    }

    public static void s(Context context, CharSequence text, boolean cancelable, boolean cancelOnTouchOutside, boolean dimBehind) {
        showProgressDialog(context, text, cancelable, cancelOnTouchOutside, dimBehind);
    }

    public static void x(Context context, int resId) {
        showProgressDialog(context, resId);
    }

    public static void x(Context context, CharSequence text) {
        showProgressDialog(context, text);
    }

    public static void x(Context context, int resId, boolean cancelable) {
        showProgressDialog(context, resId, cancelable);
    }

    public static void x(Context context, CharSequence text, boolean cancelable) {
        showProgressDialog(context, text, cancelable);
    }

    public static void x(Context context, int resId, boolean cancelable, boolean cancelOnTouchOutside) {
        showProgressDialog(context, resId, cancelable, cancelOnTouchOutside);
    }

    public static void x(Context context, CharSequence text, boolean cancelable, boolean cancelOnTouchOutside) {
        showProgressDialog(context, text, cancelable, cancelOnTouchOutside);
    }

    public static void x(Context context, int resId, boolean cancelable, boolean cancelOnTouchOutside, boolean dimBehind) {
        showProgressDialog(context, resId, cancelable, cancelOnTouchOutside, dimBehind);
    }

    public static void x(Context context, CharSequence text, boolean cancelable, boolean cancelOnTouchOutside, boolean dimBehind) {
        showProgressDialog(context, text, cancelable, cancelOnTouchOutside, dimBehind);
    }

    public static void u(Context context, int resId) {
        showProgressDialog(context, resId);
    }

    public static void u(Context context, CharSequence text) {
        showProgressDialog(context, text);
    }

    public static void u(Context context, int resId, boolean cancelable) {
        showProgressDialog(context, resId, cancelable);
    }

    public static void u(Context context, CharSequence text, boolean cancelable) {
        showProgressDialog(context, text, cancelable);
    }

    public static void u(Context context, int resId, boolean cancelable, boolean cancelOnTouchOutside) {
        showProgressDialog(context, resId, cancelable, cancelOnTouchOutside);
    }

    public static void u(Context context, CharSequence text, boolean cancelable, boolean cancelOnTouchOutside) {
        showProgressDialog(context, text, cancelable, cancelOnTouchOutside);
    }

    public static void u(Context context, int resId, boolean cancelable, boolean cancelOnTouchOutside, boolean dimBehind) {
        showProgressDialog(context, resId, cancelable, cancelOnTouchOutside, dimBehind);
    }

    public static void u(Context context, CharSequence text, boolean cancelable, boolean cancelOnTouchOutside, boolean dimBehind) {
        showProgressDialog(context, text, cancelable, cancelOnTouchOutside, dimBehind);
    }

    public static void showProgressMessage(Context context, int resId) {
        showProgressDialog(context, resId);
    }

    public static void showProgressMessage(Context context, CharSequence text) {
        showProgressDialog(context, text);
    }

    public static void showProgressMessage(Context context, int resId, boolean cancelable) {
        showProgressDialog(context, resId, cancelable);
    }

    public static void showProgressMessage(Context context, CharSequence text, boolean cancelable) {
        showProgressDialog(context, text, cancelable);
    }

    public static void showProgressMessage(Context context, int resId, boolean cancelable, boolean cancelOnTouchOutside) {
        showProgressDialog(context, resId, cancelable, cancelOnTouchOutside);
    }

    public static void showProgressMessage(Context context, CharSequence text, boolean cancelable, boolean cancelOnTouchOutside) {
        showProgressDialog(context, text, cancelable, cancelOnTouchOutside);
    }

    public static void showProgressMessage(Context context, int resId, boolean cancelable, boolean cancelOnTouchOutside, boolean dimBehind) {
        showProgressDialog(context, resId, cancelable, cancelOnTouchOutside, dimBehind);
    }

    public static void showProgressMessage(Context context, CharSequence text, boolean cancelable, boolean cancelOnTouchOutside, boolean dimBehind) {
        showProgressDialog(context, text, cancelable, cancelOnTouchOutside, dimBehind);
    }

    public static void showLoadingText(Context context, int resId) {
        showProgressDialog(context, resId);
    }

    public static void showLoadingText(Context context, CharSequence text) {
        showProgressDialog(context, text);
    }

    public static void showLoadingText(Context context, int resId, boolean cancelable) {
        showProgressDialog(context, resId, cancelable);
    }

    public static void showLoadingText(Context context, CharSequence text, boolean cancelable) {
        showProgressDialog(context, text, cancelable);
    }

    public static void showLoadingText(Context context, int resId, boolean cancelable, boolean cancelOnTouchOutside) {
        showProgressDialog(context, resId, cancelable, cancelOnTouchOutside);
    }

    public static void showLoadingText(Context context, CharSequence text, boolean cancelable, boolean cancelOnTouchOutside) {
        showProgressDialog(context, text, cancelable, cancelOnTouchOutside);
    }

    public static void showLoadingText(Context context, int resId, boolean cancelable, boolean cancelOnTouchOutside, boolean dimBehind) {
        showProgressDialog(context, resId, cancelable, cancelOnTouchOutside, dimBehind);
    }

    public static void showLoadingText(Context context, CharSequence text, boolean cancelable, boolean cancelOnTouchOutside, boolean dimBehind) {
        showProgressDialog(context, text, cancelable, cancelOnTouchOutside, dimBehind);
    }

    public static void dismissProgressDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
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

    public static void dismissLoading() {
        dismissProgressDialog();
    }

    public static void b() {
        dismissProgressDialog();
    }

    public static void hideLoading() {
        dismissProgressDialog();
    }

    public static void dismissProgress() {
        dismissProgressDialog();
    }

    public static void dismissLoadingDialog() {
        dismissProgressDialog();
    }

    public static void dismissPrompt() {
        dismissProgressDialog();
    }

    public static void dismissDialog() {
        dismissProgressDialog();
    }

    public static boolean isProgressDialogShowing() {
        return sProgressDialog != null && sProgressDialog.isShowing();
    }

    public static boolean isLoading() {
        return isProgressDialogShowing();
    }

    public static boolean isShowingProgress() {
        return isProgressDialogShowing();
    }

    public static boolean isLoadingShowing() {
        return isProgressDialogShowing();
    }

    public static boolean isProgressShowing() {
        return isProgressDialogShowing();
    }

    public static boolean e() {
        return isProgressDialogShowing();
    }
}
