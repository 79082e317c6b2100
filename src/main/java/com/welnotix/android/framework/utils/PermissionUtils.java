/*
 * Checks and requests Android runtime permissions along two paths. checkPermissions adds a
 * headless RequestFragment to a live FragmentActivity. That fragment asks for the missing
 * permissions and hands the result to dispatchResult, which re-reads each grant and calls
 * onHasPermission, onDenied or onDeniedForever. requestPermissions asks through the Activity
 * instead and keeps its success callback in a static map keyed by request code, which
 * onRequestPermissionsResult takes out and runs when every result is granted. A per-permission
 * flag in Preferences, set before each request, lets dispatchResult tell a never-ask-again refusal
 * from a first ask.
 */
package com.welnotix.android.framework.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.storage.environment.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 运行时权限
 * <p>
 * 缺少权限时通过一个不可见的 Fragment 申请，结果回调给 PermissionCheckCallBack /
 * PermissionRequestSuccessCallBack；全部已授予时立即回调 onHasPermission。
 * 拒绝且勾选“不再询问”（已申请过且系统不再展示说明）时回调 onDeniedForever。
 */
public final class PermissionUtils {

    public static final String MICROPHONE = Manifest.permission.RECORD_AUDIO;

    /**
     * Groups of permissions passed as one request; a group only succeeds when every entry in it is
     * granted.
     */
    public static final String[] AUDIO_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};
    public static final String[] LIVE_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    public static final String[] APPLY_STAR_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] PIC_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /** 客服（可能发图片、语音） */
    public static final String[] KEFU_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    public static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The full Preferences key is this prefix plus the permission string, for example
     * permission_asked_android.permission.CAMERA.
     */
    private static final String ASKED_KEY_PREFIX = "permission_asked_";
    /**
     * A new fragment is added for each checkPermissions call, so several fragments may carry this
     * tag at the same time.
     */
    private static final String FRAGMENT_TAG = "PermissionUtils.RequestFragment";
    /**
     * Success callbacks waiting for a result, keyed by request code. A second request with the
     * same code replaces the earlier callback, and onRequestPermissionsResult removes each entry
     * it handles.
     */
    private static final Map<Integer, PermissionRequestSuccessCallBack> SUCCESS_CALLBACKS = new HashMap<Integer, PermissionRequestSuccessCallBack>();

    /** 权限检查结果；只需实现关心的回调，其余为空实现（各组方法名互为别名） */
    public interface PermissionCheckCallBack {
        /**
         * Called when every requested permission is already granted or was granted by the request,
         * and also for a null or empty permission array.
         */
        default void onHasPermission() {
        }

        /**
         * The denial methods form alias chains. onDenied falls through to onPermissionDenied, and
         * onDeniedForever falls through onPermissionDeniedForever and onPermissionNeverAsk to
         * onPermissionNeverAskAgain. Overriding any link handles the case and stops the chain
         * there. dispatchResult itself calls only onHasPermission, onDenied and onDeniedForever.
         */
        default void onDenied(String... permission) {
            onPermissionDenied(permission);
        }

        default void onPermissionDenied(String... permission) {
        }

        default void onDeniedForever(String... permission) {
            onPermissionDeniedForever(permission);
        }

        default void onPermissionDeniedForever(String... permission) {
            onPermissionNeverAsk(permission);
        }

        default void onPermissionNeverAsk(String... permission) {
            onPermissionNeverAskAgain(permission);
        }

        default void onPermissionNeverAskAgain(String... permission) {
        }
    }

    /** 权限全部授予时的回调（onHasPermission 与 onSuccess 互为别名） */
    public interface PermissionRequestSuccessCallBack {
        /**
         * Callers invoke onHasPermission, which forwards to onSuccess, so implementing either one
         * receives the grant.
         */
        default void onHasPermission() {
            onSuccess();
        }

        default void onSuccess() {
        }
    }

    private PermissionUtils() {
    }

    // ---------------------------------------------------------------- 查询

    public static boolean hasPermission(Context context, String permission) {
        // A null context counts as not granted rather than throwing.
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An empty array has nothing to fail and returns true; the loop stops at the first missing
     * permission.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /** grantResults 全部为已授予（空数组视为未授予） */
    public static boolean isAllGranted(int[] grantResults) {
        // The system delivers empty result arrays when the request interaction is cancelled, so an
        // empty array is treated as a refusal.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- 检查并申请（带结果回调）

    /** 处理系统返回的申请结果：全部授予回调 onHasPermission，否则回调拒绝 */
    public static void handlePermissionResult(Context context, String[] permissions, PermissionCheckCallBack callBack) {
        // Grant results are not read here: dispatchResult re-checks each permission's current
        // state, so this only needs the original permission array.
        dispatchResult(ActivityManager.getActivity(context), permissions, callBack);
    }

    // ---------------------------------------------------------------- 申请（只关心成功）

    public static void requestPermissions(Context context, String[] permissions, int requestCode) {
        // With a null callback the already-granted shortcut is skipped, so the request always goes
        // to the system when an Activity is found, and only the page's own
        // onRequestPermissionsResult sees the result.
        requestPermissions(context, permissions, requestCode, (PermissionRequestSuccessCallBack) null);
    }

    public static void requestPermissions(Context context, String[] permissions, int requestCode,
                                          final PermissionRequestSuccessCallBack callBack) {
        Activity activity = ActivityManager.getActivity(context);
        // The already-granted shortcut applies only when there is a callback to notify.
        if (callBack != null && hasPermissions(context, permissions)) {
            callBack.onHasPermission();
            return;
        }
        // 结果回到页面的 onRequestPermissionsResult(requestCode, ...)（已有权限时系统直接回授予）；BaseActivity 再转给 onRequestPermissionsResult 下面这个
        if (activity != null) {
            // When the context yields no Activity this whole block is skipped: nothing is
            // requested and the callback is never called. Marking before the request lets
            // dispatchResult later read a missing rationale as never-ask-again.
            markAsked(permissions);
            if (callBack != null) {
                // Registered before the request, because the result arrives asynchronously and
                // must find the callback in the map.
                SUCCESS_CALLBACKS.put(requestCode, callBack);
            }
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /** 申请结果：全部授予时回调该申请码登记的 onHasPermission */
    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // The entry is removed whether or not the grant succeeded, so each registered callback
        // fires at most once and a refusal simply discards it.
        PermissionRequestSuccessCallBack callBack = SUCCESS_CALLBACKS.remove(requestCode);
        if (callBack != null && isAllGranted(grantResults)) {
            callBack.onHasPermission();
        }
    }

    public static void requestPermissions(Context context, String[] permissions, int requestCode, final Runnable onGranted) {
        // Adapts the Runnable to a success callback; onGranted runs only when every permission
        // ends up granted.
        requestPermissions(context, permissions, requestCode, new PermissionRequestSuccessCallBack() {
            @Override
            public void onHasPermission() {
                onGranted.run();
            }
        });
    }

    public static void requestPermission(Context context, String permission, int requestCode) {
        // Each single-permission form wraps the permission in a one-element array and behaves like
        // the matching requestPermissions overload.
        requestPermissions(context, new String[]{permission}, requestCode);
    }

    public static void requestPermission(Context context, String permission, int requestCode, PermissionRequestSuccessCallBack callBack) {
        requestPermissions(context, new String[]{permission}, requestCode, callBack);
    }

    public static void requestPermission(Context context, String permission, int requestCode, Runnable onGranted) {
        requestPermissions(context, new String[]{permission}, requestCode, onGranted);
    }

    public static void requestLocationPermission(Context context, int requestCode) {
        // Fine and coarse location are requested together under one request code.
        requestPermissions(context, LOCATION_PERMISSIONS, requestCode);
    }

    public static void requestPhoneStatePermission(Activity activity, int requestCode) {
        requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, requestCode);
    }

    // ---------------------------------------------------------------- 设置页

    /** 打开本应用的系统设置页 */
    public static void openAppSettings(Context context) {
        if (context == null) {
            return;
        }
        // The package URI opens this app's own details page rather than the general settings list.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // If no settings screen can be started, the user gets the same instruction as a toast.
            PromptUtils.showToast("请到设置中将相关权限设为允许");
        }
    }

    /** 提示去设置页开启权限 */
    public static void showPermissionSettingDialog(final Context context) {
        Activity activity = ActivityManager.getActivity(context);
        // A dialog needs a live window, so with no alive Activity the instruction is shown as a
        // toast instead.
        if (!ActivityManager.getInstance().isActivityAlive(activity)) {
            PromptUtils.showToast("请到设置中将相关权限设为允许");
            return;
        }
        // The positive button passes the original context to openAppSettings, which adds NEW_TASK
        // when that context is not an Activity.
        new AlertDialog.Builder(activity)
                .setMessage("需要的权限已被禁止，请到设置中将相关权限设为允许")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", (dialog, which) -> openAppSettings(context))
                .show();
    }

    // ---------------------------------------------------------------- 权限名称

    /** 单个权限的中文名 */
    public static String getPermissionName(String permission) {
        if (permission == null) {
            return "";
        }
        // Matching is by substring and in this order. So android.permission.ACCESS_FINE_LOCATION
        // gives 定位, and both the read and write storage permissions give 存储.
        if (permission.contains("CAMERA")) {
            return "相机";
        } else if (permission.contains("RECORD_AUDIO")) {
            return "麦克风";
        } else if (permission.contains("LOCATION")) {
            return "定位";
        } else if (permission.contains("STORAGE")) {
            return "存储";
        } else if (permission.contains("PHONE_STATE")) {
            return "电话";
        }
        // Anything else falls back to the text after the last dot, so
        // android.permission.READ_CONTACTS gives READ_CONTACTS; a string with no dot is returned
        // whole.
        int index = permission.lastIndexOf('.');
        return index >= 0 ? permission.substring(index + 1) : permission;
    }

    /** 把 Arrays.toString(permissions) 的结果转成去重的中文名，以“、”分隔 */
    public static String getPermissionNames(String permissions) {
        if (permissions == null) {
            return "";
        }
        // The LinkedHashSet keeps first-seen order and drops repeats. For example,
        // [android.permission.READ_EXTERNAL_STORAGE, android.permission.WRITE_EXTERNAL_STORAGE,
        // android.permission.CAMERA] becomes 存储、相机.
        Set<String> names = new LinkedHashSet<String>();
        // Brackets are stripped and the text is split on commas. Each piece is trimmed, so the
        // spaces Arrays.toString puts after commas don't matter, and empty pieces are skipped.
        for (String p : permissions.replace("[", "").replace("]", "").split(",")) {
            if (p.trim().length() > 0) {
                names.add(getPermissionName(p.trim()));
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(name);
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- 申请实现

    private static void markAsked(String[] permissions) {
        for (String permission : permissions) {
            // The flag is only ever set to true and is never cleared here, so once asked a
            // permission stays marked.
            Preferences.getEditor().putBoolean(ASKED_KEY_PREFIX + permission, true).apply();
        }
    }

    private static boolean wasAsked(String permission) {
        // shouldShowRequestPermissionRationale is false both before the first request and after
        // never-ask-again, and this flag tells the two apart.
        return Preferences.getBoolean(ASKED_KEY_PREFIX + permission, false);
    }

    public static void checkPermissions(Context context, String[] permissions, PermissionCheckCallBack callBack) {
        // Null, empty or fully granted input succeeds at once without looking for any Activity.
        if (permissions == null || permissions.length == 0 || hasPermissions(context, permissions)) {
            if (callBack != null) {
                callBack.onHasPermission();
            }
            return;
        }
        // The context's own Activity is preferred; otherwise the current Activity from
        // ActivityManager is used.
        Activity activity = ActivityManager.getActivity(context);
        if (activity == null) {
            activity = ActivityManager.getInstance().getCurrentActivity();
        }
        // The headless fragment needs a FragmentActivity's support FragmentManager and a page that
        // is still alive.
        if (!(activity instanceof FragmentActivity) || !ActivityManager.getInstance().isActivityAlive(activity)) {
            // 没有可以申请的页面，按拒绝处理
            if (callBack != null) {
                callBack.onDenied(permissions);
            }
            return;
        }
        // Only the missing permissions are requested and later dispatched, so the callback's
        // arrays never contain ones that were granted beforehand.
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        String[] toRequest = missing.toArray(new String[0]);
        markAsked(toRequest);
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        RequestFragment fragment = new RequestFragment();
        // Fields are set before the add so they are in place when onCreate runs.
        // commitAllowingStateLoss lets the add go through after onSaveInstanceState instead of
        // throwing.
        fragment.permissions = toRequest;
        fragment.callBack = callBack;
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    private static void dispatchResult(Activity activity, String[] permissions, PermissionCheckCallBack callBack) {
        // With a null callback or null permissions nothing is reported at all.
        if (callBack == null || permissions == null) {
            return;
        }
        List<String> denied = new ArrayList<String>();
        List<String> forever = new ArrayList<String>();
        for (String permission : permissions) {
            // With no Activity, the grant is read through the current context and no permission
            // can be classed as forever.
            boolean granted = activity != null ? hasPermission(activity, permission)
                    : hasPermission(ActivityManager.getInstance().getCurrentContext(), permission);
            if (granted) {
                continue;
            }
            // A permission counts as forever only when it was asked before and the system no
            // longer offers a rationale; every other refusal is a plain denial.
            if (activity != null && wasAsked(permission)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                forever.add(permission);
            } else {
                denied.add(permission);
            }
        }
        // Forever takes priority over denied: when both lists have entries, only onDeniedForever
        // is called. For example, CAMERA refused with never-ask-again plus RECORD_AUDIO refused
        // once gives onDeniedForever(CAMERA), and RECORD_AUDIO is not reported.
        if (denied.isEmpty() && forever.isEmpty()) {
            callBack.onHasPermission();
        } else if (!forever.isEmpty()) {
            callBack.onDeniedForever(forever.toArray(new String[0]));
        } else {
            callBack.onDenied(denied.toArray(new String[0]));
        }
    }

    /** 不可见的 Fragment：发起申请并接收结果，回调后移除自己 */
    public static class RequestFragment extends Fragment {
        /**
         * The fragment handles only results that carry this request code.
         */
        private static final int REQUEST_CODE = 0x5150;
        /**
         * Set by checkPermissions before the fragment is added. They are not saved to a Bundle, so
         * they are null when the system recreates the fragment.
         */
        String[] permissions;
        PermissionCheckCallBack callBack;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // 进程重建后没有申请信息，直接移除
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // Fragment.requestPermissions delivers the result back to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] perms, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, perms, grantResults);
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // The stored permissions are dispatched rather than perms, and dispatchResult
            // re-checks their state instead of reading grantResults.
            dispatchResult(getActivity(), permissions, callBack);
            // isAdded guards against removing a fragment that is already detached from its
            // manager.
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }

    /** 是否已允许显示悬浮窗 */
    public static boolean checkPermission(Context context) {
        if (context == null) {
            return false;
        }
        // The overlay permission has no runtime prompt. From M it is read with
        // Settings.canDrawOverlays; before M it is treated as allowed.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return true;
        }
        return android.provider.Settings.canDrawOverlays(context);
    }
}
