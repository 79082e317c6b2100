// Stand-in for the Zego LiveRoom SDK (com.zego.zegoliveroom.ZegoLiveRoom; old native LiveRoom engine, not
// served). There is no engine, camera, microphone or media server here: local settings are accepted and
// kept, and nothing is captured, sent or drawn. Joining a room (loginRoom, switchRoom) and playing a stream
// report success through the app's callbacks on the main thread (play state 0, then a video size: no frames);
// so do the preview and publishing (startPreview, the camera and mic switches are accepted; startPublishing:
// publish state 0 to the publisher callback, no frames) and add/deletePublishTarget (state 0). The torch is
// refused (none here) and uploadLog reports a failure code.
package com.zego.zegoliveroom;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.zego.zegoavkit2.ZegoStreamExtraPlayInfo;
import com.zego.zegoliveroom.callback.IZegoLiveEventCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLogHookCallback;
import com.zego.zegoliveroom.callback.IZegoLogInfoCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.callback.IZegoUpdatePublishTargetCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoCodecCapabilityInfo;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.HashMap;

public class ZegoLiveRoom {

    /** Error code this stand-in reports: the engine (and its servers) is not available. */
    private static final int ERROR_NO_ENGINE = -1;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static SDKContext sSDKContext;
    private static volatile IZegoLogInfoCallback sLogInfoCallback;

    private IZegoRoomCallback mRoomCallback;
    private IZegoLivePlayerCallback mPlayerCallback;
    private IZegoLivePublisherCallback mPublisherCallback;
    private IZegoLiveEventCallback mLiveEventCallback;
    private ZegoAvConfig mAvConfig;
    /** The stream being published, null when none */
    private String mPublishingStreamID;
    /** The local settings as last set: the camera on, the video's mirror mode (0-3) */
    private boolean mCameraEnabled = true;
    private int mVideoMirrorMode;

    /** Context the app hands to the SDK before initSDK. */
    public interface SDKContext {
        String getSoFullPath();

        String getLogPath();

        Application getAppContext();
    }

    public interface SDKContextEx extends SDKContext {
        long getLogFileSize();

        String getSubLogFolder();

        IZegoLogHookCallback getLogHookCallback();
    }

    // ---- process-wide settings ----

    /** Keeps the context; returns 0 (accepted). */
    public static int setSDKContext(SDKContext context) {
        sSDKContext = context;
        return 0;
    }

    public static void setVerbose(boolean verbose) {
    }

    public static void setTestEnv(boolean testEnv) {
    }

    public static void setAudioDeviceMode(int mode) {
    }

    public static void setConfig(String config) {
    }

    public static boolean requireHardwareEncoder(boolean required) {
        return true;
    }

    public static boolean requireHardwareDecoder(boolean required) {
        return true;
    }

    public static boolean setUser(String userID, String userName) {
        return true;
    }

    public static String version() {
        return "stand-in (no engine)";
    }

    /** No log server: the callback set with setZegoLogInfoCallback gets a failure. */
    public static void uploadLog() {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                IZegoLogInfoCallback callback = sLogInfoCallback;
                if (callback != null) {
                    callback.onLogUploadResult(ERROR_NO_ENGINE);
                }
            }
        });
    }

    // ---- engine ----

    public boolean initSDK(long appID, byte[] signKey) {
        return true;
    }

    public boolean unInitSDK() {
        return true;
    }

    public ZegoCodecCapabilityInfo[] getVideoCodecCapabilityList() {
        return new ZegoCodecCapabilityInfo[0];
    }

    // ---- callbacks ----

    public boolean setZegoRoomCallback(IZegoRoomCallback callback) {
        mRoomCallback = callback;
        return true;
    }

    public boolean setZegoLivePlayerCallback(IZegoLivePlayerCallback callback) {
        mPlayerCallback = callback;
        return true;
    }

    public boolean setZegoLivePublisherCallback(IZegoLivePublisherCallback callback) {
        mPublisherCallback = callback;
        return true;
    }

    public boolean setZegoLiveEventCallback(IZegoLiveEventCallback callback) {
        mLiveEventCallback = callback;
        return true;
    }

    public void setZegoLogInfoCallback(IZegoLogInfoCallback callback) {
        sLogInfoCallback = callback;
    }

    // ---- room ----

    public boolean loginRoom(String roomID, int role, final IZegoLoginCompletionCallback callback) {
        postLoginSuccess(callback);
        return true;
    }

    public boolean switchRoom(String roomID, String roomName, int role, final IZegoLoginCompletionCallback callback) {
        postLoginSuccess(callback);
        return true;
    }

    public boolean logoutRoom() {
        return true;
    }

    private static void postLoginSuccess(final IZegoLoginCompletionCallback callback) {
        if (callback == null) {
            return;
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLoginCompletion(0, new ZegoStreamInfo[0]);
            }
        });
    }

    // ---- local settings (kept, nothing to apply them to) ----

    public boolean setAVConfig(ZegoAvConfig config) {
        mAvConfig = config;
        return true;
    }

    public boolean setAppOrientation(int rotation) {
        return true;
    }

    public boolean setVideoMirrorMode(int mode, int channelIndex) {
        mVideoMirrorMode = mode;
        return true;
    }

    public void setAudioBitrate(int bitrate) {
    }

    public boolean setVideoKeyFrameInterval(int seconds) {
        return true;
    }

    public void setAudioChannelCount(int count) {
    }

    public void setCapturePipelineScaleMode(int mode) {
    }

    public void setLoopbackVolume(int volume) {
    }

    public boolean enableLoopback(boolean enable) {
        return true;
    }

    public boolean setPlayVolume(int volume) {
        return true;
    }

    public boolean enableRateControl(boolean enable) {
        return true;
    }

    public boolean enableTrafficControl(int properties, boolean enable) {
        return true;
    }

    public boolean enableAEC(boolean enable) {
        return true;
    }

    public boolean setLatencyMode(int mode) {
        return true;
    }

    public boolean setViewMode(int viewMode, String streamID) {
        return true;
    }

    public boolean setPreviewView(Object view) {
        return true;
    }

    public boolean setPreviewViewMode(int mode) {
        return true;
    }

    public boolean setPreviewViewBackgroundColor(int color) {
        return true;
    }

    public boolean muteAudioPublish(boolean mute, int channelIndex) {
        return true;
    }

    public boolean muteVideoPublish(boolean mute, int channelIndex) {
        return true;
    }

    // ---- devices: none here; the switches are accepted, nothing is captured ----

    public boolean setFrontCam(boolean front) {
        return true;
    }

    public boolean enableCamera(boolean enable) {
        mCameraEnabled = enable;
        return true;
    }

    public boolean enableMic(boolean enable) {
        return true;
    }

    public boolean enableTorch(boolean enable) {
        return false;
    }

    /** The preview runs (nothing is drawn) */
    public boolean startPreview() {
        return true;
    }

    public boolean stopPreview() {
        return true;
    }

    // ---- publishing: reported as published (no frames) ----

    public boolean startPublishing(String streamID, String title, int flag) {
        return startPublishing(streamID, title, flag, null);
    }

    public boolean startPublishing(String streamID, String title, int flag, String params) {
        mPublishingStreamID = streamID;
        postPublished(streamID);
        return true;
    }

    /** The publisher callback set now hears publish state 0 (publishing); no stream addresses (no media server) */
    private void postPublished(final String streamID) {
        final IZegoLivePublisherCallback callback = mPublisherCallback;
        if (callback == null) {
            return;
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPublishStateUpdate(0, streamID, new HashMap<String, Object>());
            }
        });
    }

    public boolean stopPublishing() {
        mPublishingStreamID = null;
        return true;
    }

    /** Kept with the stream while one is published */
    public boolean updateStreamExtraInfo(String extraInfo, int channelIndex) {
        return mPublishingStreamID != null;
    }

    public boolean addPublishTarget(String target, String streamID, IZegoUpdatePublishTargetCallback callback) {
        postTargetState(streamID, callback);
        return true;
    }

    public boolean deletePublishTarget(String target, String streamID, IZegoUpdatePublishTargetCallback callback) {
        postTargetState(streamID, callback);
        return true;
    }

    /** The target is updated: state 0 */
    private static void postTargetState(final String streamID, final IZegoUpdatePublishTargetCallback callback) {
        if (callback == null) {
            return;
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onUpdatePublishTargetState(0, streamID);
            }
        });
    }

    // ---- playing: reported as playing (no frames) ----

    public boolean startPlayingStream(String streamID, Object view) {
        postPlaying(streamID);
        return true;
    }

    public boolean startPlayingStream(String streamID, Object view, ZegoStreamExtraPlayInfo info) {
        postPlaying(streamID);
        return true;
    }

    /** The player callback set now hears play state 0 (playing) and the stream's video size */
    private void postPlaying(final String streamID) {
        final IZegoLivePlayerCallback callback = mPlayerCallback;
        if (callback == null) {
            return;
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPlayStateUpdate(0, streamID);
                callback.onVideoSizeChangedTo(streamID, 720, 1280);
            }
        });
    }

    public boolean stopPlayingStream(String streamID) {
        return true;
    }

    public boolean updatePlayView(String streamID, Object view) {
        return false;
    }

    public boolean activateVideoPlayStream(String streamID, boolean active) {
        return false;
    }

    public boolean activateAudioPlayStream(String streamID, boolean active) {
        return false;
    }
}
