/*
 * Base class for the SenseTime effect managers. It owns a set of native engines (sticker,
 * beautify, human action, stream filter, face attribute, object track, animal, avatar) and their
 * lifecycle. init() builds and configures them, and release() tears them down; the volatile
 * initialized flag makes repeated calls to either one no-ops. Sticker change, add and remove
 * requests go as messages to a dedicated HandlerThread, so native sticker loading runs there, one
 * request at a time. Beauty values are pushed to the native engine at once. Style and intensity
 * are stored in fields for subclasses to apply per frame. Status codes go to an optional
 * caller-supplied callback Handler.
 */
package com.sensetime;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.sensetime.data.BeautyBaseData;
import com.sensetime.model.StickerBaseModel;
import com.sensetime.model.config.BluedBeautifyKey;
import com.sensetime.stmobile.STBeautifyNative;
import com.sensetime.stmobile.STMobileAnimalNative;
import com.sensetime.stmobile.STMobileAvatarNative;
import com.sensetime.stmobile.STMobileFaceAttributeNative;
import com.sensetime.stmobile.STMobileHumanActionNative;
import com.sensetime.stmobile.STMobileObjectTrackNative;
import com.sensetime.stmobile.STMobileStickerNative;
import com.sensetime.stmobile.STMobileStreamFilterNative;
import com.sensetime.stmobile.model.STHumanAction;
import com.sensetime.utils.Accelerometer;
import com.sensetime.utils.FileUtils;
import com.sensetime.utils.cache.BeautyDataHelper;
import com.sensetime.utils.gl.TextureProcessor;
import com.sensetime.utils.log.LogHelper;

import java.util.HashMap;

/**
 * base class for sensetime effects
 */
public abstract class BaseSenseTimeManager {
    public final static String TAG = "SenseTimeManager";

    /**
     * This stays null when the constructor gets a null context, and so does accelerometer, which
     * is why the pause and resume hooks null-check it.
     */
    private Context appContext;
    protected Accelerometer accelerometer;
    /**
     * init sets this flag and release clears it. Each method returns early when the flag already
     * has the value it would set, so native instances are created and destroyed once per cycle.
     */
    private volatile boolean initialized = false; //prevent double unInit

    protected static final int SUCCESS_CODE = 0;
    /**
     * Nonzero sentinel stored in lastResult before a stage runs. Because it never equals
     * SUCCESS_CODE, a skipped stage is never treated as having produced output.
     */
    protected static final int DEFAULT_RESULT = 1000;

    /**
     * Allocated once and reused for every frame. Subclasses pass it to the beautify engine as the
     * slot that receives face data.
     */
    protected STHumanAction humanAction = new STHumanAction();
    protected Rect trackRect = new Rect();
    protected Rect renderRect = new Rect();
    /**
     * Rebuilt wholesale by setTriggerAction and passed to human-action detection on every frame.
     */
    protected long triggerFlags = 0;

    /**
     * Written by setFrameData in subclasses. Set to null under frameLock on pause, so detection
     * sees no frame until new data arrives.
     */
    protected volatile byte[] frameData;

    //当前的透明度
    protected float currentIntensity = 0.65F;
    /**
     * Callers set targetIntensity, while currentIntensity records the value last pushed to the
     * native filter. Frame processing copies target into current when they differ.
     */
    protected float targetIntensity = 0.65F;

    protected String currentStyle;
    /**
     * pendingStyle holds the requested style and currentStyle the one the native filter has. An
     * empty pendingStyle means no switch is attempted.
     */
    protected String pendingStyle;

    //是否启用美颜、美妆、滤镜、抠图
    protected boolean beautyEnabled = false;
    protected boolean extraEnabled = false;
    protected boolean stickerEnabled = false;
    protected boolean styleEnabled = false;
    protected boolean faceAttributeEnabled = false;
    protected boolean stickerChanging = false;
    /**
     * Guards the places that clear or replace frameData.
     */
    protected Object frameLock = new Object();
    protected Object humanActionLock = new Object();
    /**
     * Set and cleared under humanActionLock together with creating and destroying the native
     * instance. Subclasses skip detection while it is false.
     */
    protected boolean humanActionReady = false; // humanAction 是否检测并初始化完成
    // 是否将buffer输出
    protected boolean outputBufferEnabled = false;
    //是否镜像处理
    protected boolean mirrorFlag = false;
    protected int viewWidth;
    protected int viewHeight;

    /**
     * Each stage overwrites this value with its native return code. Subclasses treat 0 as "the
     * stage's output texture is valid".
     */
    protected int lastResult = DEFAULT_RESULT;   //api调用的返回值
    /**
     * requestStickerMode sets this field. The sticker stage reads it into the input params and
     * resets it to 0 after use.
     */
    protected int pendingStickerMode = 0;    //要执行的贴纸操作

    //美颜、美妆
    private float[] beautyParams = null;

    //sticker handler thread
    private HandlerThread stickerThread;
    private Handler stickerHandler;

    /**
     * The change-sticker handler accepts this code as well as SUCCESS_CODE when deciding to record
     * the new sticker.
     */
    private static final int INVALID_STICKER_RESULT = -33;
    private static final int MSG_CHANGE_STICKER = 1003;
    private static final int MSG_REMOVE_STICKER = 1004;
    private static final int MSG_REMOVE_ALL_STICKERS = 1005;
    private static final int MSG_ADD_STICKER = 1006;

    private int stickerResult = DEFAULT_RESULT;
    private StickerBaseModel currentSticker;
    protected STMobileStickerNative stickerNative;
    protected STBeautifyNative beautifyNative;
    protected STMobileHumanActionNative humanActionNative;
    protected STMobileAnimalNative animalNative;
    protected STMobileStreamFilterNative streamFilterNative;
    protected STMobileFaceAttributeNative faceAttributeNative;
    protected STMobileObjectTrackNative objectTrackNative;
    protected STMobileAvatarNative avatarNative;
    protected TextureProcessor textureProcessor;

    /**
     * Configuration value passed to the human-action createInstance. createNatives assigns the
     * same value again.
     */
    private int humanActionConfig = 131136;

    /**
     * Maps a sticker's local path to the id that addSticker returned, so MSG_REMOVE_STICKER can
     * remove by path.
     */
    private HashMap<String, Integer> stickerIdMap = new HashMap<>();
    /**
     * Read on the sticker thread. Messages that arrive while paused are dropped, not deferred
     * until resume.
     */
    private boolean paused = false;

    /**
     * Refreshed from the sticker engine after each successful change or add.
     */
    private int neededInputParams = 0;
    private Handler callbackHandler;

    public BaseSenseTimeManager(Context context) {
        if (context == null) {
            return;
        }
        appContext = context;
        accelerometer = new Accelerometer(appContext);
    }

    protected void sendEmptyMessage(int what) {
        // Passing -1 for an argument leaves that message field at its default. A real value of -1
        // therefore can never be sent.
        sendMessageWithArgs(what, null, -1, -1);
    }

    protected void sendMessage(int what, Object obj) {
        sendMessageWithArgs(what, obj, -1, -1);
    }

    protected void sendMessageWithArgs(int what, Object obj, int argv1, int argv2) {
        // With no callback handler set, status messages are silently discarded.
        if (callbackHandler == null) {
            return;
        }
        Message msg = callbackHandler.obtainMessage(what);
        if (obj != null) {
            msg.obj = obj;
        }
        if (argv1 != -1) {
            msg.arg1 = argv1;
        }

        if (argv2 != -1) {
            msg.arg2 = argv2;
        }
        callbackHandler.sendMessage(msg);
    }

    /**
     * 应该在onPause中调用，关闭耗电组件
     */
    public void onPause2() {
        // Besides stopping the sensor, this drops the last frame so nothing stale is detected
        // after resume. It also sets paused so queued sticker messages are skipped.
        LogHelper.debug(TAG, "onPause()");
        if (accelerometer != null) {
            accelerometer.stop();
        }

        synchronized (frameLock) {
            frameData = null;
        }

        paused = true;
    }

    /**
     * 应该在onResume中调用，开启耗电组件
     */
    public void onResume2() {
        LogHelper.debug(TAG, "onResume()");
        if (accelerometer != null) {
            accelerometer.start();
        }
        paused = false;
    }

    /**
     * Surface创建时调用，进行初始化
     */
    public void onSurfaceCreated2() {
        LogHelper.debug(TAG, "onSurfaceCreated()");
        // Because init returns early once initialized, recreating the surface without a release in
        // between reuses the existing engines.
        init();
    }

    /**
     * Surface销毁时调用，释放资源
     */
    public void onSurfaceDestroyed2() {
        LogHelper.debug(TAG, "onSurfaceDestroyed()");
        release();
    }

    public void removeAllStickers() {
        // Removing queued copies first means a burst of requests results in a single native
        // removeAllStickers call. stickerHandler must already exist, meaning init or changeSticker
        // has run.
        stickerHandler.removeMessages(MSG_REMOVE_ALL_STICKERS);
        Message msg = stickerHandler.obtainMessage(MSG_REMOVE_ALL_STICKERS);
        stickerHandler.sendMessage(msg);
    }

    /**
     * 设置美颜参数
     */
    public void setBeautyParam(BeautyBaseData beautyParamType, float beautyParamValue) {
        // The value -100 acts as a "no value" marker and is not sent to the native engine, for
        // example when initBeauty replays cached parameters.
        if (beautyParamValue != -100) {
            beautifyNative.setParam(beautyParamType.getParamType(), beautyParamValue);
            LogHelper.debug(TAG, beautyParamType.getName() + " = " + beautyParamValue);
        }
    }

    public void applyBeautyKey(final BluedBeautifyKey.KEY beautyKey, final float beautyValue) {
        //检查是否设置了美颜参数，没设置则不能处理美颜
        if (beautyKey == null || beautyParams == null) {
            return;
        }

        // Values are compared against the cached array to skip redundant native calls. The cache
        // starts at all zeros, so the first request of 0 for any key is also skipped.
        if (beautyParams[beautyKey.getIndex()] == beautyValue) {
            return;
        }

        beautifyNative.setParam(beautyKey.getParamType(), beautyValue);
        LogHelper.info(TAG, "BeautyParamsType = " + beautyKey.getParamType() + "    value = " + beautyValue);
        //update data record
        beautyParams[beautyKey.getIndex()] = beautyValue;
    }

    /**
     * 设置滤镜强度
     *
     * @param targetIntensity 滤镜强度
     */
    public void setTargetIntensity(float targetIntensity) {
        // Only stored here. The subclass filter stage pushes it to the native filter when it syncs
        // styles.
        this.targetIntensity = targetIntensity;
    }

    /**
     * set style
     */
    public void setStyle(String style) {
        if (style != null) {
            styleEnabled = true;
            pendingStyle = style;
        } else {
            // An empty pendingStyle tells the filter stage not to switch style. A null argument
            // therefore disables the filter but keeps the last native style.
            pendingStyle = "";
            styleEnabled = false;
        }
    }

    /**
     * set callback handler
     */
    public void setCallbackHandler(Handler handler) {
        callbackHandler = handler;
    }

    public void setOutputBufferEnabled(boolean enable) {
        this.outputBufferEnabled = enable;
    }

    //==============================init==============================

    /**
     * createInstance for sticker natives
     */
    private void createStickerInstance() {
        // The result is only logged, so a failed sticker instance shows up later as failing
        // sticker calls.
        int result = stickerNative.createInstance(appContext);
        LogHelper.info(TAG, "the result for createInstance for sticker is : " + result);
    }

    private void setTriggerAction(boolean enable, long action) {
        if (enable) {
            // The method replaces triggerFlags entirely rather than merging. For example, an
            // action of 0b110 gives 0b111 when enabled and 0b110 when disabled.
            triggerFlags = 1 | action;
        } else {
            triggerFlags = action;
        }
    }

    /**
     * init beauty
     */
    private void initBeauty() {
        //create instance
        int result = beautifyNative.createInstance();
        // On a nonzero result no cached parameters are pushed, so beauty runs with engine defaults
        // or not at all.
        if (result != 0) {
            return;
        }
        //初始化美颜参数从缓存中，循环读取当前美颜的基础参数
        LogHelper.info(TAG, "设置美颜参数");

        for (BeautyBaseData beautyBaseData : BeautyDataHelper.getBasicParameters()) {
            // Cached values go through setBeautyParam, so entries holding -100 are skipped.
            BaseSenseTimeManager.this.setBeautyParam(beautyBaseData, beautyBaseData.getValue());
        }
    }

    /**
     * init filter style
     */
    private void initFilter() {
        streamFilterNative.createInstance();
        BeautyBaseData filterData = BeautyDataHelper.getFilter();
        // A cached filter overrides the style and target intensity and turns the filter on.
        if (filterData != null) {
            currentStyle = filterData.getPath();
            targetIntensity = filterData.getValue();
            styleEnabled = true;
        }

        //系统预设滤镜包需要先设置路径
        if (!TextUtils.isEmpty(currentStyle)) {
            streamFilterNative.setStyle(currentStyle);
        }
        //设置强度
        currentIntensity = targetIntensity;
        streamFilterNative.setParam(0, currentIntensity);
    }

    /**
     * init sticker handler
     */
    private void initStickerHandler() {
        // Each call starts a new thread. Its looper handles sticker messages one at a time, in the
        // order they were sent.
        stickerThread = new HandlerThread("ChangeStickerManagerThread");
        stickerThread.start();
        stickerHandler = new Handler(stickerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (paused) {
                    return;
                }
                // MSG_REMOVE_ALL_STICKERS carries no obj, so baseModel is null for that case, and
                // only the other cases check it.
                StickerBaseModel baseModel = (StickerBaseModel) msg.obj;
                switch (msg.what) {
                    case MSG_CHANGE_STICKER:

                        if (baseModel == null) {
                            LogHelper.debug(TAG, "change sticker | baseModel == null");
                            break;
                        }
                        String changeSticker = baseModel.localPath;
                        StickerBaseModel changeBaseModel = baseModel;
                        // Using "" when no sticker is set lets the equals check below work without
                        // a null current sticker.
                        String changedSticker = (currentSticker != null) ? currentSticker.localPath : "";

                        LogHelper.debug(TAG, "change sticker | changeSticker: " + changeSticker);

                        // Requesting the path already shown skips the native call, but
                        // stickerChanging is still cleared below.
                        if (!changedSticker.equals(changeSticker)) {
                            if (stickerNative != null) {
                                LogHelper.debug(TAG, "change sticker | !mCurrentSticker.equals(changeSticker)");

                                stickerResult = stickerNative.changeSticker(changeSticker);
                                LogHelper.debug(TAG, "change sticker | result: " + stickerResult);
                                //换完贴纸重新获取需要的参数。
                                neededInputParams = stickerNative.getNeededInputParams();
                                LogHelper.debug(TAG, "change sticker | mParamType: " + neededInputParams);
                                // enableSticker(false) sends a null path. It reaches this branch
                                // and clears currentSticker whatever the native result is.
                                if (TextUtils.isEmpty(changeSticker)) {
                                    currentSticker = null;
                                } else if (stickerResult == SUCCESS_CODE || stickerResult == INVALID_STICKER_RESULT) {
                                    currentSticker = changeBaseModel;
                                }
                            }
                        }

                        stickerChanging = false;
                        break;
                    case MSG_REMOVE_STICKER:

                        if (baseModel == null) {
                            LogHelper.debug(TAG, "remove sticker | baseModel == null");
                            break;
                        }
                        String removeStickerPath = baseModel.localPath;
                        StickerBaseModel removeStickerBaseModel = baseModel;
                        //根据本地路径，获取本地路径对应的贴纸id 用作移除使用。
                        int sticker = stickerIdMap.get(removeStickerPath);
                        lastResult = stickerNative.removeSticker(sticker);
                        // The mapping is dropped only when native removal succeeded, so a failed
                        // removal can be retried by path.
                        if (stickerIdMap != null && lastResult == SUCCESS_CODE) {
                            stickerIdMap.remove(removeStickerPath);
                        }

                        break;
                    case MSG_REMOVE_ALL_STICKERS:

                        stickerNative.removeAllStickers();
                        if (stickerIdMap != null) {
                            stickerIdMap.clear();
                        }
                        break;
                    case MSG_ADD_STICKER:

                        if (baseModel == null) {
                            LogHelper.debug(TAG, "add sticker | baseModel == null");
                            break;
                        }
                        String addStickerPath = baseModel.localPath;
                        StickerBaseModel addStickerBaseModel = baseModel;

                        LogHelper.debug(TAG, "add sticker | addStickerPath: " + addStickerPath);

                        if (!TextUtils.isEmpty(addStickerPath)) {
                            int stickerId = stickerNative.addSticker(addStickerPath);
                            // A positive id means the sticker was added.
                            if (stickerId > 0) {
                                //添加贴纸成功重新设置需要的参数
                                neededInputParams = stickerNative.getNeededInputParams();
                                if (stickerIdMap != null) {
                                    stickerIdMap.put(addStickerPath, stickerId);
                                }
                                //更新贴纸的动作
                                setTriggerAction(beautyEnabled | extraEnabled, getTriggerAction());
                            } else {
                                //贴纸添加失败
                                sendEmptyMessage(160);
                            }
                        }

                        break;
                }
            }
        };

    }

    /**
     * init human action
     */
    private void initHumanAction() {
        LogHelper.info(TAG, "----》initHumanAction");
        // This reads stickerNative, so createNatives must run first. Bit 0 is always set at this
        // point.
        setTriggerAction(true, stickerNative.getTriggerAction());

        synchronized (humanActionLock) {
            int result = humanActionNative.createInstance(FileUtils.getModelPath(appContext), humanActionConfig);
            // humanActionReady is set only on success and under the lock, so detection never runs
            // on a half-created or destroyed instance.
            if (result == 0) {
                humanActionReady = true;
                humanActionNative.setParam(401, 0.35f);
            } else {
                Toast.makeText(appContext, "授权失败 code = " + result, Toast.LENGTH_LONG).show();
            }
            LogHelper.debug(TAG, "the result for createInstanceFromAssetFile is " + result);
        }
    }

    /**
     * 创建需要使用的对象
     */
    private void createNatives() {
        // These only construct the Java wrappers. Each native instance is created later by its own
        // init step.
        stickerNative = new STMobileStickerNative();
        beautifyNative = new STBeautifyNative();
        humanActionNative = new STMobileHumanActionNative();
        animalNative = new STMobileAnimalNative();
        streamFilterNative = new STMobileStreamFilterNative();
        faceAttributeNative = new STMobileFaceAttributeNative();
        objectTrackNative = new STMobileObjectTrackNative();
        avatarNative = new STMobileAvatarNative();
        //这个跟算法能力有关
        humanActionConfig = 131136;
    }


    /**
     * init object track
     */
    private void initObjectTrack() {
        int result = objectTrackNative.createInstance();
        LogHelper.debug(TAG, "the result for createInstance for ObjectTrackNative is " + result);
    }

    /**
     * 重置美颜、美妆参数
     */
    private void resetBeautyParams() {
        // Allocates 32 zeroed slots, indexed by BluedBeautifyKey index.
        beautyParams = new float[32];
        int index = 0;
        while (index < beautyParams.length) {
            beautyParams[index] = 0;
            index++;
        }
    }

    /**
     * init 会创建一系列需要使用到handler
     */
    public void init() {
        if (initialized) {
            return;
        }
        // The flag is set before any engine is built, so a second call during or after a failed
        // init still returns early.
        initialized = true;

        //初始化美颜的时候创建的参数结构
        resetBeautyParams();

        //创建需要使用的引擎
        createNatives();
        initHumanAction();
        initObjectTrack();

        //init sticker handler
        if (stickerThread == null || !stickerThread.isAlive()) {
            initStickerHandler();
        }
        // Beauty, sticker and filter instances are created after human action and object tracking.
        // Each step logs or ignores its own failure, and none stops the sequence.
        initBeauty();
        createStickerInstance();
        //init filter style
        initFilter();
    }

    /**
     * unInit
     */
    public void release() {
        LogHelper.debug(TAG, "unInit, isSenseTimeInit : " + lastResult);
        if (!initialized) {
            return;
        }
        initialized = false;

        // The sticker thread is stopped and joined before any native is destroyed, so no sticker
        // message can run against a destroyed engine. An interrupt only restores the flag, and
        // teardown continues.
        stickerThread.quit();
        try {
            stickerThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        humanActionNative.reset();
        beautifyNative.destroyBeautify();

        if (stickerIdMap != null) {
            stickerIdMap.clear();
            stickerIdMap = null;
        }
        stickerNative.destroyInstance();
        streamFilterNative.destroyInstance();

        // Cleared under the same lock as in initHumanAction, so detection sees either a live
        // instance or humanActionReady false.
        synchronized (humanActionLock) {
            humanActionReady = false;
            humanActionNative.destroyInstance();
        }
        faceAttributeNative.destroyInstance();
        objectTrackNative.destroyInstance();
        animalNative.destroyInstance();
        avatarNative.destroyInstance();

        if (textureProcessor != null) {
            textureProcessor.release();
            textureProcessor = null;
        }
        // Resetting the size makes the next adjustViewPort with any nonzero size call setSize
        // again.
        viewWidth = 0;
        viewHeight = 0;
    }

    /**
     * 调整视口尺寸
     */
    public void adjustViewPort(int width, int height) {
        LogHelper.info(TAG, "adjustViewPort: | width:" + width + " height:" + height);
        // setSize is called only when the size changes. The TextureProcessor is created lazily on
        // the first change and reused after that.
        if (viewWidth != width || viewHeight != height) {
            viewWidth = width;
            viewHeight = height;
            if (textureProcessor == null) {
                textureProcessor = new TextureProcessor();
                textureProcessor.init();
            }
            textureProcessor.setSize(width, height);
        }
    }

    public void requestStickerMode() {
        // The request is consumed by the next sticker stage, which resets the field to 0.
        pendingStickerMode = 3;
    }

    public void changeSticker(String stickerId, String stickerPath) {
        // This local variable shadows the field of the same name. The field is updated only by the
        // sticker thread after the change succeeds.
        StickerBaseModel currentSticker = new StickerBaseModel();
        currentSticker.name = stickerId;
        currentSticker.localPath = stickerPath;

        // Lets a sticker change be queued before init has created the handler.
        if (stickerHandler == null) {
            initStickerHandler();
        }
        // Only the latest pending change is kept; earlier queued changes are discarded.
        stickerHandler.removeMessages(MSG_CHANGE_STICKER);
        Message msg = stickerHandler.obtainMessage(MSG_CHANGE_STICKER);
        msg.obj = currentSticker;
        stickerHandler.sendMessage(msg);
    }

    //==============================事件传递==============================

    public void setBeautyEnabled(boolean enable) {
        beautyEnabled = enable;
        // Both calls replace triggerFlags, so only the second counts. The net result is the
        // sticker engine's trigger action, with bit 0 set only when beauty is enabled. Requires
        // stickerNative, so init must have run.
        setTriggerAction(beautyEnabled | extraEnabled, getTriggerAction());
        setTriggerAction(beautyEnabled, stickerNative.getTriggerAction());
    }

    public void setFaceAttributeEnabled(boolean enable) {
        faceAttributeEnabled = enable;
    }

    public void enableSticker(boolean enable) {
        stickerEnabled = enable;
        LogHelper.info(TAG, "sticker, enableSticker : " + enable);
        if (!enable) {
            setTriggerAction(beautyEnabled | extraEnabled, getTriggerAction());
            // A null path makes the sticker thread clear the current sticker.
            changeSticker(null, null);
        } else {
            BeautyBaseData beautyBaseData = BeautyDataHelper.getSticker();
            if (beautyBaseData != null) {
                // The cached sticker path is used as both the name and the path.
                changeSticker(beautyBaseData.getPath(), beautyBaseData.getPath());
            }
        }
    }

    public Rect getRenderRect() {
        return renderRect;
    }

    public long getTriggerAction() {
        return stickerNative.getTriggerAction();
    }
}
