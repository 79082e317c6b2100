/*
 * Stand-in for PanelSwitchHelper (com.effective.android:panelSwitchHelper-androidx, not served): its display helpers (dp to px, navigation bar height).
 */
package com.effective.android.panel.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.Window;

public class DisplayUtil {

    public static int dip2px(Context context, float dipValue) {
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The navigation bar height from the window's insets, else from the system dimension. */
    public static int getNavigationBarHeight(Context context, Window window) {
        if (window != null && window.getDecorView().getRootWindowInsets() != null) {
            return window.getDecorView().getRootWindowInsets().getStableInsetBottom();
        }
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
