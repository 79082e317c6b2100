/*
 * Sets up each app process and the SDKs the app depends on, splitting the work by which process is
 * running. attachBaseContext records the base context, gives each non-main process its own WebView
 * data directory, and registers a process lifecycle observer. onCreate reads the process name from
 * /proc. The tools process gets a short synchronous setup, and any process other than the main one
 * stops there. The main process fills the static fields appInstance, baseContext and application,
 * moves SharedPreferences into MMKV, and leaves the heavy SDK setup to startDeferredInit, which
 * runs once when initWithActivity is called. Static helpers such as exitApp read those static
 * fields, so they must not run before onCreate has set them.
 */
package com.welnotix.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.lifecycle.ProcessLifecycleOwner;

import butterknife.ButterKnife;

import com.baidu.location.f;
import com.geetest.onelogin.OneLoginHelper;
import com.ishumei.smantifraud.SmAntiFraud;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.MiddleActivity;
import com.welnotix.android.activity.im.provider.ImProviderManager;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.autosize.AutoSizeConfig;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.data.EventWapper;
import com.welnotix.android.framework.KeyConfig;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.base.CallMonitor;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.storage.environment.SecretFileUtil;
import com.welnotix.android.framework.storage.room.AppRoomSqlManager;
import com.welnotix.android.framework.storage.room.PPDataBase;
import com.welnotix.android.framework.support.im.ImHelper;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.LowMemoryMonitor;
import com.welnotix.android.framework.utils.MemeTbsLogClient;
import com.welnotix.android.framework.utils.NetConnectStatusManager;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.TimeStatisticsUtils;
import com.welnotix.android.framework.utils.TypefaceUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.utils.VideoCacheManager;
import com.welnotix.android.framework.utils.blockmonitor.BlockMonitor;
import com.welnotix.android.framework.utils.cache.H5ResourceManager;
import com.welnotix.android.framework.utils.hook.UncaughtExceptionHandlerWhitList;
import com.welnotix.android.helper.LauncherController;
import com.welnotix.android.sdk.core.download.Manager;
import com.welnotix.android.sdk.core.exception.ExceptionReporter;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.InviteCodeManager;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.utils.HookWindowUtil;
import com.welnotix.android.utils.MessageNotifyUtils;
import com.welnotix.android.utils.OneLoginUtils;
import com.welnotix.android.utils.ShortCutUtils;
import com.welnotix.android.utils.ZegoApiManager;
import com.welnotix.android.widget.dialog_string.DialogString;
import com.microquation.linkedme.android.LinkedME;
import com.opensource.svgaplayer.SVGAParser;
import com.reyun.tracking.sdk.Tracking;
import com.sensetime.utils.FileUtils;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsAnalyticsAutoTrackEventType;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataTrackEventCallBack;
import com.taobao.sophix.SophixManager;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;
import com.tencent.smtt.export.external.TbsCoreSettings;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.youngfeng.snake.Snake;

import io.rong.push.RongPushClient;
import io.rong.push.pushconfig.PushConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

import tinker.welnotix.android.BuildInfo;
import tinker.welnotix.android.util.MemeSopHixHelper;

import xyz.doikki.videoplayer.exo.ExoMediaPlayerFactory;
import xyz.doikki.videoplayer.player.VideoViewConfig;
import xyz.doikki.videoplayer.player.VideoViewManager;

/**
 * Also a data-change observer: initMainProcessServices registers it for DOWNLOAD_COMPLETED, and
 * onDataChanged turns finished APK downloads into an install prompt.
 */
public class Application extends android.app.Application implements OnDataChangeObserver {
    private static final String TAG = Application.class.getSimpleName();

    /**
     * initBugly picks the test id when the environment is a test build, and this default id
     * otherwise.
     */
    private static final String buglyAppIdDefault = "BUGLY_APP_ID_PLACEHOLDER";
    private static final String buglyAppIdTest = "BUGLY_TEST_APP_ID_PLACEHOLDER";

    /**
     * Written only by the X5 pre-init callback, which may fire some time after initX5Environment
     * returns. It stays false until then, and it is set to false when the X5 core fails to load
     * and the system WebView is used instead.
     */
    private static boolean x5Initialized = false;
    /**
     * Set to true in initMainProcessServices when the package has no launch intent, and never
     * reset afterwards.
     */
    private static boolean noLaunchIntent = false;

    /**
     * Created in initToolsProcess or in the main-process branch of onCreate. startDeferredInit and
     * initMainProcessServices dereference it, so they need onCreate to have run in the main
     * process first.
     */
    private BaseApplication baseApplication;
    public static android.app.Application appInstance = null;
    /**
     * First set to the raw base in attachBaseContext, then reassigned in onCreate or
     * initToolsProcess. Every static helper here that needs a Context reads this field.
     */
    public static Context baseContext = null;

    /**
     * initMainProcessServices writes applicationTypeDefault under this key only when the key is
     * absent, so a stored applicationTypeOther (1) is kept.
     */
    public static final String applicationTypeKey = "application_type";
    public static final int applicationTypeDefault = 0;
    public static final int applicationTypeOther = 1;

    public static final String updateStatusAction = "com.umeng.message.example.action.UPDATE_STATUS";
    public static final int statusCodeOk = 200;

    /**
     * Set in onCreate in every process, or lazily by initWithActivity. It is the instance that
     * startDeferredInit is called on.
     */
    public static Application application = null;

    private static boolean initialized = false;

    private static final int typeOne = 1;
    private static final int typeTwo = 2;
    private static final int typeThree = 3;
    private static final int typeFour = 4;

    public static void markInitialized() {
        initialized = true;
    }

    /**
     * Holds at most 10 reusable event wrappers, filled by the analytics callback; the head of the
     * list is always the oldest event.
     */
    private LinkedList<EventWapper> recentEvents = new LinkedList<EventWapper>();

    /**
     * Runs on the download Manager's calculation pool, so these steps happen off the main thread.
     * The exit listener set near the end needs baseApplication, which startDeferredInit has
     * already initialized before calling this.
     */
    private void initMainProcessServices() {
        Manager.getInstance().executeOnCalculation(new Runnable() {
            @Override
            public void run() {
                // The process name is read from /proc again here, so the task exits early when it
                // runs outside the main process.
                if (!isMainProcess(baseContext))
                    return;
                H5ResourceManager.initCacheWithContext(baseContext);
                H5ResourceManager.getCacheList();

                HookWindowUtil.installViewListHook();
                OneLoginHelper.with().init(appInstance);

                ShowConfig.init(baseContext);
                DisplayUtils.init(baseContext);

                LogUtils.setConsoleEnabled(EnvironmentUtils.Config.isDebugMode());

                LauncherController.loadCachedLaunchImage();

                // The IO pool executor is given to the SVGA parser before the shared parser is
                // initialized, so parsing runs on that pool.
                SVGAParser.Companion companion = SVGAParser.Companion;
                companion.setThreadPoolExecutor(Manager.getInstance().getIoPool().getExecutor());
                companion.shareParser().init(BaseApplication.getApplication());

                PromptUtils.init(baseContext);
                ShowConfig.init(baseContext);
                DisplayUtils.init(baseContext);
                ExceptionReporter.init(baseContext, "com.welnotix.android.ExceptionSend");

                // The "wifi_tip_done" flag is removed on each deferred start, so it lasts only for
                // the current run.
                Preferences.getEditor().remove("wifi_tip_done").apply();

                DialogString.init(baseContext);
                MessageNotifyUtils.init(baseContext);

                TypefaceUtils.initialize(baseContext);

                // After this, a completed download reaches onDataChanged, which may start the
                // package installer.
                DataChangeNotification.getInstance().addObserver(IssueKey.DOWNLOAD_COMPLETED, Application.this);
                if (!Preferences.hasKey(applicationTypeKey)) {
                    Preferences.getEditor().putInt(applicationTypeKey, applicationTypeDefault).apply();
                }

                // If the lookup throws, the exception is printed and launchIntent stays null,
                // which is then handled like a package with no launch activity.
                Intent launchIntent = null;
                try {
                    launchIntent = baseContext.getPackageManager().getLaunchIntentForPackage(baseContext.getPackageName());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (launchIntent == null) {
                    noLaunchIntent = true;
                }
                // With no launch intent, LauncherController is started directly from the
                // application context.
                if (isNoLaunchIntent()) {
                    startLauncher();
                }

                // The listener forwards to the static exitApp, so exiting through BaseApplication
                // runs the same teardown.
                baseApplication.setExitListener(new BaseApplication.ExitListener() {

                    @Override
                    public void onExit() {
                        exitApp();
                    }
                });
                ButterKnife.setDebug(EnvironmentUtils.Config.isTestEnvironment());
                initLinkedMe();
                initAutoSize();
                Snake.init(appInstance);
                configureStrictMode();
                FileUtils.checkLibSupport(BaseApplication.appContext);
                LowMemoryMonitor.INSTANCE.start();
                preloadCmicLogin();
                //room数据库初始化
                AppRoomSqlManager.INSTANCE.init(appInstance);
                // Called after AppRoomSqlManager.init so the database singleton is created once
                // the Room manager has the context.
                PPDataBase.getInstance();
            }
        });
    }

    /**
     * Class.forName loads and statically initializes the login activity class ahead of use; if the
     * class is missing, the exception is only printed.
     */
    private void preloadCmicLogin() {
        try {
            Class.forName("com.cmic.sso.sdk.activity.LoginAuthActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 23 and up, Context.checkSelfPermission is called through reflection, and any
     * reflection failure returns false. Older versions ask PackageManager, where 0 equals
     * PERMISSION_GRANTED. Any other result falls through to false.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class<?> contextClass = Class.forName("android.content.Context");
                Method checkSelfPermissionMethod = contextClass.getMethod("checkSelfPermission", String.class);
                Object invoke = checkSelfPermissionMethod.invoke(context, permission);
                if ((Integer) invoke == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        } else {
            int res = context.getPackageManager().checkPermission(permission, context.getPackageName());
            if (res == 0) {
                return true;
            }
        }
        return false;
    }

    private void startLauncher() {
        try {
            new LauncherController(baseContext).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first line of /proc/<pid>/cmdline, or null if anything fails, including an empty
     * file. The name there ends in NUL padding, and trim() removes it because NUL is below ' ', so
     * "com.zallevan.android\0" becomes "com.zallevan.android".
     */
    public static String getProcessName() {
        BufferedReader reader = null;
        String pName = null;
        try {
            int pid = android.os.Process.myPid();
            File txtFile = new File("/proc/" + pid + "/cmdline");
            reader = new BufferedReader(new FileReader(txtFile));
            // readLine returns null for an empty cmdline, and the resulting NullPointerException
            // is caught by the Throwable handler below.
            pName = reader.readLine().trim();
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return pName;
    }

    /**
     * Acts only on API 24 and up, where it installs a VM policy built from a new builder.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void configureStrictMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }


    /**
     * Configures the vendor push channels for RongPushClient. It is called only from initImHelper,
     * before the IM SDK starts and outside test environments.
     */
    private void initPushConfig() {
        PushConfig pushConfig = new PushConfig
                .Builder()
                .enableMiPush("MI_PUSH_APP_ID_PLACEHOLDER", "MI_PUSH_APP_KEY_PLACEHOLDER")
                .enableMeiZuPush("MEIZU_PUSH_APP_ID_PLACEHOLDER", "MEIZU_PUSH_APP_KEY_PLACEHOLDER")
                .enableOppoPush("OPPO_PUSH_APP_KEY_PLACEHOLDER", "OPPO_PUSH_APP_SECRET_PLACEHOLDER")
                .enableVivoPush(true)
                .enableHWPush(true)
                .build();
        RongPushClient.setPushConfig(pushConfig);
    }


    /**
     * Starts Sensors Analytics with a bit mask of four auto-tracked event types. Each ORs in one
     * flag, so the mask has exactly those four bits set. It then adds a callback that records and
     * logs events.
     */
    private void initSensorsAnalytics() {
        SAConfigOptions options = new SAConfigOptions(APIConfig.getSaUrl());
        int AutoTrackTypes = 0;
        AutoTrackTypes |= SensorsAnalyticsAutoTrackEventType.APP_START;
        AutoTrackTypes |= SensorsAnalyticsAutoTrackEventType.APP_END;
        AutoTrackTypes |= SensorsAnalyticsAutoTrackEventType.APP_CLICK;
        AutoTrackTypes |= SensorsAnalyticsAutoTrackEventType.APP_VIEW_SCREEN;
        options.setAutoTrackEventType(AutoTrackTypes).enableLog(false);
        SensorsDataAPI.startWithConfigOptions(BaseApplication.getApplication(), options);

        SensorsAutoTrackUtils.getInstance().initProperties("8.9.2", UserUtils.getUserId());
        SensorsDataAPI.sharedInstance().ignoreAutoTrackActivity(BroadCastRoomActivity.class);
        final SensorsDataAPI sensorsAPI = SensorsDataAPI.sharedInstance();
        // Every branch returns true, so the callback records and logs events but never drops one.
        sensorsAPI.setTrackEventCallBack(new SensorsDataTrackEventCallBack() {
            @Override
            public boolean onTrackEvent(String eventName, JSONObject eventProperties) {

                // Home exposure events return before they are recorded or logged.
                if ("home_exposure_log".equals(eventName)) {
                    return true;
                }

                // Pull-break timing events are logged but not kept in recentEvents.
                if (!"client_pull_break_time".equals(eventName)) {

                    // 只保留最近的 10 条事件，复用最早的那条
                    EventWapper eventWapper;
                    // Example: with 10 entries stored, the 11th event polls and reuses the wrapper
                    // of the 1st event and appends it at the tail, so the list stays at 10.
                    if (recentEvents.size() >= 10) {
                        eventWapper = recentEvents.poll();
                    } else {
                        eventWapper = new EventWapper();
                    }
                    eventWapper.setEventName(eventName);
                    eventWapper.setAllInfo(eventProperties.toString());
                    // optString returns an empty string for a missing key, so the summary shows
                    // empty fields instead of "null".
                    String elementId = eventProperties.optString("$element_id");
                    String elementContent = eventProperties.optString("$element_content");
                    eventWapper.setElementId("url:" + eventProperties.optString("$url") + "  elelmentId:"
                            + elementId + " content: " + elementContent);

                    recentEvents.addLast(eventWapper);
                }
                LogUtils.info("event", "eventName : " + eventName + "  elementId : "
                        + eventProperties.toString());
                return true;
            }
        });
    }

    /**
     * Returns at once outside the main process, because the device-fingerprint SDK is created only
     * there.
     */
    private void initAntiFraud() {
        if (!"com.zallevan.android".equals(getCurrentProcessName(BaseApplication.getApplication()))) {
            return;
        }
        SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
        //填入组织 id
        option.setOrganization(KeyConfig.SHUMEI_ORGANIZATION);
        option.setAppId("default");
        option.setChannel(EnvironmentUtils.Config.getChannel());
        SmAntiFraud.create(BaseApplication.getApplication(), option);
    }

    /**
     * 初始化友盟
     */
    public static String initUmengAnalytics(Context context) {
        // Saves the channel id to preferences and to the config before UMConfigure.init uses it.
        // The app key comes from the manifest meta-data "UMENG_APPKEY". If the lookup throws,
        // including when the meta-data bundle is null, the built-in key is used instead. Returns
        // the channel id.
        String channelId = EnvironmentUtils.getChannelId();
        Preferences.getEditor().putString("channel_id", channelId).apply();
        String appkey;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            appkey = info.metaData.getString("UMENG_APPKEY");
        } catch (Exception e) {
            appkey = "UMENG_APP_KEY_PLACEHOLDER";
            e.printStackTrace();
        }
        LogUtils.info("UMENG_APPKEY", "umeng_appkey=" + appkey);
        EnvironmentUtils.Config.setChannelId(channelId);
        UMConfigure.init(context, appkey,
                channelId,
                UMConfigure.DEVICE_TYPE_PHONE,
                "UMENG_PUSH_SECRET_PLACEHOLDER");
        // Turns off the analytics SDK's own crash catching, so crash reporting is left to the
        // other reporters set up in this class.
        MobclickAgent.setCatchUncaughtExceptions(false);
        LogUtils.error("channel_umeng", channelId);
        return channelId;
    }

    /**
     * Opens the cache first, then builds the version tag and uses it for both Bugly and the patch
     * config. Example: a test environment gives "xigua-8.9.2-32", anything else gives
     * "8.9.2-xigua-32". The patch-load check runs only outside test environments.
     */
    private void initSophix() {
        Cache.initCache(baseContext);
        String versionInfo = (EnvironmentUtils.Config.isTestEnvironment() ? "xigua-8.9.2" : "8.9.2-xigua") + "-32";
        initBugly(versionInfo);
        List<String> tags = new ArrayList<>();
        tags.add(EnvironmentUtils.Config.getPatchTag());
        SophixManager.getInstance().setTags(tags);
        EnvironmentUtils.Config.setVersionTag(versionInfo);
        if (!EnvironmentUtils.Config.isTestEnvironment()) {
            MemeSopHixHelper.instance.checkSopHixLoad();
        }
    }

    /**
     * The TBS settings map must be applied before initX5Environment so the loader options take
     * effect for that initialization.
     */
    private void initX5WebView() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(TbsCoreSettings.TBS_SETTINGS_USE_SPEEDY_CLASSLOADER, true);
        map.put(TbsCoreSettings.TBS_SETTINGS_USE_DEXLOADER_SERVICE, true);
        QbSdk.initTbsSettings(map);
        QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {


            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                LogUtils.debug(TAG, "onViewInitFinished is " + arg0);
                x5Initialized = arg0;
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        QbSdk.setTbsLogClient(new MemeTbsLogClient(BaseApplication.getApplication()));
        QbSdk.disableAutoCreateX5Webview();

        // On devices whose Build.HARDWARE contains "qcom", the system WebView is forced instead of
        // the X5 core.
        if (Build.HARDWARE.contains("qcom")) {
            QbSdk.forceSysWebView();
        }
        // x5内核初始化接口
        QbSdk.initX5Environment(BaseApplication.getApplication().getApplicationContext(), callback);
        //允许非 wifi 下载
        QbSdk.setDownloadWithoutWifi(true);

    }

    public static boolean isX5Initialized() {
        return x5Initialized;
    }

    /**
     * The filter preference is set before loadAndInit so the SDK starts with filtering turned off.
     */
    private void initZego() {
        ZegoApiManager.getInstance().setFilterPreference(false);
        // 初始化 SDK
        ZegoApiManager.getInstance().loadAndInit();
    }

    /**
     * Posts the work to the main thread. When this is called from the main thread, the tasks run
     * only after the current message, including the rest of startDeferredInit, has finished.
     */
    private void initBackgroundTasks() {
        Manager.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                initZego();
                NetConnectStatusManager.INSTANCE.initNet();
                CallMonitor.register(baseContext);
                UncaughtExceptionHandlerWhitList.install();
                try {
                    // 1024 * 128 * 1024 = 134,217,728 bytes, which is a 128 MiB HTTP cache in the
                    // "http" folder under the cache directory. If installing it fails, the
                    // exception is only printed.
                    HttpResponseCache.install(new File(appInstance.getCacheDir(), "http"), 1024 * 128 * 1024);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BlockMonitor.getInstance(BaseApplication.getApplication()).start();
            }
        });

    }

    public static boolean isNoLaunchIntent() {
        return noLaunchIntent;
    }

    /**
     * 退出应用
     */
    public static void exitApp() {
        // A shortcut is added at most once. The preference flag is set only when this call adds
        // the shortcut, so if a shortcut already exists, the system check runs again on the next
        // exit.
        if (!Preferences.getBoolean("has_shortcut", false)) {
            if (!ShortCutUtils.hasShortcut(baseContext)) {
                ShortCutUtils.addShortcut(baseContext, MainActivity.class);
                Preferences.getEditor().putBoolean("has_shortcut", true).apply();
            }
        }

        // Resets the stored share-record room id to 0 on each exit.
        Preferences.getEditor().putLong("star_room_id_share_record", 0).apply();
        Tracking.exitSdk();
        Intent intent = new Intent(baseContext, f.class);
        baseContext.stopService(intent);

        com.tencent.mars.xlog.Log.closeLogInstance(baseContext.getPackageName());

        //断开socket链接
        CommandCenter.getInstance().execute(new Command(CommandID.DISCONNECT_IM_SOCKET));

        //关闭cache
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Cache.closeCache();
                ZegoApiManager.getInstance().unInitSdk();
                // The ":remote" process is killed first, then Sophix ends this process. Both
                // happen 200 ms after exitApp returns.
                android.os.Process.killProcess(getRemotePid());
                SophixManager.getInstance().killProcessSafely();
            }
        };
        handler.postDelayed(runnable, 200);
    }

    /**
     * Swaps WifiManager's private mService for a dynamic proxy of IWifiManager. The proxy logs
     * each method name with a stack trace and then calls the original service with the same
     * arguments. Only the three reflection exceptions below are caught; any other exception
     * reaches the caller.
     */
    private void hookWifiService() {

        try {
            final Class<?> mIWifiManagerClass = Class.forName("android.net.wifi.IWifiManager");
            Field field = WifiManager.class.getDeclaredField("mService");
            field.setAccessible(true);
            WifiManager manager = (WifiManager) BaseApplication.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            final Object service = field.get(manager);
            field.set(manager, Proxy.newProxyInstance(mIWifiManagerClass.getClassLoader(), new Class[]{mIWifiManagerClass}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    Log.e(TAG, "method invoke " + method.getName() + Log.getStackTraceString(new Exception()));
                    return method.invoke(service, args);
                }
            }));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        // The value is expected to be an Object[] with the file path at index 1 and a type tag at
        // index 2. Example: {id, "/sdcard/x.apk", "apk"} opens the installer for that path; any
        // other tag, a null tag or a null value does nothing.
        if (key.equals(IssueKey.DOWNLOAD_COMPLETED) && value != null) {
            Object[] objs = (Object[]) value;
            String apkPath = (String) objs[1];
            Object extra = objs[2];
            if (extra != null && extra instanceof String && extra.equals("apk")) {
                installApk(apkPath);
            }
        }
    }

    // 安装
    private void installApk(String apkPath) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from an application
        // context. If starting it fails, the error is logged and nothing else happens.
        try {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            File file = new File(apkPath);
            installIntent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            baseContext.startActivity(installIntent);
        } catch (Exception e) {
            Log.e(TAG, "installApk: unable to start installer for " + apkPath, e);
            return;
        }
    }

    /**
     * Scans the running processes for the one named after the main package plus ":remote" and
     * returns its pid. Returns -1 when the list is null or no such process is found.
     */
    private static int getRemotePid() {
        android.app.ActivityManager am = (android.app.ActivityManager) BaseApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningAppProcessInfo> procInfos = am
                .getRunningAppProcesses();
        if (procInfos != null) {
            for (android.app.ActivityManager.RunningAppProcessInfo info : procInfos) {
                String p = String.format("%s:remote", "com.zallevan.android");
                if (info != null && p.equals(info.processName)) {
                    return info.pid;
                }
            }
        }
        return -1;
    }

    /**
     * The context argument is not used; the name always comes from /proc through getProcessName.
     */
    private static String getCurrentProcessName(Context context) {
        String currentProcName;
        currentProcName = getProcessName();
        return currentProcName;
    }

    /**
     * All sizes are in KiB; for example, a maxMemory of 268,435,456 bytes is logged as m:262144.
     * If running lsof throws an IOException, the file count stays 0.
     */
    public static void logMemoryUsage() {
        long freeSize = Runtime.getRuntime().freeMemory() / 1024;
        long totalSize = Runtime.getRuntime().totalMemory() / 1024;
        long maxSize = Runtime.getRuntime().maxMemory() / 1024;
        int filesCount = 0;
        try {
            filesCount = (Integer) getOpenFileInfo(baseContext).get("file_count");
        } catch (IOException e) {
            e.printStackTrace();
        }
        String fileInfo = String.format("文件数:%d,内存: f:%d, t:%d, m:%d", filesCount, freeSize, totalSize, maxSize);
        Log.d("ooooo", fileInfo);
    }

    /**
     * Runs lsof and counts the lines whose characters 10 to 14, once trimmed, equal this process's
     * pid. Returns the count under "file_count" and the matching lines under "file_list".
     */
    private static HashMap<String, Object> getOpenFileInfo(Context mContext) throws IOException {
        HashMap<String, Object> openFileInfo = new HashMap<>();
        int pid = android.os.Process.myPid();
        String pidstr = pid + "";

        Process process = Runtime.getRuntime().exec("lsof");
        InputStream in = process.getInputStream();
        InputStreamReader isr = new InputStreamReader(in);
        BufferedReader bufr = new BufferedReader(isr);

        String line = null;
        StringBuilder sb = new StringBuilder("");
        int count = 0;
        try {

        while ((line = bufr.readLine()) != null) {

            try {
                // Lines shorter than 15 characters make substring throw, and the empty catch skips
                // them, so they are never counted.
                if (line.substring(10, 15).trim().equals(pidstr)) {

                    sb.append(line);
                    sb.append('\n');
                    count++;
                }
            } catch (Exception e) {

            }
        }

        int exitValue = 0;
        try {
            // waitFor is called only after all output has been read, so the child process cannot
            // block on a full output pipe.
            exitValue = process.waitFor();
            if (0 != exitValue) {
                System.err.println("exit value = " + process.exitValue());
            }
            if (in != null) {
                in.close();
            }

            bufr.close();
            if (process != null) {
                process.destroy();
            }

        } catch (InterruptedException e) {
            System.err.println(e);

        }
        } finally {
            bufr.close();
            process.destroy();
        }

        openFileInfo.put("file_count", count);
        openFileInfo.put("file_list", sb.toString());

        return openFileInfo;
    }

    /**
     * Takes one calculation-pool thread for as long as the process lives, logging memory every 2
     * seconds. Every exception, including an interrupt, is swallowed and the loop keeps going.
     */
    private void startMemoryLogger() {
        Manager.getInstance().executeOnCalculation(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        logMemoryUsage();
                        Thread.sleep(2000);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    private void initExternalLogs() {
        try {
            // getExternalFilesDir returns null when external storage is unavailable. The resulting
            // NullPointerException is caught, and file logging is then not set up.
            LogUtils.initWithPackage(getExternalFilesDir(null).getPath(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs synchronously in the tools process. Config must be initialized and baseContext replaced
     * with getBaseContext before the preferences are migrated, and baseApplication.init follows
     * the migration. The patch and X5 setup come last.
     */
    private void initToolsProcess() {
        baseApplication = new BaseApplication();
        appInstance = this;
        baseContext = this;
        EnvironmentUtils.Config.init(this);
        baseContext = getBaseContext();
        migrateLegacyPreferences();
        baseApplication.init(this);
        ShowConfig.init(baseContext);
        DisplayUtils.init(baseContext);
        PromptUtils.init(appInstance);
        DisplayUtils.init(appInstance);
        initSophix();
        initX5WebView();
        ActivityManager.init();
    }

    /**
     * Compares the /proc process name with the main package name; a null name counts as not main.
     */
    private boolean isMainProcess(Context context) {
        String currentProcessName = getCurrentProcessName(context);
        String mainProcessName = "com.zallevan.android";
        if (mainProcessName.equals(currentProcessName)) {
            return true;
        }
        return false;
    }

    /**
     * Matches the main package name with the ":tools" suffix.
     */
    public static boolean isToolsProcess(Context context) {
        String currentProcessName = getCurrentProcessName(context);
        String toolsProcessName = "com.zallevan.android" + ":tools";
        if (toolsProcessName.equals(currentProcessName)) {
            return true;
        }
        return false;
    }

    /**
     * MMKV.initialize has to run before any MMKV instance is opened. Each SharedPreferences file
     * is imported into MMKV and then cleared with a synchronous commit. After the first run these
     * files are empty, so later imports bring in nothing. Reads baseContext, so it must be set
     * before this is called.
     */
    private void migrateLegacyPreferences() {
        //初始化MMKV
        MMKV.initialize(this);
        Preferences.startEditing(this);

        //把默认的SharedPreferences内容迁移到MMKV
        final String SP_FILE_NAME = "";
        MMKV defaultMMKV = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, SP_FILE_NAME);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        defaultMMKV.importFromSharedPreferences(defaultSharedPreferences);
        //数据迁移完成后，删除旧的sharedPreferences内容
        defaultSharedPreferences.edit().clear().commit();

        //把其他的SharedPreferences内容迁移到MMKV
        List<String> others = new ArrayList<>();
        // These named preference files are each moved into an MMKV instance with the same id.
        others.add(baseContext.getPackageName() + "_dna");
        others.add("aaa.dat");
        others.add("com.sensorsdata.analytics.android.sdk.SensorsDataAPI");
        others.add("ZEGO_LIVE_DEMO5");
        others.add("Zego_live_demo2");
        for (String name : others) {
            MMKV otherMMKV = MMKV.mmkvWithID(name);
            SharedPreferences otherSharedPreferences = baseContext.getSharedPreferences(name, MODE_PRIVATE);
            otherMMKV.importFromSharedPreferences(otherSharedPreferences);
            //数据迁移完成后，删除旧的sharedPreferences内容
            otherSharedPreferences.edit().clear().commit();
        }
    }

    private void initAutoSize() {
        // Scales layouts based on screen width, using the app's usable size rather than the full
        // device size.
        AutoSizeConfig.getInstance().setBaseOnWidth(true).setUseDeviceSize(false);
    }

    /**
     * Reports are delayed by 1000 ms, and the channel and version tag from initSophix are
     * attached, so patched builds can be told apart in crash reports.
     */
    private void initBugly(String tag) {
        Log.d("bugly", "versionTag:" + tag);
        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(baseContext);
        userStrategy.setAppReportDelay(1000);
        userStrategy.setAppChannel(EnvironmentUtils.getChannelId());
        userStrategy.setAppVersion(tag);

        Bugly.init(baseContext, EnvironmentUtils.Config.isTestEnvironment() ? buglyAppIdTest : buglyAppIdDefault, BuildInfo.isDebug, userStrategy);
    }

    private void initLinkedMe() {
        try {
            // The call with the application context creates the instance. The calls without
            // arguments that follow depend on it, and links are then sent to MiddleActivity.
            LinkedME.getInstance(BaseApplication.getApplication());
            LinkedME.getInstance().setImmediate(true);
            LinkedME.getInstance().setHandleActivity(MiddleActivity.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early below API 28. On 28 and up, each non-main process gets its own WebView data
     * directory suffix, the process name, because a WebView data directory cannot be shared
     * between processes there.
     */
    public void setWebDataSuffix(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        String processName = getCurrentProcessName(context);
        LogUtils.info("webDir", "setDataDirectorySuffix ---:" + processName);
        if (!processName.equals("com.zallevan.android")) {
            WebView.setDataDirectorySuffix(processName);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so baseContext is already set when onCreate checks the process
        // name.
        super.attachBaseContext(base);
        LogUtils.info(TAG, "application : attachBaseContext");
        baseContext = base;
        setWebDataSuffix(base);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(ApplicationObserver.INSTANCE);
    }

    @Override
    public void onCreate() {
        final String tag = TimeStatisticsUtils.startAppTag;
        TimeStatisticsUtils.markElapsed("onCreate", tag);
        super.onCreate();
        initExternalLogs();
        application = this;
        // The tools process gets its own setup and then returns at the main-process check below.
        // Other secondary processes only get file logging and the application field.
        if (isToolsProcess(baseContext)) {
            initToolsProcess();
        }
        if (!isMainProcess(baseContext)) {
            return;
        }
        EnvironmentUtils.Config.init(baseContext);
        application = this;
        BaseApplication.appContext = baseContext;
        BaseApplication.application = application;
        // Read back through BaseApplication after its static application field has been set just
        // above.
        appInstance = BaseApplication.getApplication();
        baseContext = this.getBaseContext();
        baseApplication = new BaseApplication();

        // Main-process setup that must come before any screen opens. The SDKs are left to
        // startDeferredInit.
        migrateLegacyPreferences();
        SecretFileUtil.init(baseContext);
        InviteCodeManager.INSTANCE.register(BaseApplication.getApplication());
        ActivityManager.init();
        TimeStatisticsUtils.markElapsed("onCreateEnd", tag);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            // Exceptions from flushing are ignored, so a failed flush never crashes the low-memory
            // callback.
            Cache.flushCache();
        } catch (Exception ignore) {
        }
    }

    /**
     * Checked and set without synchronization. It is set only at the end, so if any step throws, a
     * later call runs the whole sequence again.
     */
    private boolean initDone = false;

    /**
     * baseApplication.init must come before initMainProcessServices, which reads baseApplication
     * for the exit listener. That means this must run in the main process after onCreate. The
     * background tasks and main-process services finish asynchronously after this method returns.
     */
    public void startDeferredInit() {
        if (initDone) {
            return;
        }
        baseApplication.init(this);
        EnvironmentUtils.getChannelId();
        PromptUtils.init(baseContext);
        initBackgroundTasks();
        initMainProcessServices();
        initSensorsAnalytics();
        initAntiFraud();
        initX5WebView();
        OneLoginUtils.init3(baseContext);
        OneLoginUtils.preGetPhoneNumber();
        initSophix();
        VideoCacheManager.INSTANCE.initProxyServer(this);
        initVideoPlayer();
        Tracking.initWithKeyAndChannelId(this, "TRACKING_APP_KEY_PLACEHOLDER", EnvironmentUtils.getChannelId());
        initImHelper();
        initDone = true;
    }

    /**
     * Deferred init for a screen that starts without the launcher (e.g. restored by the system):
     * takes the application from the activity when onCreate has not set it yet.
     */
    public static void initWithActivity(Activity activity) {
        // If application is null and the activity's application is not this class, nothing is
        // initialized.
        if (application == null && activity.getApplication() instanceof Application) {
            application = (Application) activity.getApplication();
        }
        if (application != null) {
            application.startDeferredInit();
        }
    }

    /**
     * Outside test environments, the push config is set before the IM SDK starts with the
     * conversation and message providers.
     */
    public void initImHelper() {
        if (!EnvironmentUtils.Config.isTestEnvironment()) {
            initPushConfig();
            //IM配置
            ImHelper.INSTANCE.initIm(BaseApplication.getApplication(), APIConfig.getAppKey(),
                    ImProviderManager.INSTANCE.getConversationProviders(),
                    ImProviderManager.INSTANCE.getMessageProviders());
        }
    }

    /**
     * Video views use the ExoPlayer-backed factory with player logging turned off.
     */
    private void initVideoPlayer() {
        VideoViewConfig config = VideoViewConfig.newBuilder()
                .setLogEnabled(false)
                .setPlayerFactory(ExoMediaPlayerFactory.create())
                .build();
        VideoViewManager.setConfig(config);
    }
}
