/*
 * Manages one shared Zego live-room session for two uses: full playback of a room's stream through
 * playVideo, and a silent preview through startPreview. Playback logs into the room when the room
 * changes, starts either an RTMP stream or a stream the SDK resolves from the room ID, then
 * installs player and room callbacks that feed the caller's listeners. The instance and static
 * fields record which stream ID is active, so that stopVideo, stopPreview and playCustomRtmpUrl
 * stop the right one. playVideo and startPreview each replace the SDK's single player and room
 * callbacks, so whichever ran last receives the events.
 */
package com.welnotix.android.utils;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.TextureView;

import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.data.VideoQualityRepBean;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.CheckUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.utils.ZegoPlayStreamQualityHelper;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.PropertiesUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.zego.zegoavkit2.ZegoStreamExtraPlayInfo;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoRoomInfo;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

public class PlayerManager {
    private static PlayerManager instance;
    public static final String TAG = "play_live";

    public final static int appFlag = 16777219;

    public static final int defaultQuality = 7;
    public static final int defaultBitrate = 7;

    public static String playingStreamId = "";
    public static String playingRtmpUrl = "";

    /**
     * Room ID of the current playback. It is set only after playVideoInternal passes its checks,
     * and cleared to "" by stopVideo.
     */
    private String lastRoomId;
    private String previewRoomId;
    /**
     * Thresholds for break reporting. They are read from properties on the first quality update
     * that finds this null, then cached.
     */
    private VideoQualityRepBean qualityConfig;

    private final int mode = 1;

    /**
     * Static flag, true from a successful playVideoInternal until stopVideo. While it is false,
     * stopVideo stops nothing.
     */
    private static boolean isPlaying;
    /**
     * Readiness flag for the preview. startPreview sets it false, and any preview login, size,
     * quality or disconnect event sets it true.
     */
    private static boolean previewReady;

    public static final int unusedLevel = 9;

    /**
     * Created on the constructing thread's looper. A message with what == 1 marks the preview
     * ready; other message codes are ignored.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if(msg.what == 1) {
                previewReady = true;
            }
        }
    };

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(String streamID, int width, int height);
    }

    public interface OnPlayQualityUpdatedListener {
        void onPlayQualityUpdate2(String streamID, ZegoPlayStreamQuality quality);
    }

    public interface OnDisconnectedListener {
        void onDisconnected(int errorCode, String roomID);
    }

    public interface OnPlayStateUpdateListener {
        void onPlayStateUpdate(int stateCode, String streamID);
    }

    /**
     * Lazily creates the singleton. The second null check inside the lock stops two threads that
     * both passed the first check from each constructing an instance.
     */
    public static PlayerManager getInstance() {
        if (instance == null) {
            synchronized (PlayerManager.class) {
                if (instance == null) {
                    instance = new PlayerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Selects which ID is active: playingStreamId when true, lastRoomId when false. stopVideo,
     * playCustomRtmpUrl and setViewMode all use it.
     */
    private boolean customPlay = false;

    /**
     * Holds the delayed RTMP restart so that stopVideo can cancel it.
     */
    private Handler rtmpHandler;

    private int pendingState = 0;
    /**
     * Initializes the SDK only if it is not already initialized. The normalized server type stored
     * in preferences picks which log line is written; both branches apply the same filter
     * preference and load call.
     */
    private PlayerManager() {
        if(!ZegoApiManager.getInstance().isInitialized()) {
            int type = CheckUtils.normalizeIndex(Preferences.getInt("last_connect_server_type_key", 1));
            switch (type) {
                case 1:
                case 3:
                    ZegoApiManager.getInstance().setFilterPreference(false);
                    ZegoApiManager.getInstance().loadAndInit();
                    LogUtils.info(TAG,"initSDK 正试模式");
                    break;
                default:
                    ZegoApiManager.getInstance().setFilterPreference(false);
                    ZegoApiManager.getInstance().loadAndInit();
                    LogUtils.info(TAG, "initSDK 测试模式");
                    break;
            }
        }
    }

    public boolean isCustomPlay() {
        return customPlay;
    }

    /**
     * Plays the given room's stream with sound.
     */
    public void playVideo(final Object playerView, final String equipId, final String streamURL, final OnVideoSizeChangedListener vs,
                  final OnPlayQualityUpdatedListener pt, final OnDisconnectedListener dl, final OnPlayStateUpdateListener ps) {
        playVideoInternal(playerView, equipId, streamURL, false, vs,pt,dl,ps);
    }

    /**
     * isSilence only sets the play volume, 0 or 100. The public playVideo always passes false.
     */
    private void playVideoInternal(final Object playerView, final String equipId, final String streamURL, boolean isSilence, final OnVideoSizeChangedListener vs,
                   final OnPlayQualityUpdatedListener pt, final OnDisconnectedListener dl, final OnPlayStateUpdateListener ps) {
        LogUtils.info(TAG,"playVideo ,准备统一播放，########,mIsPlaying = "+isPlaying+",will play equipId = " + equipId+",lastId = "+lastRoomId+",mPlayerView="+playerView);

        boolean isLogIn = true;
        ZegoApiManager.getInstance().ensureInitialized();
            // The same room outside a mobile room keeps both the login and the running stream. Any
            // other case stops the old playback but keeps the login, because stopVideo(false) does
            // not log out.
            if( StringUtils.isEqual(equipId, lastRoomId)
                && !LiveCommonData.isMobileRoom()) {
                LogUtils.info(TAG,"playVideo,播放相同的流，不需要logIn");
                isLogIn = false;
            }else {
                LogUtils.info(TAG,"playVideo,播放不同的流，先停掉原来的，且需要logIn");
                stopVideo(false);
                isLogIn = true;
            }

        // These early returns come after the old stream has already stopped. On no network or a
        // null view, nothing plays and isPlaying stays false.
        if(isNetworkUnavailable())
        {
            return;
        }

        if(playerView == null)
        {
            return;
        }
            ZegoApiManager.getInstance().setPlayVolume(isSilence ? 0 : 100);
            // lastRoomId must be set before loginRoom and startPlayStream, because both read it as
            // the room and stream ID.
            lastRoomId = equipId;
        isPlaying = true;

        if(isLogIn) {
            LogUtils.info(TAG, "playVideo,准备loginRoom, roomId= "+lastRoomId);
            // The completion callback only logs. startPlayStream runs at once, without waiting for
            // the login result.
            ZegoApiManager.getInstance().getLiveRoom().loginRoom(lastRoomId, 2, new IZegoLoginCompletionCallback() {
                @Override
                public void onLoginCompletion(int errorCode, ZegoStreamInfo[] zegoStreamInfos) {
                    LogUtils.info(TAG, "playVideo,loginRoom完成, Code= " + errorCode);
                }
            });
        }

        startPlayStream(streamURL,playerView);//播放流

        // Replaces any player callback installed by an earlier playVideo or startPreview.
        ZegoApiManager.getInstance().getLiveRoom().setZegoLivePlayerCallback(new IZegoLivePlayerCallback() {
            @Override
            public void onPlayStateUpdate(int stateCode, String streamID) {
                // Records the time and the latest state code in shared live data before forwarding
                // them to the listener.
                LiveCommonData.zegoTime = System.currentTimeMillis();
                LiveCommonData.pullTime = stateCode;
                LogUtils.debug(TAG,"拉流状态更新 Code = " + stateCode +" streamID:"+streamID);
                if(ps != null)
                {
                    ps.onPlayStateUpdate(stateCode, streamID);
                }
            }

            @Override
            public void onVideoSizeChangedTo(String streamID, int width, int height) {
                // Any non-empty stream ID that contains "_" switches customPlay on. Otherwise it
                // is switched off, whatever startPlayStream chose.
                customPlay = !TextUtils.isEmpty(streamID) && streamID.contains("_");
                LogUtils.info(TAG, "onVideoSizeChanged s = " + streamID+",width="+width+",height="+height+",isCustomPlay="+customPlay);
                if(vs != null)
                {
                    // The listener receives the streamURL the caller passed in, not the SDK's
                    // streamID. The same holds for the quality and disconnect listeners.
                    vs.onVideoSizeChanged(streamURL,width,height);
                }
            }

            @Override
            public void onPlayQualityUpdate(String streamID, ZegoPlayStreamQuality quality) {
                ZegoPlayStreamQualityHelper.reportPlayQuality(streamID,quality);
                if(pt != null)
                {
                    pt.onPlayQualityUpdate2(streamURL,quality);
                }
                if(qualityConfig == null)
                    qualityConfig = PropertiesUtils.getVideoQualityReport();

                if(qualityConfig != null) {
                    // A break is reported when the decode frame rate is at or below the configured
                    // fps and the quality value is at or above the configured quality. For
                    // example, with thresholds of fps 5 and quality 2, an update with vdecFps 3
                    // and quality 3 is reported, while vdecFps 6 is not.
                    if(quality.vdecFps <= qualityConfig.getFps() && quality.quality >= qualityConfig.getQuality()) {
                        LiveCommonData.lastPlayDuration = System.currentTimeMillis();
                        SensorsUtils.getCurrentInstance();
                        SensorsUtils.reportPullBreakTime(streamID, LiveCommonData.playStartTime, LiveCommonData.lastPlayDuration, quality, qualityConfig, PreferenceUtil.getInstance().getZegoUserId());
                    }
                }
            }

            @Override
            public void onInviteJoinLiveRequest(int requestID, String fromUserID, String fromUserName, String roomID) {
                String content = "连麦请求序列号:" + requestID + "  fromUserID:" + fromUserID + " fromUserName:" + fromUserName + " roomID:" + roomID;
                LogUtils.debug(TAG,"收到连麦邀请  " + content);
            }

            @Override
            public void onRecvEndJoinLiveCommand(String fromUserID, String fromUserName, String roomID) {
                String content = "fromUserID:" + fromUserID + " fromUserName:" + fromUserName + " roomID:" + roomID;
                LogUtils.debug(TAG,"收到结束连麦的指令  " + content);
            }
        });

        ZegoApiManager.getInstance().getLiveRoom().setZegoRoomCallback(new IZegoRoomCallback() {
            @Override
            public void onKickOut(int reason, String roomID, String customReason) {
                // Being kicked out finishes the current activity and shows the login-failed dialog
                // with code 1505. With no current activity, nothing happens.
                if (ActivityManager.getInstance().getCurrentActivity() != null) {
                    ActivityManager.getInstance().getCurrentActivity().finish();
                    UserUtils.showLoginFailedDialog(ResultCode.ERROR_CODE_1505.getCode());
                }
            }

            @Override
            public void onDisconnect(int errorCode, String roomID) {
                LogUtils.debug(TAG,"onDisconnect,errerCode="+errorCode);
                if(dl != null)
                {
                    dl.onDisconnected(errorCode,streamURL);
                }
            }

            @Override
            public void onStreamUpdated(int type, ZegoStreamInfo[] zegoStreamInfos, String roomID) {

            }

            @Override
            public void onStreamExtraInfoUpdated(ZegoStreamInfo[] zegoStreamInfos, String roomID) {

            }

            @Override
            public void onRecvCustomCommand(String userID, String userName, String content, String roomID) {

            }

            @Override
            public void onRoomInfoUpdated(ZegoRoomInfo zegoRoomInfo, String roomID) {

            }

            @Override
            public void onTempBroken(int errorCode, String roomID) {

            }

            @Override
            public void onReconnect(int errorCode, String roomID) {

            }

            @Override
            public void onNetworkQuality(String userID, int txQuality, int rxQuality) {

            }

            @Override
            public void onTokenWillExpired(String roomID, int remainTimeInSecond) {

            }
        });
    }

    /**
     * The playback start time is recorded even for an empty URL. In that case no stream starts,
     * but setViewMode still runs with the current customPlay and IDs.
     */
    private void startPlayStream(String playUrl, Object playerView) {
        LiveCommonData.ijPlayerTime = System.currentTimeMillis();
        if (!TextUtils.isEmpty(playUrl)) {
            // Any URL containing "rtmp" is played directly through extraInfo.rtmpUrls. Other URLs
            // are ignored apart from logging, and the SDK resolves the stream from lastRoomId.
            if (playUrl.contains("rtmp")) {
                ZegoStreamExtraPlayInfo extraInfo = new ZegoStreamExtraPlayInfo();
                extraInfo.params = "";
                extraInfo.rtmpUrls = new String[]{playUrl};
                String id;
                if(LiveCommonData.isPrivate())
                {
                    customPlay = true;
                    playingRtmpUrl = playUrl;
                    id = playUrl.substring(playUrl.lastIndexOf("/") + 1);
                    playingStreamId = id;
                    LogUtils.info(TAG,"播放连麦视频 zegoRoomId = "+id+",streamId = "+playUrl);
                }else
                {
                    customPlay = false;
                    // A non-private RTMP play uses the room ID as its stream ID, and
                    // playingStreamId is left unchanged.
                    id = lastRoomId;
                    LogUtils.info(TAG,"播放普通视频 zegoRoomId = "+id+",streamId = "+playUrl);
                }
                ZegoApiManager.getInstance().getLiveRoom().startPlayingStream(id, playerView, extraInfo);
            } else {
                LogUtils.info(TAG,"即构内部计算流地址，播放普通视频 zegoRoomId = "+lastRoomId+",streamId = "+playUrl);
                    ZegoApiManager.getInstance().getLiveRoom().startPlayingStream(lastRoomId, playerView);
                    customPlay = false;
            }
        }
        // The view mode must target the same ID that was just started, which customPlay selects.
        ZegoApiManager.getInstance().getLiveRoom().setViewMode(mode, customPlay ? playingStreamId : lastRoomId);
    }


    public boolean isNetworkUnavailable()
    {
        // The network counts as down when it is reported unavailable or its type is -1. In that
        // case a toast is shown as a side effect.
        if (!EnvironmentUtils.Network.isAvailable() || EnvironmentUtils.Network.getNetworkType() ==-1)
        {
            PromptUtils.showToast("没有网络，请连接网络");
            return true;
        }
        return false;
    }


    public String getLastRoomId() {
        return lastRoomId;
    }

    public String getPreviewRoomId() {
        return previewRoomId;
    }

    public void updatePlayView(String streamId, Object playerView) {
        ZegoApiManager.getInstance().getLiveRoom().updatePlayView(streamId, playerView);
    }


    public void setCustomPlay(boolean customPlay) {
        this.customPlay = customPlay;
    }

    public void setPreviewRoomId(String previewRoomId) {
        this.previewRoomId = previewRoomId;
    }

    public boolean isPreviewReady() {
        return previewReady;
    }

    /**
     * Stops the current stream, chosen by customPlay, then after 2000 ms restarts playback on
     * textureView from playingRtmpUrl. playingRtmpUrl holds the URL from the last private RTMP
     * play, because stopVideo never clears it. The restart forces customPlay on so that a later
     * stop targets the RTMP stream ID.
     */
    public void playCustomRtmpUrl(final TextureView textureView) {
        if(!customPlay) {
            ZegoApiManager.getInstance().getLiveRoom().stopPlayingStream(lastRoomId);
            LogUtils.info(TAG,"playCustomRtmpUrl url="+lastRoomId);
        }else
        {
            ZegoApiManager.getInstance().getLiveRoom().stopPlayingStream(playingStreamId);
            LogUtils.info(TAG,"playCustomRtmpUrl url="+playingStreamId);
        }
        // A new handler is created on each call. stopVideo cancels only the one stored here.
        rtmpHandler = new Handler();
        rtmpHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ZegoStreamExtraPlayInfo extraInfo = new ZegoStreamExtraPlayInfo();
                extraInfo.params = "";
                extraInfo.rtmpUrls = new String[]{playingRtmpUrl};
                String id = playingRtmpUrl.substring(playingRtmpUrl.lastIndexOf("/") + 1);
                ZegoApiManager.getInstance().getLiveRoom().startPlayingStream(id, textureView, extraInfo);
                playingStreamId = id;
                customPlay = true;
            }
        },2000);
    }

    /**
     * Cancels a pending rtmp restart; beyond that, does nothing unless a playVideo call got past
     * its checks. isStop also logs out of the room;
     * otherwise the login is kept for the next play.
     */
    public void stopVideo(boolean isStop) {
        LogUtils.info(TAG,"stopVideo mIsPlaying= "+isPlaying + ",停掉 roomId = " +(customPlay ? playingStreamId : lastRoomId)+",needLogOut="+isStop);
        // The pending RTMP restart is cancelled even when nothing is playing, so a delayed restart
        // cannot resume after a stop.
        if (rtmpHandler != null) {
            rtmpHandler.removeCallbacksAndMessages(null);
        }
        if(isPlaying) {
            // Both IDs are stopped because either may be active, depending on customPlay. Empty
            // IDs are skipped.
            if (!TextUtils.isEmpty(playingStreamId)) {
                ZegoApiManager.getInstance().getLiveRoom().stopPlayingStream(playingStreamId);
            }
            if (!TextUtils.isEmpty(lastRoomId)) {
                ZegoApiManager.getInstance().getLiveRoom().stopPlayingStream(lastRoomId);
            }
            customPlay = false;
            if (isStop) {
                LogUtils.info(TAG,"stopVideo,logoutRoom !!!!");
                ZegoApiManager.getInstance().logoutRoom();
            }
            // Clearing lastRoomId makes the next playVideo treat any non-empty room as new, so it
            // logs in again. playingStreamId and playingRtmpUrl are kept.
            lastRoomId = "";
            ZegoApiManager.getInstance().setPlayVolume(0);
            // Detaching the player callback stops later SDK events from reaching the old
            // listeners.
            ZegoApiManager.getInstance().getLiveRoom().setZegoLivePlayerCallback(null);
            isPlaying = false;
        }
    }

    /**
     * The preview always restarts: the previous preview is stopped and readiness reset before the
     * checks. On no network or a null view, the method returns with previewReady still false.
     * Volume is set to 0 before login, so the preview is silent.
     */
    public void startPreview(final Object playerView, String previewRoomId, final String streamURL) {

        ZegoApiManager.getInstance().ensureInitialized();
                LogUtils.info(TAG,"首页预览,播放不同的流，先停掉原来的，且需要logIn");
                stopPreview();
                previewReady = false;

        if(isNetworkUnavailable())
        {
            return;
        }

        if(playerView == null)
        {
            return;
        }
        ZegoApiManager.getInstance().setPlayVolume(0);
        this.previewRoomId = previewRoomId;
        LogUtils.info(TAG,"首页预览,准备loginRoom, previewRoomId = "+this.previewRoomId);
        ZegoApiManager.getInstance().getLiveRoom().loginRoom(this.previewRoomId, 2, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int errorCode, ZegoStreamInfo[] zegoStreamInfos) {
                LogUtils.info(TAG,"首页预览,loginRoom完成, Code = " + errorCode);
                // Readiness is set whatever the login result, so a failed login still reports
                // ready. The stream starts only when errorCode is 0.
                previewReady = true;
                if(errorCode == 0) {
                    startPreviewStream(streamURL,playerView);
                }
            }
        });

        // Overwrites the playback callbacks. After this, playVideo's listeners receive no events
        // until playVideo runs again.
        ZegoApiManager.getInstance().getLiveRoom().setZegoLivePlayerCallback(new IZegoLivePlayerCallback() {
            @Override
            public void onPlayStateUpdate(int stateCode, String streamID) {
                LogUtils.debug(TAG,"首页预览,拉流状态更新 Code = " + stateCode +" streamID:"+streamID);
            }

            @Override
            public void onVideoSizeChangedTo(String streamID, int width, int height) {
                previewReady = true;
                LogUtils.info(TAG, "首页预览,onVideoSizeChanged s = " + streamID+",width="+width+",height="+height);
            }

            @Override
            public void onPlayQualityUpdate(String streamID, ZegoPlayStreamQuality zegoPlayStreamQuality) {
                ZegoPlayStreamQualityHelper.reportPlayQuality(streamID,zegoPlayStreamQuality);
                previewReady = true;
            }

            @Override
            public void onInviteJoinLiveRequest(int requestID, String fromUserID, String fromUserName, String roomID) {

            }

            @Override
            public void onRecvEndJoinLiveCommand(String fromUserID, String fromUserName, String roomID) {

            }
        });
        ZegoApiManager.getInstance().getLiveRoom().setZegoRoomCallback(new IZegoRoomCallback() {
            @Override
            public void onKickOut(int reason, String roomID, String customReason) {
                if (ActivityManager.getInstance().getCurrentActivity() != null) {
                    ActivityManager.getInstance().getCurrentActivity().finish();
                    UserUtils.showLoginFailedDialog(ResultCode.ERROR_CODE_1505.getCode());
                }
            }

            @Override
            public void onDisconnect(int errorCode, String roomID) {
                LogUtils.debug(TAG,"首页预览,onDisconnect,errerCode="+errorCode);
                // A disconnect also marks the preview ready, so a waiting caller is not blocked.
                previewReady = true;
            }

            @Override
            public void onStreamUpdated(int type, ZegoStreamInfo[] streamList, String roomID) {

            }

            @Override
            public void onStreamExtraInfoUpdated(ZegoStreamInfo[] streamList, String roomID) {

            }

            @Override
            public void onRecvCustomCommand(String userID, String userName, String content, String roomID) {

            }

            @Override
            public void onRoomInfoUpdated(ZegoRoomInfo info, String roomID) {

            }

            @Override
            public void onTempBroken(int errorCode, String roomID) {

            }

            @Override
            public void onReconnect(int errorCode, String roomID) {

            }

            @Override
            public void onNetworkQuality(String userID, int txQuality, int rxQuality) {

            }

            @Override
            public void onTokenWillExpired(String roomID, int remainTimeInSecond) {

            }
        });
    }

    /**
     * Runs only after a successful preview login. An empty streamURL skips starting the stream,
     * but the view mode is still applied to previewRoomId.
     */
    private void startPreviewStream(String streamURL,Object playerView) {
        if (!TextUtils.isEmpty(streamURL)) {
            LogUtils.info(TAG, "首页准备预览,即构内部计算流地址，播放普通视频 zegoRoomId = " + previewRoomId+",streamId = "+streamURL);
            ZegoApiManager.getInstance().getLiveRoom().startPlayingStream(previewRoomId, playerView);
        }
            ZegoApiManager.getInstance().getLiveRoom().setViewMode(mode, previewRoomId);
    }

    public void stopPreview() {
        LogUtils.info(TAG,"停止首页预览 ,停掉 previewRoomId = " + previewRoomId);

        // Does nothing while no preview is recorded. Clearing previewRoomId makes a repeated call
        // a no-op, and startPreview relies on this when nothing was previewed.
        if (!TextUtils.isEmpty(previewRoomId)) {
            ZegoApiManager.getInstance().getLiveRoom().stopPlayingStream(previewRoomId);
            previewReady = false;
            previewRoomId = "";
        }
    }


}
