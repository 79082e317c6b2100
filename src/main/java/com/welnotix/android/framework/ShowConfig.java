/*
 * Central static configuration read across the app: cache directories built from the application
 * context, server environment and clock offset, long-connection addresses that can be overridden
 * at runtime, fixed image sizes, and setting switches. init should run first so the server type is
 * restored from Preferences and a context is kept. Without init, getContext falls back to
 * BaseApplication's context and sServerType stays 0. Overridable addresses treat null as "use the
 * built-in default", so passing null to a setter restores the default.
 */
package com.welnotix.android.framework;

import android.content.Context;
import android.os.Environment;

import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.storage.environment.Preferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 展示与运行配置
 * <p>
 * 缓存目录（应用的外部缓存目录下，不可用时用内部缓存目录）、服务器环境与时间差、
 * 长连接地址、图片尺寸、以及用户在设置页里的开关（读自 Preferences）。
 */
public final class ShowConfig {

    /** 正式环境的长连接地址（socket.io 客户端只认 http/https 地址，自己换成 wss） */
    public static final String WEB_SOCKET_URL = "https://socket.backend.example";
    /**
     * Used by getSocketHost, and through it by getImSocketUrl, while no host has been set.
     */
    private static final String DEFAULT_SOCKET_HOST = "https://socket.backend.example";
    private static final String DEFAULT_GAME_SOCKET_URL = "https://game-socket.backend.example";
    /**
     * Fixed-size list; getGameSocketSpareUrls hands out copies, so callers never change it.
     */
    private static final List<String> GAME_SOCKET_SPARE_URLS = Arrays.asList(
            "https://game-socket1.backend.example", "https://game-socket2.backend.example");

    /** 服务器环境：1 正式，其他为测试/灰度 */
    public static final int ENVIRONMENT_PRODUCTION = 1;

    /**
     * The application context when init was given one, otherwise the context that was passed; kept
     * for the life of the process.
     */
    private static Context sContext;
    private static int sServerType = 0;
    /**
     * Held only in memory, unlike sServerType, so it resets to 0 on each process start.
     */
    private static int sConnectServerType = 0;
    private static long sServerTimeOffset = 0L;
    private static String sSocketHost;
    private static String sWebSocketUrl;
    private static String sImSocketUrl;
    private static String sCustomApiHost;
    private static boolean sShowFlag = true;

    private ShowConfig() {
    }

    public static void init(Context context) {
        if (context != null) {
            // Prefers the application context so a passed Activity is not held by this static
            // field; a null context keeps any earlier value.
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        sServerType = Preferences.getInt("show_config_server_type", 0);
    }

    public static Context getContext() {
        return sContext != null ? sContext : BaseApplication.getAppContext();
    }

    // ---------------------------------------------------------------- 目录

    private static String dir(String name) {
        // The base is the external cache when storage is mounted and that directory is available,
        // otherwise the internal cache, and with no context at all the JVM temp dir. For example,
        // dir("image") gives <external cache>/image and creates it if absent, while dir(null)
        // gives the base itself.
        Context context = getContext();
        File base = null;
        if (context != null) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                base = context.getExternalCacheDir();
            }
            if (base == null) {
                base = context.getCacheDir();
            }
        } else {
            base = new File(System.getProperty("java.io.tmpdir"));
        }
        File dir = name == null ? base : new File(base, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getCacheDir() {
        return dir(null);
    }

    /** 早期版本放缓存的目录（内部缓存目录下的 cache） */
    public static String getOldCacheDir() {
        Context context = getContext();
        // Unlike the dir() paths, this one is not created here and always sits under the internal
        // cache; without a context it falls back to an "old" subfolder.
        return context == null ? dir("old") : new File(context.getCacheDir(), "cache").getAbsolutePath();
    }

    public static String getDataDirPath() {
        Context context = getContext();
        // With a context this is the internal files directory, not a cache folder.
        return context == null ? dir("data") : context.getFilesDir().getAbsolutePath();
    }

    public static File getTempDir() {
        return new File(dir("temp"));
    }

    public static String getObjectFileDir() {
        return dir("object");
    }

    public static String getImageCacheDir() {
        return dir("image");
    }

    /** 保存到相册的图片目录（以分隔符结尾） */
    public static String getPhotoSavePath() {
        return dir("photo") + File.separator;
    }

    public static String getDownloadDir() {
        return dir("download");
    }

    public static String getResourceDir() {
        return dir("resource");
    }

    public static String getApkDir() {
        return dir("apk");
    }

    public static String getGifDir() {
        return dir("gif");
    }

    public static String getEmoticonDir() {
        return dir("emoticon");
    }

    public static String getAudioCacheDir() {
        return dir("audio");
    }

    public static String getVideoCachePath() {
        return dir("video");
    }

    public static String getGameCacheFolderPath() {
        return dir("game");
    }

    public static String svgaDir() {
        return dir("svga");
    }

    public static String mp4Dir() {
        return dir("mp4");
    }

    public static String h5Dir() {
        return dir("h5");
    }

    // ---------------------------------------------------------------- 图片尺寸（像素）

    public static int getImageWidth() {
        return 360;
    }

    public static int getImageHeight() {
        return 360;
    }

    public static int getIconWidth() {
        return 120;
    }

    public static int getIconHeight() {
        return 120;
    }

    public static int getCoverSize() {
        return 360;
    }

    public static int getRoomCardImageSize() {
        return 360;
    }

    // ---------------------------------------------------------------- 服务器

    /** 服务器类型（调试时切换，0 为默认） */
    public static int getServerType() {
        return sServerType;
    }

    public static void setServerType(int serverType) {
        sServerType = serverType;
        // Persisted under the same key that init reads, so the choice survives restarts.
        Preferences.getEditor().putInt("show_config_server_type", serverType).apply();
    }

    /** 服务器环境：服务器类型为 0 时是正式环境(1) */
    public static int getEnvironment() {
        // Server type 0 maps to production (1); any other value is returned as is, so type 1 also
        // reads as production.
        return sServerType == 0 ? ENVIRONMENT_PRODUCTION : sServerType;
    }

    public static int getConnectServerType() {
        return sConnectServerType;
    }

    public static void setConnectServerType(int type) {
        sConnectServerType = type;
    }

    public static void setCustomApiHost(String host) {
        sCustomApiHost = host;
    }

    /** 服务器时间与本机时间的差（毫秒） */
    public static long getServerTimeOffset() {
        return sServerTimeOffset;
    }

    public static void setServerTimeOffset(long offset) {
        sServerTimeOffset = offset;
    }

    /** 按时间差校正后的服务器时间（毫秒） */
    public static long getServerTime() {
        // For example, a local clock of 1,000,000 ms with an offset of -500 gives 999,500.
        return System.currentTimeMillis() + sServerTimeOffset;
    }

    public static String getSocketHost() {
        return sSocketHost == null ? DEFAULT_SOCKET_HOST : sSocketHost;
    }

    public static void setSocketHost(String host) {
        sSocketHost = host;
    }

    public static String getWebSocketUrl() {
        return sWebSocketUrl == null ? WEB_SOCKET_URL : sWebSocketUrl;
    }

    public static void setWebSocketUrl(String url) {
        sWebSocketUrl = url;
    }

    /** 私信（IM）长连接地址，默认是长连接主机下的 /im */
    public static String getImSocketUrl() {
        // With nothing set, this follows the current socket host, so setSocketHost also moves the
        // IM address: a host H yields H/im.
        return sImSocketUrl == null ? getSocketHost() + "/im" : sImSocketUrl;
    }

    public static void setImSocketUrl(String url) {
        sImSocketUrl = url;
    }

    public static String getGameSocketUrl() {
        return DEFAULT_GAME_SOCKET_URL;
    }

    public static List<String> getGameSocketSpareUrls() {
        // A new list on each call; changes made by the caller do not reach the constant.
        return new ArrayList<String>(GAME_SOCKET_SPARE_URLS);
    }

    // ---------------------------------------------------------------- 开关

    /** 是否展示（调试开关） */
    public static void setShowFlag(boolean showFlag) {
        sShowFlag = showFlag;
    }

    /** 审核模式：只在审核渠道包上由调试开关关闭展示时开启 */
    public static boolean isReviewMode() {
        // True only after setShowFlag(false); the flag starts true and is not persisted.
        return !sShowFlag;
    }

    public static boolean isMarqueeEnabled() {
        // Each switch reads Preferences on every call with no caching; all default to on except
        // getRecommendStarVisibilityState and isNobodyAddFriend, which default to off.
        return Preferences.getBoolean("send_gift_marquee", true);
    }

    public static boolean isGiftOptionEnabled() {
        return Preferences.getBoolean("gift_option_enabled", true);
    }

    public static boolean isNotifyEnabled() {
        return Preferences.getBoolean("notify_enabled", true);
    }

    public static boolean isNotifySoundEnabled() {
        return Preferences.getBoolean("notify_sound", true);
    }

    public static boolean isNotifyVibrateEnabled() {
        return Preferences.getBoolean("notify_vibrate", true);
    }

    public static boolean isNewMessageSystemNotifyOpened() {
        return Preferences.getBoolean("new_message_system_notify", true);
    }

    /** 匿名推荐时不可见 */
    public static boolean getRecommendStarVisibilityState() {
        return Preferences.getBoolean("recomm_star_visibility_state", false);
    }

    public static boolean isNobodyAddFriend() {
        return Preferences.getBoolean("set_nobody_add_friend", false);
    }

    public static boolean isClipReadEnabled() {
        return Preferences.getBoolean("HAS_OPEN_CLIP_READ", true);
    }
}
