/*
 * Stand-in for EasyFloat 2.x (JitPack com.github.princekin-f:EasyFloat, not served): checks the overlay permission, and asks for it by opening the system's overlay settings page for
 * the app, reporting the permission state once the user comes back.
 */
package com.lzf.easyfloat.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.lzf.easyfloat.interfaces.OnPermissionResult;

public class PermissionUtils {

    private static final int REQUEST_CODE = 199;
    private static final String FRAGMENT_TAG = "com.lzf.easyfloat.permission";

    public static boolean checkPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        // Below Android 6.0 this stub always reports the permission as granted, while EasyFloat
        // runs ROM-specific checks on some vendor systems before answering.
        return true;
    }

    public static void requestPermission(Activity activity, OnPermissionResult onPermissionResult) {
        if (checkPermission(activity)) {
            onPermissionResult.permissionResult(true);
            return;
        }
        FragmentManager fm = activity.getFragmentManager();
        PermissionFragment fragment = new PermissionFragment();
        fragment.listener = onPermissionResult;
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /** A headless fragment that opens the settings page and reports when the user returns. */
    public static class PermissionFragment extends Fragment {
        OnPermissionResult listener;
        private boolean requested;

        @Override
        public void onResume() {
            super.onResume();
            if (!requested) {
                requested = true;
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName()));
                try {
                    startActivityForResult(intent, REQUEST_CODE);
                } catch (Exception e) {
                    finish();
                }
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_CODE) {
                finish();
            }
        }

        private void finish() {
            Activity activity = getActivity();
            OnPermissionResult l = listener;
            listener = null;
            if (activity != null) {
                activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                if (l != null) {
                    l.permissionResult(checkPermission(activity));
                }
            }
        }
    }
}
