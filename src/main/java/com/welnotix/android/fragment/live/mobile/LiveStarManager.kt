package com.welnotix.android.fragment.live.mobile

import android.app.Activity
import android.media.MediaPlayer
import android.view.View
import com.welnotix.android.IToolsAidlInterface
import com.welnotix.android.aidl.RemoteBinderPool
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.cloudapi.LiveAPI
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.LianmaiInfo
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.cloudapi.result.LiveOnResult
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.NetCallBack
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV2Service
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.ZegoApiManager

/**
 * The star's side of a live stream: camera preview, mic/camera/sound switches, publishing the
 * stream and the tools service that keeps the live time. The room screens (and the 神豪 and stage
 * managers, which extend it) drive it; the stream itself goes through ZegoApiManager.
 */
open class LiveStarManager : OnDataChangeObserver {

    protected var activity: Activity? = null
    private var previewView: View? = null

    private var micEnabled = true
    private var audioEnabled = true
    private var videoEnabled = true
    private var locationEnabled = true
    private var frontCam = true
    private var liveStarted = false
    private var streamingActive = false
    private var requesting = false
    private var previewing = false
    private var liveMode = 0
    private var publicRoom = true
    private var roomTitle: String = ""
    private var startAsked = false
    private var roomId: String? = null
    private var musicPlayer: MediaPlayer? = null

    /** Where the stream is pushed, and its key; set for the stream being published. */
    var pushUrl: String? = null
    var pushKey: String? = null

    /** The tools process (live time, heartbeat); bound by bindToolsService. */
    var toolsAidl: IToolsAidlInterface? = null

    companion object {
        private const val TAG = "LiveStarManager"

        /**
         * Pull addresses of the star's current stream, for a mic link with another star. Never null: the
         * mic-link calls (LianmaiHelper) read them as they are, empty while no addresses are known.
         */
        private var pullUrls: Message.LianMaiStart.Data.PullUrls? = JSONUtils.fromJson(
            "{\"rtmp_url\":\"\",\"hls_url\":\"\",\"flv_url\":\"\"}", Message.LianMaiStart.Data.PullUrls::class.java)

        @JvmStatic
        fun getPullUrls(): Message.LianMaiStart.Data.PullUrls? = pullUrls
    }

    fun attachActivity(activity: Activity?) {
        this.activity = activity
    }

    fun setPreviewView2(view: View?) {
        previewView = view
    }

    fun startPreview2() {
        val liveRoom = ZegoApiManager.getInstance().liveRoom
        liveRoom.setPreviewView(previewView)
        liveRoom.enableCamera(true)
        liveRoom.startPreview()
        previewing = true
    }

    fun stopPreview2() {
        ZegoApiManager.getInstance().liveRoom.stopPreview()
        previewing = false
    }

    /** Shows the running preview in the view last set by setPreviewView2, without restarting it. */
    fun refreshPreview() {
        ZegoApiManager.getInstance().liveRoom.setPreviewView(previewView)
    }

    /** True between startPreview2 and stopPreview2. */
    fun isPreviewing(): Boolean = previewing

    fun isMicEnabled(): Boolean = micEnabled

    fun setMicEnabled(enabled: Boolean) {
        micEnabled = enabled
        enableMic(enabled)
    }

    fun enableMic(enabled: Boolean) {
        ZegoApiManager.getInstance().liveRoom.enableMic(enabled)
    }

    /** The video's mirror option (更多 › 镜像), not the camera: enableVideo switches the camera. */
    fun isVideoEnabled(): Boolean = videoEnabled

    fun setVideoEnabled(enabled: Boolean) {
        videoEnabled = enabled
        ZegoApiManager.getInstance().setVideoMirror(enabled)
    }

    fun enableVideo(enabled: Boolean) {
        ZegoApiManager.getInstance().liveRoom.enableCamera(enabled)
    }

    /**
     * Sound of the streams played in the room.
     */
    fun isAudioEnabled(): Boolean = audioEnabled

    fun setAudioEnabled(enabled: Boolean) {
        audioEnabled = enabled
        ZegoApiManager.getInstance().liveRoom.setPlayVolume(if (enabled) 100 else 0)
    }

    fun isLocationEnabled(): Boolean = locationEnabled

    fun setLocationEnabled(enabled: Boolean) {
        locationEnabled = enabled
    }

    fun setPublicRoom(isPublic: Boolean) {
        publicRoom = isPublic
    }

    fun setRoomTitle(title: String) {
        roomTitle = title
    }

    fun toggleFrontCam() {
        frontCam = !frontCam
        ZegoApiManager.getInstance().setFrontCamera(frontCam)
    }

    fun isLiveStarted(): Boolean = liveStarted

    fun setLiveStarted(started: Boolean) {
        liveStarted = started
    }

    fun setStreamingActive(active: Boolean) {
        streamingActive = active
    }

    fun setLiveMode(mode: Int) {
        liveMode = mode
    }

    fun setRequesting(requesting: Boolean) {
        this.requesting = requesting
    }

    /** True while an application to go on mic waits for its answer. */
    fun isRequesting(): Boolean = requesting

    /** True while the local stream is being published. */
    fun isRecording(): Boolean = streamingActive

    /**
     * Attaches the room's activity (the stage's manager); the stage's own code starts the stream where the user
     * asks for it, not this.
     */
    fun requestStreamInfo(activity: Activity?) {
        attachActivity(activity)
    }

    /**
     * Asks for the star's room info (cover, title); the answer comes as REQUEST_LIVE_STAR_INFO_SUCCESS,
     * and then the live starts (startLive). From then on the mic link's stream data is reported (reportLianmaiCdn).
     */
    fun requestStarInfo() {
        startAsked = true
        DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIVE_LIANMAI_CDN_DATA, this)
        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_STAR_INFO, UserUtils.getUserId()))
    }

    /**
     * Joins the stream room of the live (the star's id, or the stage stream).
     */
    fun initLiveRoom(roomId: String) {
        this.roomId = roomId
        ZegoApiManager.getInstance().setUserInfo(UserUtils.getUserId().toString())
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ROOM_ONDESTORY, this)
    }

    /**
     * Starts the live: publishes the star's own stream.
     */
    fun startLive() {
        if (liveStarted) return
        val streamId = UserUtils.getUserId().toString()
        publishStream(streamId)
        startLiveOnServer(null, pushUrl, null, streamId)
    }

    fun stopLive() {
        if (liveStarted) {
            LiveAPI.stopLive(UserUtils.getUserId().toString(), UserUtils.getUserId())
                .execute(object : RequestCallback<BaseResult> {
                    override fun onRequestSuccess(result: BaseResult?) {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LIVE_STOP)
                    }

                    override fun onRequestFailure(result: BaseResult?) {
                        LogUtils.info(TAG, "live off failed")
                    }
                })
        }
        stopPublish()
        setLiveStarted(false)
        stopToolsService()
    }

    open fun publishStream(streamId: String) {
        val liveRoom = ZegoApiManager.getInstance().liveRoom
        liveRoom.enableCamera(true)
        liveRoom.enableMic(micEnabled)
        liveRoom.startPublishing(streamId, roomTitle, 0)
        streamingActive = true
    }

    /**
     * Tells the server that the stream is up (live/on); on its answer the live counts as started
     * (ISSUE_LIVE_START) and the tools service starts keeping its time.
     */
    open fun startLiveOnServer(httpH264: String?, rtmpUrl: String?, httpFlv: String?, streamId: String?) {
        LiveAPI.startLive(UserUtils.getTokenKey(), UserUtils.getUserId(), publicRoom, liveMode, 0, rtmpUrl, httpH264,
            httpFlv, null, roomTitle, false).execute(object : RequestCallback<LiveOnResult> {
            override fun onRequestSuccess(result: LiveOnResult?) {
                setLiveStarted(true)
                setRequesting(false)
                startToolsService()
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LIVE_START)
            }

            override fun onRequestFailure(result: LiveOnResult?) {
                setRequesting(false)
                PromptUtils.showToast(result?.message ?: "开播失败，请稍后重试")
            }
        })
    }

    fun stopPublish() {
        ZegoApiManager.getInstance().liveRoom.stopPublishing()
        streamingActive = false
    }

    fun stopStreaming() {
        stopLive()
        stopPreview2()
    }

    fun bindToolsService() {
        if (toolsAidl == null) {
            try {
                toolsAidl = IToolsAidlInterface.Stub.asInterface(
                    RemoteBinderPool.getInstance(BaseApplication.getApplication())?.queryBinder(1)
                )
            } catch (e: Exception) {
                LogUtils.info(TAG, "tools service not bound: $e")
            }
        }
    }

    open fun startToolsService() {
        bindToolsService()
    }

    fun stopToolsService() {
        toolsAidl = null
    }

    /**
     * Plays a song from a file into the live (as background music).
     */
    fun playMusic(path: String?) {
        musicPlayer?.release()
        musicPlayer = null
        if (path.isNullOrEmpty()) return
        try {
            musicPlayer = MediaPlayer().also { musicPlayer = it }.apply {
                setDataSource(path)
                prepare()
                start()
            }
        } catch (e: Exception) {
            LogUtils.info(TAG, "music not played: $e")
            musicPlayer?.release()
            musicPlayer = null
        }
    }

    /**
     * Reports the star's stream for the mic link (LianmaiHelper's ISSUE_LIVE_LIANMAI_CDN_DATA); once it is taken, an
     * invite the star accepted is agreed to (ISSUE_lIANMAI_SND_AGREE, which the invite and match dialogs send).
     */
    private fun reportLianmaiCdn(info: LianmaiInfo) {
        RetrofitManager.getApiService(APIConfig.getLavaApiV2Url(), ApiV2Service::class.java)
            .reportSingleStreamCdn(lianmaiInfo = info).enqueue(object : NetCallBack<BaseResult>() {
                override fun onRequestSuccess(result: BaseResult?) {
                    if (!info.handleLianMaiAgree) {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_lIANMAI_SND_AGREE)
                    }
                }

                override fun onRequestFailure(result: BaseResult?) {
                    LogUtils.info(TAG, "lian mai cdn not reported: ${result?.message}")
                }
            })
    }

    override fun onDataChanged(issue: IssueKey, o: Any?) {
        if (issue == IssueKey.ISSUE_ROOM_ONDESTORY) {
            destroy()
        } else if (issue == IssueKey.ISSUE_LIVE_LIANMAI_CDN_DATA) {
            reportLianmaiCdn(o as LianmaiInfo)
        } else if (issue == IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS && startAsked) {
            startAsked = false
            startLive()
        }
    }

    open fun destroy() {
        DataChangeNotification.getInstance().removeObserver(this)
        if (liveStarted) {
            stopLive()
        }
        stopPreview2()
        musicPlayer?.release()
        musicPlayer = null
        activity = null
    }

}
