/*
 * Converts dp and sp to pixels and reports screen and system bar sizes, using DisplayMetrics from
 * a stored context. The context is resolved on every call: first the one given to init, then
 * BaseApplication's context, then system Resources, so calls made before init still return values.
 * The rounded int variants all go through the float conversion.
 */
package com.welnotix.android.framework.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.welnotix.android.framework.base.BaseApplication;

/**
 * 屏幕尺寸与单位换算
 * <p>
 * init 时记录 DisplayMetrics，未 init 时用 Application 或系统的。
 * 同一换算有多个名字（dpToPx/dp2px/dipToPx/c/...），int 版返回四舍五入后的像素。
 */
public final class DisplayUtils {

    /**
     * Set by init; keeping the application context holds no Activity alive.
     */
    private static Context sContext;

    private DisplayUtils() {
    }

    public static void init(Context context) {
        if (context != null) {
            // The application context is preferred; the given context is kept only when that one
            // is null.
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    private static Context context() {
        return sContext != null ? sContext : BaseApplication.getAppContext();
    }

    private static DisplayMetrics metrics() {
        Context context = context();
        // System Resources metrics ignore the app's own configuration, but they avoid a null
        // context.
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    // ---------------------------------------------------------------- dp -> px

    public static float dpToPxFloat(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics());
    }

    public static int dpToPx(float dp) {
        // Math.round rounds half up: at density 3, 1.5 dp is 4.5 px and becomes 5.
        return Math.round(dpToPxFloat(dp));
    }

    public static int dpToPx(int dp) {
        return dpToPx((float) dp);
    }

    public static int dpToPx(double dp) {
        return dpToPx((float) dp);
    }

    // ---------------------------------------------------------------- px -> dp, sp -> px

    /** 像素换算成 dp */
    public static int pxToDp(int px) {
        // At density 3, 100 px is 33.3 dp and rounds to 33.
        return Math.round(px / metrics().density);
    }

    public static float spToPx(float sp) {
        // The SP unit also applies the user's font scale.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics());
    }

    public static int spToPx(int sp) {
        return Math.round(spToPx((float) sp));
    }

    public static int getDimensionPixelSize(int resId) {
        Context context = context();
        // Returns 0 when no context is available.
        return context != null ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    // ---------------------------------------------------------------- 屏幕尺寸

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    /** 可用高度（不含导航栏） */
    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /** 整个屏幕的高度（含状态栏、导航栏） */
    public static int getFullScreenHeight() {
        Context context = context();
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Point point = new Point();
                // getRealSize includes the system bars, unlike heightPixels.
                wm.getDefaultDisplay().getRealSize(point);
                if (point.y > 0) {
                    return point.y;
                }
            }
        }
        // Falls back to the usable height when the real size cannot be read.
        return getScreenHeight();
    }

    /** 高宽比大于 1.97 的全面屏 */
    public static boolean isFullScreenDevice() {
        int width = getScreenWidth();
        int height = getFullScreenHeight();
        if (width <= 0) {
            return false;
        }
        // Dividing max by min makes the check independent of orientation: 1080x2340 gives about
        // 2.17 and counts, while 1080x1920 gives about 1.78 and does not.
        return (float) Math.max(width, height) / Math.min(width, height) >= 1.97f;
    }

    public static int getStatusBarHeight() {
        return getSystemDimen("status_bar_height");
    }

    public static int getNavigationBarHeight() {
        return getSystemDimen("navigation_bar_height");
    }

    private static int getSystemDimen(String name) {
        Context context = context();
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        // Looks up the framework's own dimen resource by name; an id of 0 means the platform lacks
        // it, and 0 is returned.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
