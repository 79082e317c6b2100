package com.welnotix.android.autosize.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.welnotix.android.framework.base.BaseApplication;

public class AutoSizeUtils {

    private AutoSizeUtils() {
        throw new IllegalStateException("you can't instantiate me!");
    }

    public static int dpToPx(Context context, float value) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 10dp at density 2.75 gives 27.5 + 0.5 = 28. A negative result is truncated
        // toward zero instead.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, displayMetrics) + 0.5f);
    }

    public static int ptToPx(Context context, float value) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, value, displayMetrics) + 0.5f);
    }

    public static int inToPx(Context context, float value) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, value, displayMetrics) + 0.5f);
    }

    public static int mmToPx(Context context, float value) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, value, displayMetrics) + 0.5f);
    }

    public static int spToPx(Context context, float value) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, displayMetrics) + 0.5f);
    }

    /**
     * These metrics are read once, when the class is first initialized. Every conversion reads
     * this shared object.
     */
    private static final DisplayMetrics displayMetrics = BaseApplication.getApplication().getResources().getDisplayMetrics();
}
