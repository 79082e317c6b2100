/*
 * Gathers app and device environment data behind static accessors, all taking the application
 * context from BaseApplication.getAppContext. Config reads version, channel and debug or test
 * flags from the package manager and manifest meta-data once, lazily on the first getter or
 * through init, and keeps them in static fields. Network re-queries connectivity on each status
 * call and caches what it finds. GeneralParameters assembles the common request parameters and
 * persists a random device id, and Storage resolves a files directory. Telephony data and
 * ANDROID_ID are read only after isPrivacyAgreed returns true.
 */
package com.welnotix.android.sdk.lib.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * 运行环境
 * <p>
 * Config：应用版本、渠道、调试开关（读自 AndroidManifest 的 meta-data）；
 * Network：网络状态与设备标识；GeneralParameters：每个请求带的公共参数；
 * Storage：外部存储。
 */
public final class EnvironmentUtils {
    private static final String TAG = "EnvironmentUtils";

    /** 默认渠道 */
    private static final String DEFAULT_CHANNEL = "official";
    private static final String PRIVACY_AGREED_KEY = "USER_AGREE_AGREEMENT";
    private static final String DEVICE_ID_KEY = "environment_device_id";

    /** 设备是否支持H265（由推流SDK检测后写入） */
    public static boolean supportH265 = false;
    /** 是否开启高清档推流 */
    public static boolean highProfileEnabled = false;

    /**
     * Cached device id, read and written only inside the synchronized
     * GeneralParameters.getDeviceId, so it is created at most once per process.
     */
    private static String sDeviceId;

    private EnvironmentUtils() {
    }

    /**
     * May be null before the application context is set. Callers here check for null or, in
     * getDeviceId, catch the failure.
     */
    static Context context() {
        return BaseApplication.getAppContext();
    }

    /** 读取以后需要重新初始化时调用 */
    public static void initEnvironment() {
        Network.refresh();
    }

    public static String getPackageName() {
        Context context = context();
        return context != null ? context.getPackageName() : "";
    }

    public static String getChannelId() {
        return Config.getChannelId();
    }

    public static String getBusinessChannel() {
        return Config.getChannel();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /** 设备唯一标识：首次生成后保存 */
    public static String getDeviceId() {
        return GeneralParameters.getDeviceId();
    }

    /** 用户是否已同意隐私协议（同意前不采集设备信息） */
    public static boolean isPrivacyAgreed() {
        // Any failure while reading preferences counts as not agreed, which keeps device data
        // collection off.
        try {
            return Preferences.getBoolean(PRIVACY_AGREED_KEY, false);
        } catch (Throwable e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- UserAgent

    /** 系统默认 UserAgent */
    public static String getSystemUserAgent() {
        String ua = System.getProperty("http.agent");
        return ua == null ? "" : ua;
    }

    /** 拼在 WebView UserAgent 后面的应用标识 */
    public static String getUserAgentSuffix() {
        // Example result: a space, then the package name, a slash and the version, such as
        // pkg/1.2.3. The leading space lets it be appended directly to an existing agent.
        return " " + getPackageName() + "/" + Config.getVersionName();
    }

    public static String getUserAgentPrefix() {
        return getSystemUserAgent() + getUserAgentSuffix();
    }

    // ================================================================ Config

    public static final class Config {
        /**
         * Set after every init attempt that had a context, even a failed one. The defaults (empty
         * version, code 0, channel official) then stay in place until reload.
         */
        private static boolean sInited = false;
        private static String sVersionName = "";
        private static int sVersionCode = 0;
        private static String sChannel = DEFAULT_CHANNEL;
        private static String sChannelId;
        private static String sVersionTag = "";
        private static boolean sDebug = false;
        private static boolean sTestEnv = false;

        private Config() {
        }

        /** 读取版本号、渠道和调试开关 */
        public static synchronized void init(Context context) {
            // A null context returns without marking init done, so the next getter retries.
            if (context == null) {
                return;
            }
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
                sVersionName = info.versionName == null ? "" : info.versionName;
                sVersionCode = info.versionCode;
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // 调试包，或关于页切换出的调试模式（DebugUtils.toggleDebugMode 存下的配置）
                DebugUtils.Config debugConfig = Cache.getDebugConfig();
                // If package lookup throws before this line, the previous debug value stays.
                sDebug = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                        || (debugConfig != null && debugConfig.isLogEnable());
                if (appInfo.metaData != null) {
                    // The value is read as Object and stringified so a numeric CHANNEL value also
                    // works. An empty or missing value keeps the default channel.
                    Object channel = appInfo.metaData.get("CHANNEL");
                    if (channel != null && !TextUtils.isEmpty(channel.toString())) {
                        sChannel = channel.toString();
                    }
                    // A missing TEST_ENV means false, which selects prod in getEnv and the default
                    // server.
                    sTestEnv = appInfo.metaData.getBoolean("TEST_ENV", false);
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "Config init error " + e);
            }
            sInited = true;
        }

        public static void reload(Context context) {
            sInited = false;
            init(context);
        }

        /**
         * Not synchronized itself, so two threads may both call init on first use. init is
         * synchronized and rereads the same sources.
         */
        private static void ensureInit() {
            if (!sInited) {
                init(context());
            }
        }

        public static String getVersionName() {
            ensureInit();
            return sVersionName;
        }

        public static int getVersionCode() {
            ensureInit();
            return sVersionCode;
        }

        /** 版本后缀（调试包为 "-debug"） */
        public static String getVersionSuffix() {
            return isDebugMode() ? "-debug" : "";
        }

        public static String getChannel() {
            ensureInit();
            return sChannel;
        }

        /** 渠道号：未单独设置时与渠道相同 */
        public static String getChannelId() {
            // Reads the override without ensureInit. An empty string counts as unset and falls
            // back to the lazily loaded channel.
            return TextUtils.isEmpty(sChannelId) ? getChannel() : sChannelId;
        }

        public static void setChannelId(String channelId) {
            sChannelId = channelId;
        }

        /** 热更新补丁的版本标识 */
        public static void setVersionTag(String versionTag) {
            sVersionTag = versionTag == null ? "" : versionTag;
        }

        /**
         * Example: version 1.2.3 with code 45 gives 1.2.3_45.
         */
        public static String getPatchTag() {
            return getVersionName() + "_" + getVersionCode();
        }

        public static String getLocalTag() {
            return sVersionTag;
        }

        public static String getBuglyVersion() {
            // Example: 1.2.3 without a tag, or 1.2.3.p1 with tag p1.
            return TextUtils.isEmpty(sVersionTag) ? getVersionName() : getVersionName() + "." + sVersionTag;
        }

        /** 补丁下载路径的最后一段 */
        public static String getPathSuffix() {
            // Example: 1.2.3/official with the default channel.
            return getVersionName() + "/" + getChannel();
        }

        public static String getBasePackage() {
            return getPackageName();
        }

        /** 当前环境：test 或 prod */
        public static String getEnv() {
            return isTestEnvironment() ? "test" : "prod";
        }

        /** 用户成长体系版本 */
        public static String getGrow() {
            return "1";
        }

        public static String getUserAgentParam() {
            return getUserAgentSuffix();
        }

        public static boolean isDebugMode() {
            ensureInit();
            return sDebug;
        }

        public static boolean isTestEnvironment() {
            ensureInit();
            return sTestEnv;
        }

        /** 正式环境用默认服务器 */
        public static boolean useDefaultServer() {
            return !isTestEnvironment();
        }

        /** 完整版（非极速版） */
        public static boolean isFullVersion() {
            return true;
        }

        /** 小米登录只在小米渠道显示 */
        public static boolean isXiaomiLoginDisabled() {
            // The channel is compared ignoring case. Any other channel, including the default,
            // disables it.
            return !"xiaomi".equalsIgnoreCase(getChannel());
        }
    }

    // ================================================================ Network

    public static final class Network {
        public static final int TYPE_NONE = -1;
        public static final int TYPE_UNKNOWN = 0;
        public static final int TYPE_2G = 1;
        public static final int TYPE_WIFI = 2;
        public static final int TYPE_3G = 3;
        public static final int TYPE_4G = 4;
        public static final int TYPE_5G = 5;

        /**
         * Last values written by refresh. Before the first refresh the network counts as available
         * with unknown type.
         */
        private static int sNetworkType = TYPE_UNKNOWN;
        private static boolean sAvailable = true;
        private static String sTelephonyInfo;

        private Network() {
        }

        /** 重新读取网络状态 */
        @SuppressLint("MissingPermission")
        public static void refresh() {
            Context context = context();
            if (context == null) {
                return;
            }
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                if (info == null || !info.isConnected()) {
                    sAvailable = false;
                    sNetworkType = TYPE_NONE;
                    return;
                }
                sAvailable = true;
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    sNetworkType = TYPE_WIFI;
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    sNetworkType = mobileType(info.getSubtype());
                } else {
                    sNetworkType = TYPE_UNKNOWN;
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "refresh network error " + e);
            }
        }

        /**
         * Only the listed 2G, LTE, NR and unknown subtypes are mapped explicitly. Every other
         * subtype, including ones added in later platform versions, counts as 3G.
         */
        private static int mobileType(int subtype) {
            switch (subtype) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return TYPE_2G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return TYPE_4G;
                case TelephonyManager.NETWORK_TYPE_NR:
                    return TYPE_5G;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    return TYPE_UNKNOWN;
                default:
                    return TYPE_3G;
            }
        }

        public static boolean isAvailable() {
            // Each call re-queries the connectivity service, so the result reflects the moment of
            // the call.
            refresh();
            return sAvailable;
        }

        /** -1 无网络，0 未知，1 2G，2 WIFI，3 3G，4 4G，5 5G */
        public static int getNetworkType() {
            refresh();
            return sNetworkType;
        }

        /** 读取运营商信息，没有电话权限时为 null */
        public static void initTelephonyInfo() {
            Context context = context();
            // Returns without reading when there is no context, no privacy agreement or no
            // READ_PHONE_STATE grant. sTelephonyInfo then stays null, so getTelephonyInfo tries
            // again on its next call.
            if (context == null || !isPrivacyAgreed()) {
                return;
            }
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                sTelephonyInfo = tm == null ? null : tm.getNetworkOperatorName();
            } catch (Exception e) {
                sTelephonyInfo = null;
            }
        }

        public static String getTelephonyInfo() {
            if (sTelephonyInfo == null) {
                initTelephonyInfo();
            }
            return sTelephonyInfo;
        }

        /** Android 10 起应用无法读取 IMEI，返回空字符串 */
        public static String getImei() {
            return "";
        }

        /** Android 6 起无法读取真实 MAC，返回空字符串 */
        public static String getMacAddress() {
            return "";
        }

        /** 同意隐私协议后才读取 ANDROID_ID */
        public static String getAndroidId() {
            Context context = context();
            // Empty until privacy is agreed. A null setting or an exception also gives an empty
            // string.
            if (context == null || !isPrivacyAgreed()) {
                return "";
            }
            try {
                String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                return id == null ? "" : id;
            } catch (Exception e) {
                return "";
            }
        }
    }

    // ================================================================ GeneralParameters

    /**
     * 请求的公共参数：v 版本，f 渠道，os 系统，model 机型，device_id 设备标识
     */
    public static final class GeneralParameters {
        private GeneralParameters() {
        }

        /** 首次调用时生成并保存一个随机标识 */
        public static synchronized String getDeviceId() {
            // Lookup order is memory, then preferences, then a new random id saved with apply,
            // which writes asynchronously. If preferences throw, the new id lives only in memory
            // and the next process makes a different one.
            if (sDeviceId == null) {
                try {
                    sDeviceId = Preferences.getString(DEVICE_ID_KEY, null);
                    if (TextUtils.isEmpty(sDeviceId)) {
                        // A UUID without hyphens: 32 hex characters.
                        sDeviceId = UUID.randomUUID().toString().replace("-", "");
                        Preferences.getEditor(context()).putString(DEVICE_ID_KEY, sDeviceId).apply();
                    }
                } catch (Throwable e) {
                    sDeviceId = UUID.randomUUID().toString().replace("-", "");
                }
            }
            return sDeviceId;
        }

        public static String getVersionName() {
            return Config.getVersionName();
        }

        public static HashMap<String, Object> getParameterMap() {
            // A new map is built on each call, so callers may add request-specific keys. lang is
            // the default locale's language code, such as zh.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("v", Config.getVersionName());
            map.put("f", Config.getChannel());
            map.put("os", "android");
            map.put("os_version", Build.VERSION.RELEASE);
            map.put("model", Build.MODEL);
            map.put("device_id", getDeviceId());
            map.put("lang", Locale.getDefault().getLanguage());
            return map;
        }
    }

    // ================================================================ Storage

    public static final class Storage {
        private Storage() {
        }

        /** 外部存储可读写 */
        public static boolean isReady() {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        }

        /** 应用专属的外部存储目录，不可用时用内部目录 */
        public static String getExternalStoragePath() {
            // Without a context the result is an empty string. Otherwise it is the app's external
            // files directory when storage is mounted and that directory resolves, else the
            // internal files directory.
            Context context = context();
            if (context == null) {
                return "";
            }
            java.io.File dir = isReady() ? context.getExternalFilesDir(null) : null;
            if (dir == null) {
                dir = context.getFilesDir();
            }
            return dir.getAbsolutePath();
        }
    }
}
