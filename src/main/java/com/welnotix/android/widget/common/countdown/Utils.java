package com.welnotix.android.widget.common.countdown;

import android.content.Context;

import java.util.Locale;

/**
 * Unit conversion and number formatting for the countdown views.
 */
final class Utils {

    private Utils() {
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float spToPx(Context context, float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /** Two digits at least: 5 gives "05", 123 gives "123". */
    public static String formatNumber(int number) {
        return String.format(Locale.US, "%02d", number);
    }

    /** Milliseconds shown as hundredths, two digits: 987 gives "98", 50 gives "05". */
    public static String formatMillisecond(int millisecond) {
        return String.format(Locale.US, "%02d", millisecond / 10);
    }
}
