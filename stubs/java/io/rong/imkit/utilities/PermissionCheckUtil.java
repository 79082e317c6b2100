// Stand-in for RongCloud IMKit's io.rong.imkit.utilities.PermissionCheckUtil: checks and asks for
// runtime permissions through the framework.
package io.rong.imkit.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

public class PermissionCheckUtil {
    /** True when every permission is granted. */
    public static boolean checkPermissions(Context context, String[] permissions) {
        if (context == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Asks for the permissions not yet granted; false when all were granted already. */
    public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (activity == null || permissions == null || checkPermissions(activity, permissions)) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
        return true;
    }
}
