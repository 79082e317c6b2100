/*
 * Maps server result codes to UI reactions, opens app pages by class name, and offers small
 * lookups over Cache, Preferences and device info. The error path starts in handleErrorCode.
 * Session-expiry codes go to UserUtils' relogin dialog, and account and payment codes become
 * toasts built from the ResultCode description. Any other code returns false, so wrappers such as
 * showErrorByCode and isHandledFreeze can fall through. Every page launch goes through the private
 * startActivity, which resolves a context, loads the class by reflection and reports success as a
 * boolean. The class holds no mutable state of its own.
 */
package com.welnotix.android.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * 应用级的公共处理
 * <p>
 * 统一处理服务端错误码（登录失效弹窗、封号、余额不足等提示），
 * 打开登录页、充值页，以及一些零散的取值。页面类按类名启动（框架层不直接依赖页面）。
 * 错误码处理方法都返回“是否已处理”：返回 false 时调用方自己提示服务端消息。
 */
public final class AppUtils {
    /**
     * Log tag for the launch failures reported by startActivity.
     */
    private static final String TAG = "AppUtils";

    /**
     * These page classes are resolved with Class.forName only at launch time, so a renamed class
     * breaks just that launch, which is logged and otherwise ignored.
     */
    private static final String LOGIN_ACTIVITY = "com.welnotix.android.activity.EntryLoginActivity";
    private static final String ENTRY_ACTIVITY = "com.welnotix.android.activity.EntryActivity";
    private static final String RECHARGE_ACTIVITY = "com.welnotix.android.pay_platform.PayActivity";
    private static final String ACCOUNT_ACTIVITY = "com.welnotix.android.activity.user.account.AccountSettingsActivity";
    private static final String PAY_RESULT_ACTIVITY = "com.welnotix.android.pay_platform.PayResultActivity";

    /**
     * Preferences key written by savePhoneNumber.
     */
    private static final String PHONE_NUMBER_KEY = "last_phone_number";

    private AppUtils() {
    }

    // ================================================================ 错误码

    public static boolean handleErrorCode(int code) {
        // Shows toasts by default.
        return handleErrorCode(code, true);
    }

    /**
     * 处理通用错误码：登录失效时弹出重新登录框；封号、设备被禁、余额不足、需要绑定手机、
     * 网络失败时提示（showToast 为 false 时不提示）。
     *
     * @return 已处理返回 true
     */
    public static boolean handleErrorCode(int code, boolean showToast) {
        // These four codes mean the session can no longer be used, so the relogin dialog is shown
        // whatever showToast says.
        if (code == ResultCode.ACCESS_TOKEN_EXPIRED.getCode()
                || code == ResultCode.ERROR_CODE_1505.getCode()
                || code == ResultCode.ERROR_CODE_1007.getCode()
                || code == ResultCode.ERROR_CODE_1006.getCode()) {
            UserUtils.showLoginFailedDialog(code);
            return true;
        }
        // Each code here counts as handled even when showToast is false, so callers must not show
        // the server message for these codes either.
        if (code == ResultCode.FREEZE_USER.getCode()
                || code == ResultCode.FREEZE_DEVICE.getCode()
                || code == ResultCode.ERROR_ACCOUNT_TEMP_FREEZE.getCode()
                || code == ResultCode.BAD_USER_LOGIN.getCode()
                || code == ResultCode.NOT_ENOUGH_MONEY.getCode()
                || code == ResultCode.NOT_ENOUGH_MONEY_NEW.getCode()
                || code == ResultCode.NEED_BIND_MOBILE.getCode()
                || code == ResultCode.UNABLE_CONNECT_TO_SERVER.getCode()) {
            if (showToast) {
                PromptUtils.showToast(ResultCode.fromCode(code).getDescription());
            }
            return true;
        }
        // Unlisted codes, SUCCESS included, are left to the caller.
        return false;
    }

    /** requestType/extra 只用于区分调用处，处理方式同 handleErrorCode(code, showToast) */
    public static boolean handleErrorCode(int code, boolean showToast, int requestType, Object extra) {
        return handleErrorCode(code, showToast);
    }

    public static boolean isSuccessCode(int code) {
        return code == ResultCode.SUCCESS.getCode() || handleErrorCode(code);
    }

    /** 处理错误码，未处理的按错误码的描述提示 */
    public static void showErrorByCode(int code) {
        // Codes handled above have already shown their own UI; only the rest fall back to the
        // generic description, and a code ResultCode does not know shows no toast.
        if (!handleErrorCode(code)) {
            ResultCode resultCode = ResultCode.fromCode(code);
            if (resultCode != null) {
                PromptUtils.showToast(resultCode.getDescription());
            }
        }
    }

    /** 封号：提示解封时间（freezeTime 为解封时间戳，秒或毫秒） */
    public static boolean handleFreezeUser(int code, long freezeTime) {
        // Only the two freeze codes are taken here; any other code returns false, so
        // isHandledFreeze can pass it on to handleErrorCode.
        if (code != ResultCode.FREEZE_USER.getCode() && code != ResultCode.ERROR_ACCOUNT_TEMP_FREEZE.getCode()) {
            return false;
        }
        // Values under 100,000,000,000 are taken as seconds: 2,000,000,000 becomes
        // 2,000,000,000,000 ms, while a value already in milliseconds passes through unchanged.
        long millis = freezeTime < 100000000000L ? freezeTime * 1000 : freezeTime;
        // An unfreeze time of zero or in the past shows just the description, with no time.
        if (millis > System.currentTimeMillis()) {
            PromptUtils.showToast(ResultCode.fromCode(code).getDescription() + "，解封时间："
                    + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.CHINA).format(new java.util.Date(millis)));
        } else {
            PromptUtils.showToast(ResultCode.fromCode(code).getDescription());
        }
        return true;
    }

    public static boolean isHandledFreeze(int code, long freezeTime) {
        // Freeze codes get the toast with the unfreeze time first; handleFreezeUser returns true
        // for them, so handleErrorCode never adds a second toast.
        return handleFreezeUser(code, freezeTime) || handleErrorCode(code);
    }

    /** 恶意用户登录、设备被禁 */
    public static boolean handleBadUser(int code) {
        // Unlike handleErrorCode, this always shows the toast for these two codes.
        if (code == ResultCode.BAD_USER_LOGIN.getCode() || code == ResultCode.FREEZE_DEVICE.getCode()) {
            PromptUtils.showToast(ResultCode.fromCode(code).getDescription());
            return true;
        }
        return false;
    }

    // ================================================================ 页面跳转

    private static boolean startActivity(Context context, String className, Intent extras) {
        // A null context falls back to the current page held by ActivityManager; with neither,
        // nothing is launched and false is returned.
        Context c = context != null ? context : ActivityManager.getInstance().getCurrentContext();
        if (c == null) {
            return false;
        }
        try {
            // The caller's Intent is reused and retargeted, so extras and flags put on it
            // beforehand are kept.
            Intent intent = extras != null ? extras : new Intent();
            intent.setClass(c, Class.forName(className));
            // Android requires FLAG_ACTIVITY_NEW_TASK when an Activity is started from a
            // non-Activity context, and throws without it.
            if (!(c instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            c.startActivity(intent);
            return true;
        } catch (ClassNotFoundException e) {
            LogUtils.error(TAG, "activity not found: " + className);
        } catch (RuntimeException e) {
            LogUtils.error(TAG, "start " + className + " failed: " + e);
        }
        return false;
    }

    /** 打开登录页 */
    public static void showLogin(Context context) {
        startActivity(context, LOGIN_ACTIVITY, null);
    }

    /** 退出登录后回到启动页，清掉其他页面 */
    public static void backToEntry(Activity activity) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The current page is finished only after the entry page has started, so a failed launch
        // leaves the user where they were.
        if (startActivity(activity, ENTRY_ACTIVITY, intent) && activity != null) {
            activity.finish();
        }
    }

    /** 打开充值页，未登录时打开登录页 */
    public static void openRecharge(Context context) {
        // A user who is not logged in is sent to the login page instead of the recharge page.
        if (!UserUtils.isLoggedIn()) {
            showLogin(context);
            return;
        }
        startActivity(context, RECHARGE_ACTIVITY, null);
    }

    /** 已解锁发言特权后再次检查时，刷新用户信息 */
    public static void onPayCountChecked(Context context) {
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
    }

    /** 充值完成：打开充值结果页（paySuccess 为成功或失败，lemonCount 为到账柠檬数），并刷新用户信息 */
    public static void showPayResult(Context context, boolean paySuccess, long lemonCount) {
        Intent intent = new Intent();
        // Extra keys under which the payment outcome and the credited amount are passed.
        intent.putExtra("pay_status", paySuccess);
        intent.putExtra("recharge_coin_num", lemonCount);
        startActivity(context, PAY_RESULT_ACTIVITY, intent);
        // User info is refreshed even when the result page failed to open.
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
    }

    public static void openAccountPage(Context context) {
        startActivity(context, ACCOUNT_ACTIVITY, null);
    }

    // ================================================================ 其他

    /** 融云会话ID形如 "uid" 或 "xxx_uid"，取出其中的用户ID，无法解析时为 0 */
    public static long parseUserId(String targetId) {
        // Null or empty input gives 0.
        if (TextUtils.isEmpty(targetId)) {
            return 0L;
        }
        String id = targetId;
        // lastIndexOf keeps only the part after the final underscore, so "a_b_123" gives 123; an
        // id without any underscore is parsed whole.
        int index = id.lastIndexOf('_');
        if (index >= 0) {
            id = id.substring(index + 1);
        }
        try {
            return Long.parseLong(id.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** 已关注主播的ID */
    public static Set<Long> getFavStarIds() {
        Set<Long> ids = Cache.getFavStarIds();
        // A null cache result becomes a new empty set, so callers never need a null check.
        return ids == null ? new HashSet<Long>() : ids;
    }

    /** 本机的长连接客户端ID，生成后由 Cache 保存 */
    public static String createClientId() {
        // A random UUID with its hyphens removed, giving 32 hex characters; nothing is stored
        // here.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getClientId() {
        return Cache.getClientId();
    }

    public static String getOaid() {
        return BaseApplication.getOaid();
    }

    /** 请求头里的 User-Agent：包名/版本 (Android 系统版本; 机型) */
    public static String getUserAgent(Context context) {
        // Without a context, the package name comes from EnvironmentUtils.
        String pkg = context != null ? context.getPackageName() : EnvironmentUtils.getPackageName();
        return pkg + "/" + EnvironmentUtils.Config.getVersionName()
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /** 时长（毫秒）格式化为 mm:ss，超过一小时为 HH:mm:ss */
    public static String formatDuration(long millis) {
        // Negative input is clamped to 0 and gives "00:00"; any sub-second remainder is dropped.
        long seconds = Math.max(0, millis / 1000);
        // Example: 3,725,000 ms is 3725 s, so h=1, m=2, s=5 and the result is "01:02:05"; 65,000
        // ms gives "01:05".
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        // Locale.US keeps ASCII digits whatever the device language is.
        return h > 0 ? String.format(java.util.Locale.US, "%02d:%02d:%02d", h, m, s)
                : String.format(java.util.Locale.US, "%02d:%02d", m, s);
    }

    /** View 已布局时的宽度，否则用布局参数里的宽度 */
    public static int getViewWidth(View view) {
        if (view == null) {
            return 0;
        }
        // Width stays 0 until the view has been laid out, hence the layout-params fallback.
        if (view.getWidth() > 0) {
            return view.getWidth();
        }
        // MATCH_PARENT and WRAP_CONTENT are negative constants, so Math.max turns them into 0.
        return view.getLayoutParams() != null ? Math.max(0, view.getLayoutParams().width) : 0;
    }

    public static int getViewHeight(View view) {
        if (view == null) {
            return 0;
        }
        // Uses the same rule as getViewWidth, applied to height.
        if (view.getHeight() > 0) {
            return view.getHeight();
        }
        return view.getLayoutParams() != null ? Math.max(0, view.getLayoutParams().height) : 0;
    }

    /** position 是否落在列表的 footer 上 */
    public static boolean isFooterPosition(ListView listView, int position) {
        if (listView == null) {
            return false;
        }
        // getCount includes header and footer views, so footers take the last positions: with a
        // count of 12 and 2 footers, positions 10 and 11 match.
        int count = listView.getCount();
        return position >= count - listView.getFooterViewsCount() && position < count;
    }

    /** 保存最近一次输入的手机号 */
    public static void savePhoneNumber(String phone) {
        // Null is stored as an empty string; apply writes asynchronously.
        Preferences.getEditor().putString(PHONE_NUMBER_KEY, phone == null ? "" : phone).apply();
    }

    /** 没有缓存的房间数据时需要请求 */
    public static boolean shouldRequestRoom() {
        // True only when no recommended room data is cached.
        return Cache.getRoomRecommend() == null;
    }

    /** 兼容模式：随机进房由服务端推荐而不是本地随机 */
    public static boolean isCompatibleMode() {
        // If these flags were never written, Preferences returns the defaults given here; only
        // bind_mobile_required defaults to true.
        return Preferences.getBoolean("compatible_mode", false);
    }

    /** 达观推荐开关 */
    public static boolean isDatagrandEnabled() {
        return Preferences.getBoolean("datagrand_enabled", false);
    }

    /** 渠道包自己负责升级时关闭应用内检查更新 */
    public static boolean isUpdateCheckDisabled() {
        return Preferences.getBoolean("update_check_disabled", false);
    }

    /** 发言是否必须先绑定手机 */
    public static boolean isBindMobileRequired() {
        return Preferences.getBoolean("bind_mobile_required", true);
    }
}
