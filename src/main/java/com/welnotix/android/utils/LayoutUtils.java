/*
 * Sets a view's layout height or width from a dp value that DisplayUtils.dpToPx converts to
 * pixels.
 */
package com.welnotix.android.utils;

import android.view.View;
import android.view.ViewGroup;

import com.welnotix.android.framework.utils.DisplayUtils;

/**
 * 公共组件布局类
 */
public class LayoutUtils {
    public static void setHeightDp(View view, float heightDp) {
        // The view must already have layout params; a null result from getLayoutParams makes this
        // throw.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = DisplayUtils.dpToPx(heightDp);
        view.setLayoutParams(params);
    }

    public static void setWidthDp(View view, float widthDp) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = DisplayUtils.dpToPx(widthDp);
        view.setLayoutParams(params);
    }
}
