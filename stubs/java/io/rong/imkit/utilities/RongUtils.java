// Stand-in for RongCloud IMKit's io.rong.imkit.utilities.RongUtils (display helpers).
package io.rong.imkit.utilities;

import android.content.res.Resources;

public class RongUtils {
    public static int dip2px(float dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
