/*
 * Wraps one live-room SDK instance in a process-wide singleton that sets up, reconfigures and
 * releases the SDK and records camera, mic, torch and mirror state. Startup runs loadAndInit, then
 * initSdk, which persists the app id and sign key, installs the SDK context (killing the process
 * if that fails), sets the user, applies environment and video-factory setup, then calls initSDK
 * and applies quality, codec and rate settings. Most switches are stored through PreferenceUtil
 * and read back during the next init, so their setters mostly take effect on re-init. unInitSdk
 * clears the external render, capture and filter hooks before the SDK is released.
 */
package com.welnotix.android.utils;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.faceunity.OnFUControlListener;
import com.welnotix.android.cloudapi.data.EventParam;
import com.welnotix.android.cloudapi.data.MeMeZegoAvConfig;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.utils.report.MemeReportEventKt;
import com.welnotix.android.framework.utils.report.MemeReporter;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.PropertiesUtils;
import com.welnotix.android.utils.beauty.VideoCaptureFU;
import com.welnotix.android.utils.beauty.VideoFilterFactoryByST;
import com.sensetime.SenseTimeManagerForFilter;
import com.sensetime.utils.FileUtils;
import com.zego.zegoavkit2.ZegoExternalVideoCapture;
import com.zego.zegoavkit2.videofilter.ZegoExternalVideoFilter;
import com.zego.zegoavkit2.videorender.VideoRenderType;
import com.zego.zegoavkit2.videorender.ZegoExternalVideoRender;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLogHookCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoCodecCapabilityInfo;

import org.json.JSONObject;

public class ZegoApiManager {
    /**
     * Double-checked singleton; volatile makes sure a thread outside the lock sees a fully built
     * instance.
     */
    private static volatile ZegoApiManager instance = null;
    private VideoCaptureFU captureFU;
    private static int sdkMode;

    private ZegoLiveRoom liveRoom = null;

    private boolean micEnabled = false;
    private boolean cameraEnabled = false;
    private boolean torchEnabled = false;
    private boolean initFlag = false;
    private boolean frontCamEnabled = true;
    private boolean mirrorEnabled = false;
    private int playVolume;
    private VideoFilterFactoryByST filterFactory;
    public boolean sdkReady = false;

    /**
     * Width and height pairs from 320x240 to 1920x1080, in ascending order.
     */
    private final int[][] resolutions = new int[][]{
            {320, 240},
            {352, 288},
            {640, 360},
            {960, 540},
            {1280, 720},
            {1920, 1080},
    };

    private long userId = 0;
    private byte[] signKey = null;
    private ZegoAvConfig avConfig;
    private boolean testMode = false;

    private ZegoApiManager() {

        // Built once here, so liveRoom is never null after construction even though some methods
        // still check for null.
        liveRoom = new ZegoLiveRoom();
    }

    private void setupLiveRoom() {
        updateTestEnv();

        // The YUV preference is written as true right before it is read, so YUV rendering is
        // selected on every setup.
        PreferenceUtil.getInstance().setYuvRenderEnabled(true);

        if (PreferenceUtil.getInstance().isYuvRenderEnabled(false)) {
            ZegoExternalVideoRender.setVideoRenderType(VideoRenderType.VIDEO_RENDER_TYPE_YUV);
        }

        // Turning off the capture preference before setupVideoFactories means isFuCaptureEnabled
        // reads false there, so no external capture factory is registered during init.
        PreferenceUtil.getInstance().setFuCaptureEnabled(false);

        setupVideoFactories();

        liveRoom.setAppOrientation(0);

        liveRoom.setVideoMirrorMode(3, 0);

    }

    /**
     * Shows a toast and then ends the process; the error code argument is not used in the body.
     */
    private void killAppOnInitFailure(int setSDKContextReturnValue) {
        LogUtils.error("zego", "即构setSDKContext失败");
        PromptUtils.showToast("组件初始化失败，请稍后重试");
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private byte[] loadSignKey(long userId) {
        return ZegoAppHelper.getSignKeyForId(userId);
    }

    /**
     * First check skips the lock once the instance exists; the second check inside the lock stops
     * two threads that both saw null from each creating one.
     */
    public static ZegoApiManager getInstance() {
        if (instance == null) {
            synchronized (ZegoApiManager.class) {
                if (instance == null) {
                    instance = new ZegoApiManager();
                }
            }
        }
        return instance;
    }

    public static void setSdkMode(int mode) {
        sdkMode = mode;
    }

    public static int getSdkMode() {
        return sdkMode;
    }

    /**
     * Stored server types 1, 2 and 3 (and the default 1 when nothing is stored) select the normal
     * environment with verbose logging off; any other value, for example 4, turns on the test
     * environment and verbose logging.
     */
    private void updateTestEnv() {
        int lastServerType = Preferences.getInt("last_connect_server_type_key", 1);
        if (lastServerType == 1
                || lastServerType == 3
                || lastServerType == 2
        ) {
            ZegoLiveRoom.setVerbose(false);
            ZegoLiveRoom.setTestEnv(false);
            LogUtils.error("ZegoApiManager", "setTestEnv  false");
        } else {
            ZegoLiveRoom.setVerbose(true);
            ZegoLiveRoom.setTestEnv(true);
            LogUtils.error("ZegoApiManager", "setTestEnv  true");
        }
    }

    private void initSdkContext() {
        // Cleared first so that a failing or throwing setSDKContext leaves sdkReady false.
        sdkReady = false;
        ZegoLiveRoom.SDKContextEx context = new ZegoLiveRoom.SDKContextEx() {
            @Override
            public @NonNull Application getAppContext() {
                return BaseApplication.getApplication();
            }

            @Override
            public @Nullable
            IZegoLogHookCallback getLogHookCallback() {
                return null;
            }

            @Override
            @Nullable
            public String getLogPath() {
                return null;
            }

            @Override
            @Nullable
            public String getSoFullPath() {
                return null;
            }

            @Override
            public long getLogFileSize() {
                // 15 * 1024 * 1024 = 15,728,640 bytes.
                return 15 * 1024 * 1024;
            }

            @Override
            public String getSubLogFolder() {
                return null;
            }
        };
        try {
            // 设置sdkContext到live SDK。
            int errorCode = ZegoLiveRoom.setSDKContext(context);
            // Zero or a positive code counts as success; a negative code kills the process, and an
            // exception does the same with code -2.
            sdkReady = errorCode >= 0;
            if (!sdkReady) {
                killAppOnInitFailure(errorCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            killAppOnInitFailure(-2);
        }
    }

    /**
     * The arguments are saved to preferences before the context is installed, so loadAndInit can
     * read them back on a later call even if init fails. The order matters: the context first,
     * then the user, environment and video factories, and only then initSDK.
     */
    private void initSdk(long userId, byte[] signKey) {
        this.userId = userId;
        this.signKey = signKey;
        {
            PreferenceUtil.getInstance().saveUserId(this.userId);
            PreferenceUtil.getInstance().saveSignKey(this.signKey);
        }
        initSdkContext();
        if (sdkReady) {
            setupUserAndReport();

            setupLiveRoom();

            ZegoLiveRoom.setAudioDeviceMode(3);
            // When initSDK returns false, only a toast appears, and initFlag stays false so
            // isInitialized reports false.
            if (!liveRoom.initSDK(userId, signKey)) {
                PromptUtils.showToast("Zego SDK初始化失败!", Toast.LENGTH_LONG);
            } else {

                // Stored quality defaults to 6. Values 0 to 5 use the SDK preset of the same
                // number; 6 starts from preset 4 and overrides bitrate, fps and both resolutions
                // with values from PropertiesUtils. Other values match no case and keep the
                // avConfig already held.
                switch (PreferenceUtil.getInstance().getVideoQuality(6)) {
                    case 0:
                        avConfig = new ZegoAvConfig(0);
                        break;
                    case 1:
                        avConfig = new ZegoAvConfig(1);
                        break;
                    case 2:
                        avConfig = new ZegoAvConfig(2);
                        break;
                    case 3:
                        avConfig = new ZegoAvConfig(3);
                        break;
                    case 4:
                        avConfig = new ZegoAvConfig(4);
                        break;
                    case 5:
                        avConfig = new ZegoAvConfig(5);
                        break;

                    case 6:
                        avConfig = new ZegoAvConfig(4);
                        MeMeZegoAvConfig meMeZegoAvConfig = PropertiesUtils.getMeMeZegoAvConfig();
                        if (avConfig != null) {
                            avConfig.setVideoBitrate(meMeZegoAvConfig.getVideoBitrate());
                            avConfig.setVideoFPS(meMeZegoAvConfig.getFps());
                            avConfig.setVideoEncodeResolution(meMeZegoAvConfig.getWidth(), meMeZegoAvConfig.getHeight());
                            avConfig.setVideoCaptureResolution(meMeZegoAvConfig.getWidth(), meMeZegoAvConfig.getHeight());
                        }
                        break;
                }
                try {
                    // Wrapped so that an UnsatisfiedLinkError from this native call does not stop
                    // the rest of init.
                    liveRoom.setAudioBitrate(48000);
                } catch (final UnsatisfiedLinkError error) {/*Ignore*/}
                setAvConfig(avConfig);
                liveRoom.setVideoKeyFrameInterval(4);
                // Encoder, decoder and rate control are applied in this order, and rate control
                // excludes the hardware encoder. With both stored as true,
                // setHardwareEncoder(true) first clears rate control, so setRateControl then reads
                // false and the hardware encoder stays on.
                setHardwareEncoder(PreferenceUtil.getInstance().isHardwareEncoder(true));
                setHardwareDecoder(PreferenceUtil.getInstance().isHardwareDecoder(true));
                setRateControl(PreferenceUtil.getInstance().isRateControl(false));
                // The only place initFlag becomes true; unInitSdk sets it back to false.
                initFlag = true;
                LogUtils.info("Zego", "initFlag = " + initFlag);
                liveRoom.setAudioChannelCount(1);
                ZegoLiveRoom.setConfig("camera_fps_mode=1");

                // Stores the codec check in a global flag right after a successful init.
                EnvironmentUtils.supportH265 = getInstance().isH265Supported();
            }
            LogUtils.debug("zego", "即构版本信息" + ZegoLiveRoom.version());
        } else {
            LogUtils.debug("zego", "即构初始化失败");
        }
    }

    /**
     * Scans the SDK's codec capability list and returns on the first match; in debug mode it also
     * shows a toast with the result.
     */
    public boolean isH265Supported() {
        ZegoCodecCapabilityInfo[] zegoCodecCapabilityInfos = getInstance().getLiveRoom().getVideoCodecCapabilityList();
        for (int i = 0; i < zegoCodecCapabilityInfos.length; i++) {
            // codecId 3 表示 H265
            if (zegoCodecCapabilityInfos[i].codecId == 3) {
                if (EnvironmentUtils.Config.isDebugMode()) {
                    PromptUtils.showToast("支持H265");
                }
                return true;
            }
        }
        if (EnvironmentUtils.Config.isDebugMode()) {
            PromptUtils.showToast("不支持H265");
        }
        return false;
    }

    public boolean isYuvRenderEnabled() {

        return PreferenceUtil.getInstance().isYuvRenderEnabled(false);
    }

    public boolean isExternalCaptureEnabled() {
        return PreferenceUtil.getInstance().isExternalCaptureEnabled(false);
    }

    public boolean isFuCaptureEnabled() {
        return PreferenceUtil.getInstance().isFuCaptureEnabled(false);
    }

    public boolean isFilterEnabled() {
        return PreferenceUtil.getInstance().isFilterEnabled(false);
    }

    public void logoutRoom() {
        if (liveRoom != null) {
            liveRoom.logoutRoom();
        }
    }

    public void initWithKey(long appType, byte[] signKey) {
        initSdk(appType, signKey);
    }

    /**
     * The render type and the capture and filter factories are reset before unInitSDK, so a later
     * init starts without stale hooks. captureFU and filterFactory themselves are kept.
     */
    public void unInitSdk() {
        updateTestEnv();
        ZegoExternalVideoRender.setVideoRenderType(VideoRenderType.VIDEO_RENDER_TYPE_NONE);
        ZegoExternalVideoCapture.setVideoCaptureFactory(null, 0);
        ZegoExternalVideoFilter.setVideoFilterFactory(null, 0);
        liveRoom.unInitSDK();
        initFlag = false;
        LogUtils.debug("Zego", "unInitSDK");
    }

    /**
     * filterFactory is nulled so that setupVideoFactories builds and registers a new one during
     * loadAndInit. The server type chooses the filter preference: 1, 2 or 3 turns it off, and any
     * other value turns it on.
     */
    public void resetSdk(boolean isInnerTest) {
        testMode = isInnerTest;
        {
            filterFactory = null;
        }
        getInstance().unInitSdk();
        int lastServerType = Preferences.getInt("last_connect_server_type_key", 1);
        if (lastServerType == 1
                || lastServerType == 3
                || lastServerType == 2
        ) {
            getInstance().setFilterPreference(false);
            getInstance().loadAndInit();
            LogUtils.info("WrapZegoApiManager", "initSDK 正试模式");
        } else {
            getInstance().setFilterPreference(true);
            getInstance().loadAndInit();
            LogUtils.info("WrapZegoApiManager", "initSDK 测试模式");
        }
    }

    public void setCaptureScaleMode(int mode) {
        if (liveRoom != null)
            liveRoom.setCapturePipelineScaleMode(mode);
    }

    public void setBeautyLevel(float level) {
        if (captureFU != null) {
            captureFU.setBeautyLevel(level);
        }
    }

    public boolean setFrontCamera(boolean flag) {
        // Records the value the SDK call returned rather than flag; isFrontCamera reports it.
        frontCamEnabled = liveRoom.setFrontCam(flag);
        return frontCamEnabled;
    }

    public void setLoopbackVolume(int volume) {
        liveRoom.setLoopbackVolume(volume);
    }

    public void setPlayVolume(int volume) {
        // Cached only for getPlayVolume.
        this.playVolume = volume;
        liveRoom.setPlayVolume(volume);
    }

    public void setAudioPreference(boolean flag) {
        PreferenceUtil.getInstance().setAudioPreference(flag);
    }

    public void setHardwareDecoder(boolean flag) {
        ZegoLiveRoom.requireHardwareDecoder(flag);
        PreferenceUtil.getInstance().setHardwareDecoder(flag);
    }

    /**
     * Turning the hardware encoder on also turns off rate control and saves that, since the two
     * settings exclude each other; turning it off leaves rate control unchanged.
     */
    public void setHardwareEncoder(boolean flag) {
        if (flag) {
            if (PreferenceUtil.getInstance().isRateControl(false)) {
                liveRoom.enableRateControl(false);
                PreferenceUtil.getInstance().setRateControl(false);
            }
        }
        ZegoLiveRoom.requireHardwareEncoder(flag);
        PreferenceUtil.getInstance().setHardwareEncoder(flag);
    }

    /**
     * Mirror of setHardwareEncoder: turning rate control on also turns the hardware encoder off
     * and saves that.
     */
    public void setRateControl(boolean flag) {
        if (flag) {
            if (PreferenceUtil.getInstance().isHardwareEncoder(false)) {
                ZegoLiveRoom.requireHardwareEncoder(false);
                PreferenceUtil.getInstance().setHardwareEncoder(false);
            }
        }
        PreferenceUtil.getInstance().setRateControl(flag);
        liveRoom.enableRateControl(flag);
    }

    /**
     * Only saves the preference; setupVideoFactories reads it at the next init.
     */
    public void setFilterPreference(boolean flag) {
        PreferenceUtil.getInstance().setFilterPreference(flag);
    }

    public void setFuCaptureEnabled(boolean flag) {
        PreferenceUtil.getInstance().setFuCaptureEnabled(flag);
    }

    public void setYuvRenderEnabled(boolean flag) {
        PreferenceUtil.getInstance().setYuvRenderEnabled(flag);
    }

    /**
     * config must be non-null, because the log line reads its encode resolution.
     */
    public void setAvConfig(ZegoAvConfig config) {
        avConfig = config;

        liveRoom.setAVConfig(avConfig);

        LogUtils.info("ZegoApiManager", "mZegoLiveRoom.setAVConfig = " + avConfig.getVideoEncodeResolutionWidth() + "--" + avConfig.getVideoEncodeResolutionHeight());

    }

    public void setupVideoFactories() {

        // When FileUtils.checkLibSupport returns false, no external capture or filter factory is registered.
        if (FileUtils.checkLibSupport(BaseApplication.application)) {
            // captureFU is created and initialized once and then reused across re-inits.
            if (isFuCaptureEnabled()) {
                if (captureFU == null) {
                    captureFU = new VideoCaptureFU();
                    captureFU.init(BaseApplication.getApplication());
                }
                ZegoExternalVideoCapture.setVideoCaptureFactory(captureFU, 0);
            }

            if (isFilterEnabled()) {
                // The filter factory is registered only when it is first created, so a factory
                // that already exists is not registered again; resetSdk nulls it so that
                // registration happens again.
                if (filterFactory == null) {

                    LogUtils.info("Zego", "create VideoFilterFactoryByST");

                    SenseTimeManagerForFilter senseTimeManager = new SenseTimeManagerForFilter(BaseApplication.application);

                    filterFactory = new VideoFilterFactoryByST(senseTimeManager);

                    ZegoExternalVideoFilter.setVideoFilterFactory(filterFactory, 0);
                }
            }
        } else {
            LogUtils.info("Zego", "StickerLoaderUtils.checkLibSupport() =  false");

        }
    }

    public boolean enableCamera(boolean flag) {
        // Keeps the SDK's return value, then publishes {"enableCamera": flag} as stream extra
        // info; a JSON or SDK exception there is printed and the camera result is still returned.
        cameraEnabled = liveRoom.enableCamera(flag);
        try {
            JSONObject extra = new JSONObject();
            extra.put("enableCamera", flag);

            liveRoom.updateStreamExtraInfo(extra.toString(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cameraEnabled;
    }

    public void setUserInfo(String userId) {
        // A name of the form "Android-" plus the current milliseconds is generated only when none
        // is stored, then saved and reused on later calls.
        String userName = PreferenceUtil.getInstance().getZegoUserName();
        if (TextUtils.isEmpty(userName)) {
            userName = "Android-" + System.currentTimeMillis();
            PreferenceUtil.getInstance().setZegoUserName(userName);
        }

        ZegoLiveRoom.setUser(userId, userName);
        PreferenceUtil.getInstance().setZegoUserId(userId);
    }

    public boolean enableTorch(boolean flag) {
        torchEnabled = liveRoom.enableTorch(flag);
        return torchEnabled;
    }

    public boolean enableMic(boolean flag) {
        micEnabled = liveRoom.enableMic(flag);
        return micEnabled;
    }

    public boolean setVideoMirror(boolean flag) {

        if (flag) {
            // Mode 1 when mirroring is on and 2 when it is off; setupLiveRoom starts with mode 3.
            mirrorEnabled = liveRoom.setVideoMirrorMode(1, 0);
        } else {
            mirrorEnabled = liveRoom.setVideoMirrorMode(2, 0);
        }
        return mirrorEnabled;
    }

    /**
     * Does not initialize the SDK: when isInitialized is false it only sets the filter preference
     * from the stored server type. isInitialized may also reset the SDK user as a side effect.
     */
    public void ensureInitialized() {
        if (!isInitialized()) {
            int lastServerType = Preferences.getInt("last_connect_server_type_key", 1);
            if (lastServerType == 1
                    || lastServerType == 3
                    || lastServerType == 2
            ) {
                getInstance().setFilterPreference(false);
                LogUtils.info("WrapZegoApiManager", "initSDK 正试模式");
            } else {
                getInstance().setFilterPreference(true);
                LogUtils.info("WrapZegoApiManager", "initSDK 测试模式");
            }
        }
    }

    public long getUserId() {
        return userId;
    }

    public OnFUControlListener getFuControlListener() {
        // Returns null unless the capture preference is on and captureFU has already been created.
        if (isFuCaptureEnabled()) {

            if (captureFU != null) {
                return captureFU.getFuControlListener();
            }
        }
        return null;
    }

    public int getPlayVolume() {
        return playVolume;
    }

    public SenseTimeManagerForFilter getSenseTimeManager() {
        if (isFilterEnabled()) {

            if (filterFactory != null) {
                return filterFactory.getSenseTimeManager();
            }
        }
        return null;
    }

    public byte[] getSignKey() {
        return signKey;
    }

    /**
     * Returns false when the filter preference is off or no filter factory exists yet.
     */
    public Boolean getFilterStatus() {
        if (isFilterEnabled()) {

            if (filterFactory != null) {
                return filterFactory.getFilterStatus();
            }
        }
        return false;
    }

    public ZegoAvConfig getAvConfig() {
        return avConfig;
    }

    public ZegoLiveRoom getLiveRoom() {
        return liveRoom;
    }

    /**
     * Has a side effect: when an app user is logged in and their id as a string differs from the
     * stored SDK user id, it leaves the current room and sets the SDK user to that id. The result
     * is initFlag alone.
     */
    public boolean isInitialized() {
        if (UserUtils.isLoggedIn()) {
            String sdkUser = String.valueOf(UserUtils.getUserId());
            if (!TextUtils.equals(sdkUser, PreferenceUtil.getInstance().getZegoUserId())) {
                if (liveRoom != null) {
                    liveRoom.logoutRoom();
                }
                setUserInfo(sdkUser);
            }
        }
        return initFlag;
    }


    /**
     * Uses the saved id and key when both are usable; otherwise it falls back to appIdMain and its
     * key from ZegoAppHelper. Init runs only if the id is positive and the key is non-null after
     * that.
     */
    public void loadAndInit() {
        userId = PreferenceUtil.getInstance().getSavedUserId();
        signKey = PreferenceUtil.getInstance().getSavedSignKey();
        //如果登录的用户id为0，或者获取用户signKey的key为null，那么使用即构默认的
        if (userId <= 0 || signKey == null) {
            userId = ZegoAppHelper.appIdMain;
            signKey = loadSignKey(userId);
        }
        if (userId > 0 && signKey != null) {
            // On API 21 and 22, exceptions from initSdk are logged and swallowed; on other
            // versions they reach the caller.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                try {
                    initSdk(userId, signKey);
                } catch (Exception e) {
                    LogUtils.error("initSDK", Log.getStackTraceString(e));
                }
            } else {
                initSdk(userId, signKey);
            }
        }
    }

    public void setupUserAndReport() {
        final long time = System.currentTimeMillis();
        long appUserId = UserUtils.getUserId();
        String userID;
        // Logged-out users get an id built from a fixed prefix and the current milliseconds; a
        // logged-in user 42 gets "42" followed by a fixed Android suffix. The name is always the
        // id plus "-Android".
        if (appUserId <= 0) {
            userID = "Meme_Android_" + time;
        } else {
            userID = appUserId + "_memejiaoyou_android";
        }
        String userName = userID + "-Android";
        PreferenceUtil.getInstance().setZegoUserId(userID);
        PreferenceUtil.getInstance().setZegoUserName(userName);
        ZegoLiveRoom.setUser(userID, userName);
        // Reports the chosen id and name as an init event.
        EventParam eventParam = new EventParam();
        eventParam.setEvent(MemeReportEventKt.getZEGO_INIT());
        eventParam.setEvent_type(MemeReportEventKt.getZego_setUser());
        eventParam.setContent("即构设置userID=" + userID + "   userName=" + userName);
        MemeReporter.Companion.getInstance().i(eventParam);
    }

    /**
     * These getters return the last values the SDK calls returned, not a fresh query of the
     * device.
     */
    public boolean isCameraEnabled() {
        return cameraEnabled;
    }


    public boolean isTorchEnabled() {
        return torchEnabled;
    }


    public boolean isMicEnabled() {
        return micEnabled;
    }


    public boolean isVideoMirror() {
        return mirrorEnabled;
    }


    public boolean isFrontCamera() {
        return frontCamEnabled;
    }


    /**
     * Reflects the argument of the last resetSdk call and starts as false.
     */
    public boolean isTestMode() {
        return testMode;
    }

}
