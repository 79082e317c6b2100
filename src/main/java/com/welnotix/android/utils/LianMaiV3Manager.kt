/*
 * Manages the v3 mic-link (lianmai) flow in a live room. It listens for lianmai socket messages
 * through DataChangeNotification, passes each to one of three optional listeners and reports it to
 * MemeReporter. It also drives Zego audio publishing and stream playback, and keeps a heartbeat
 * running either in a bound remote service or locally on the main looper. The constructor
 * registers observers, installs Zego callbacks and tries to bind the remote interface, and
 * release() undoes all three. refreshPlayingStreams reads micRequestResult, which
 * fetchMicRequestResult or saveMicRequestResult must fill first, and it uses playingList to stop
 * the streams it started last time.
 */
package com.welnotix.android.utils

import android.content.Context
import android.os.DeadObjectException
import android.os.Handler
import android.os.Looper
import com.welnotix.android.ILianmaiInterface
import com.welnotix.android.aidl.RemoteBinderPool
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.EventParam
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.cloudapi.result.LianmaiV3UserInfo
import com.welnotix.android.cloudapi.result.MicRequestResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.modules.live.lianmaiTag
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.report.SOCKET_AGREE_V3
import com.welnotix.android.framework.utils.report.SOCKET_BROKE_V3
import com.welnotix.android.framework.utils.report.SOCKET_DISAGREE_V3
import com.welnotix.android.framework.utils.report.SOCKET_END_V3
import com.welnotix.android.framework.utils.report.SOCKET_INVITE_V3
import com.welnotix.android.framework.utils.report.SOCKET_MIXFLOW_V3
import com.welnotix.android.framework.utils.report.USER_LIANMAI_V3
import com.welnotix.android.framework.utils.report.USER_PUSHSTREAM_V3
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.zegoPlayer.StreamPlayerManager
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback
import com.zego.zegoliveroom.callback.IZegoRoomCallback
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality
import com.zego.zegoliveroom.entity.ZegoRoomInfo
import com.zego.zegoliveroom.entity.ZegoStreamInfo

/**
 *  v3 连麦功能管理
 */
class LianMaiV3Manager : OnDataChangeObserver {
    /**
     * Created on the first startAudioHeatBeat call and bound to the main looper. stopAudioHeatBeat
     * clears its queue, which ends the heartbeat loop.
     */
    private var handler: Handler? = null
    /**
     * Proxy to the remote lianmai service. It stays null until binding succeeds and is set back to
     * null after a DeadObjectException, so the next ensureInterfaceBound queries the pool again.
     */
    private var lianmaiInterface: ILianmaiInterface? = null
    var context: Context
    val logTag: String = "LianMaiV3Manager"
    /**
     * Users whose streams the last refreshPlayingStreams call started, including the current user
     * if they appear in connected_list. The next refresh stops all of them before starting new
     * ones.
     */
    private var playingList = mutableListOf<LianmaiV3UserInfo>() //当前播放流厂列表


    /**
     * Order of setup: observers first, then Zego callbacks, then binding. If binding fails here,
     * later calls retry it, and startLianmai falls back to the local heartbeat.
     */
    constructor(context: Context) {
        this.context = context
        registerDataObservers()
        initZegoCallbacks()
        ensureInterfaceBound()
    }

    /**
     * 绑定远程连麦服务接口
     */
    private fun ensureInterfaceBound(): Boolean {

        // The pool is only queried while no proxy is cached. Once set, the proxy is reused until
        // startLianmai clears it.
        if (this.lianmaiInterface == null) {

            // The !! throws if the pool instance is null. A null binder for code 4 leaves the
            // proxy unset, so the method returns false.
            val binderPool = RemoteBinderPool.getInstance(context)!!
            val binder = binderPool.queryBinder(4)
            if (binder != null) {
                this.lianmaiInterface = ILianmaiInterface.Stub.asInterface(binder)
            }
        }
        return (this.lianmaiInterface != null)

    }

    /**
     * 心跳
     */
    private fun sendLianmaiHeatBeat(userId: Long, roomId: Long) {

        // Status request sent on each heartbeat tick, retried via retry(3). Both outcomes are
        // ignored, so a failed beat is not visible to callers.
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiHostService::class.java)
            .lianmaiStatus(userId, roomId)
            .setClass(BaseResult::class.java)
            .retry(3)
            .enqueue(object : RequestCallback<BaseResult> {
                override fun onRequestSuccess(result: BaseResult?) {}
                override fun onRequestFailure(result: BaseResult?) {}
            })
    }

    fun startAudioHeatBeat(userId: Long, roomId: Long) {
        LogUtils.debug(logTag, "startAudioHeatBeat ")
        // Clearing pending callbacks before posting keeps only one heartbeat loop alive. Without
        // it, a second call would start a parallel loop and double the request rate.
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        } else {
            handler!!.removeCallbacksAndMessages(null)
        }
        // The runnable reposts itself. Beats go out at 0 s, 5 s, 10 s and so on until
        // stopAudioHeatBeat removes it from the queue.
        handler!!.post(object : Runnable {
            override fun run() {
                sendLianmaiHeatBeat(userId, roomId)
                handler?.postDelayed(this, 5 * 1000) // 5秒后再次执行
            }
        })
    }

    /**
     * 开始推流
     */
    fun startPublish() {

        // Any current publish is stopped first, so each call sets up publishing from scratch
        // instead of stacking onto a running stream.
        this.stopPublish()

        // Audio-only setup: one audio channel, mic on, camera off, echo cancellation on.
        ZegoApiManager.getInstance().getLiveRoom().enableTrafficControl(1, true)
        ZegoApiManager.getInstance().getLiveRoom().setAudioChannelCount(1)
        ZegoApiManager.getInstance().getLiveRoom().enableMic(true)
        ZegoApiManager.getInstance().getLiveRoom().enableCamera(false)
        ZegoApiManager.getInstance().getLiveRoom().setLatencyMode(2)
        ZegoApiManager.getInstance().getLiveRoom().enableAEC(true)
        // The stream ID is the current user's ID as a string. refreshPlayingStreams on other
        // clients plays streams by user_id.toString(), so the two must match.
        ZegoApiManager.getInstance().getLiveRoom().startPublishing(UserUtils.getUserId().toString(), "", 2)

    }


    /**
     * 开始连麦
     */
    fun startLianmai() {
        // The remote service runs the heartbeat when it can be bound. The binder call happens on
        // an IO thread, not the caller's.
        if (ensureInterfaceBound()) {
            Manager.getInstance().executeOnIo(Runnable {
                try {
                    lianmaiInterface?.startAudioHeatBeat(UserUtils.getUserId(), LiveCommonData.getStarId());
                } catch (e: DeadObjectException) {
                    e.printStackTrace()
                    lianmaiInterface = null
                    Handler(Looper.getMainLooper()).post {
                        startAudioHeatBeat(UserUtils.getUserId(), LiveCommonData.getStarId())
                    }
                }
            })
        } else {
            // Binding failed, so the heartbeat runs locally from the start.
            startAudioHeatBeat(UserUtils.getUserId(), LiveCommonData.getStarId())
        }
    }

    /**
     * With the time-adjusted flag set, playback is rebuilt right here from micRequestResult.
     * Otherwise mixInfo is re-published under the USERPLAYING key, which this class does not
     * observe, so it does not loop back into onDataChanged.
     */
    fun handleMixFlow(mixInfo: Message.LianMaiMixFlowV3) {
        if (LiveCommonData.isTimeAdjusted()) {
            refreshPlayingStreams()
        } else {
            DataChangeNotification.getInstance()
                .notifyDataChanged(IssueKey.ISSUE_LIANMAI_MIXFlow_V3_USERPLAYING, mixInfo)
        }
    }

    /**
     * 停止主播端连麦状态心跳保存进程中
     */
    fun stopAudioHeatBeat() {
        LogUtils.debug(logTag, "stopAudioHeatBeat ")
        // Removes every pending callback, which ends the self-reposting heartbeat. If the
        // heartbeat never started, the handler is null and nothing happens.
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * 停止推流
     */
    fun stopPublish() {
        ZegoApiManager.getInstance().getLiveRoom().stopPublishing()
    }

    /**
     * Stops both heartbeat paths, because startLianmai may have used either one. The remote stop
     * runs on IO only when the interface binds, and its exceptions are only printed.
     */
    fun disconnectLianmai() {
        if (ensureInterfaceBound()) {
            Manager.getInstance().executeOnIo {
                try {
                    lianmaiInterface?.stopAudioHeatBeat();
                } catch (e: Exception) {
                    e.printStackTrace()

                }

            }

        }
        stopAudioHeatBeat()
    }

    /**
     * 保存当前连麦列表
     */
    var micRequestResult: MicRequestResult? = null
    /**
     * Overwrites any earlier result. refreshPlayingStreams reads connected_list from this value.
     */
    fun saveMicRequestResult(micBean: MicRequestResult) {
        micRequestResult = micBean
    }

    /**
     * Cancels in-flight requests tagged with logTag, such as fetchMicRequestResult, before
     * stopping the heartbeats.
     */
    fun cancelLianmai() {
        RetrofitManager.cancelWithTag(logTag)
        disconnectLianmai()
    }


    /**
     * Rebuilds playback in three steps: stop the previous connected streams, play every connected
     * user except self, and for viewers replay the owner's stream into the shared texture view.
     */
    fun refreshPlayingStreams() {
        // The device counts as the star when the room owner ID equals the current user ID. In that
        // case the owner stream is neither stopped nor replayed, because the star publishes rather
        // than plays it.
        val isStarLianmai = LiveCommonData.getOwnerId().toLong() == UserUtils.getUserId()
        if (!isStarLianmai){
            StreamPlayerManager.stopCurrentStream()
        }
        // Stream IDs are user IDs. For example, a previous entry with user_id 42 stops stream
        // "42".
        for (presenterInfo in playingList) {
            LogUtils.info(
                lianmaiTag,
                "停止当前playingList用户列表：" + presenterInfo.nickname + "-" + presenterInfo.user_id
            )
            ZegoApiManager.getInstance().getLiveRoom()
                .stopPlayingStream(presenterInfo.user_id.toString())
        }
        // A null micRequestResult or connected_list starts no streams. The current user is
        // skipped, since their own audio is published, not played.
        for (presenterInfo in micRequestResult?.connected_list ?: emptyList()){
            if (UserUtils.getUserId() != presenterInfo.user_id)
            {
                LogUtils.info(
                    lianmaiTag,
                    "上麦：" + presenterInfo.nickname + "-" + presenterInfo.user_id
                )
                ZegoApiManager.getInstance().getLiveRoom().startPlayingStream(
                    presenterInfo.user_id.toString(), null
                )
            }
        }
        // For viewers, the owner's stream is played again into currentTextureView, replacing the
        // one stopped at the top of this method.
        if (!isStarLianmai) {
            ZegoApiManager.getInstance().getLiveRoom().startPlayingStream(
                LiveCommonData.getOwnerId().toString(), StreamPlayerManager.currentTextureView
            )
        }
        // playingList is replaced only when connected_list is non-null. Otherwise it keeps its old
        // entries, so the next refresh issues stop calls for them again.
        micRequestResult?.connected_list?.let { connectedList ->
            playingList.clear()
            playingList.addAll(connectedList)

            for (presenterInfo in playingList) {
                LogUtils.info(
                    lianmaiTag,
                    "更新playingList用户列表：" + presenterInfo.nickname + "-" + presenterInfo.user_id
                )
            }
        }
    }

    /**
     * Only the publish-state callback has logic; every room callback and the other publisher
     * callbacks are empty. release() sets both back to null.
     */
    private fun initZegoCallbacks() {
        ZegoApiManager.getInstance().getLiveRoom()
            .setZegoLivePublisherCallback(object : IZegoLivePublisherCallback {
                override fun onPublishStateUpdate(
                    stateCode: Int,
                    streamID: String,
                    streamInfo: HashMap<String, Any>?
                ) {
                    LogUtils.info(lianmaiTag, "onPublishStateUpdate：" + stateCode + "--------" + streamID)
                    val eventParam = EventParam()
                    eventParam.event = USER_LIANMAI_V3
                    eventParam.event_type = USER_PUSHSTREAM_V3
                    eventParam.content = "stateCode:$stateCode  streamID:$streamID   streamInfo：$streamInfo"
                    // State code 0 means publishing started: the user gets a toast and an info
                    // report. Any other code logs an error report, shows a failure toast and asks
                    // the server to break the mic.
                    if (stateCode == 0) {
                        PromptUtils.showToast("您已和主播连麦，若离开直播间将断开连接")
                        MemeReporter.instance.i(eventParam)
                    } else {
                        //推流失败，断开连麦
                        MemeReporter.instance.e(eventParam)
                        PromptUtils.showToast("连接失败，等下再试吧")
                        // If breakMic returns null, no request is sent and nothing disconnects.
                        // Otherwise the heartbeats stop only after the request succeeds; a final
                        // failure leaves them running.
                        breakMic(false, LiveCommonData.getStarId(), UserUtils.getUserId())
                            ?.retry(3)
                            ?.enqueue(object : RequestCallback<BaseResult> {
                                override fun onRequestFailure(result: BaseResult?) {}
                                override fun onRequestSuccess(result: BaseResult?) {
                                    disconnectLianmai()
                                }
                            })
                    }
                }

                override fun onJoinLiveRequest(
                    seq: Int,
                    fromUserID: String?,
                    fromUserName: String?,
                    roomID: String?
                ) {
                }

                override fun onPublishQualityUpdate(
                    streamID: String?,
                    quality: ZegoPublishStreamQuality?
                ) {
                }

                override fun onCaptureVideoFirstFrame() {}
                override fun onCaptureAudioFirstFrame() {}
                override fun onCaptureVideoSizeChangedTo(width: Int, height: Int) {}
            })

        ZegoApiManager.getInstance().getLiveRoom()
            .setZegoRoomCallback(object : IZegoRoomCallback {
                override fun onKickOut(reason: Int, roomID: String?, customReason: String?) {}
                override fun onDisconnect(errorCode: Int, roomID: String?) {}
                override fun onReconnect(errorCode: Int, roomID: String?) {}
                override fun onTempBroken(errorCode: Int, roomID: String?) {}
                override fun onStreamUpdated(type: Int, streamList: Array<ZegoStreamInfo>?,
                                             roomId: String?) {
                }

                override fun onStreamExtraInfoUpdated(streamList: Array<ZegoStreamInfo>?,
                                                      roomId: String?) {
                }

                override fun onRecvCustomCommand(userId: String?, userName: String?,
                                                 content: String?, roomId: String?) {
                }

                override fun onRoomInfoUpdated(roomInfo: ZegoRoomInfo?, roomId: String?) {}
                override fun onTokenWillExpired(roomID: String?, remainTimeInSecond: Int) {}
                override fun onNetworkQuality(userId: String?, txQuality: Int, rxQuality: Int) {}
            })


    }

    /**
     * 连麦消息处理
     */
    override fun onDataChanged(key: IssueKey?, data: Any?) {
        // Each branch checks the payload type. A mismatched payload is silently dropped, with no
        // listener call and no report. A report is sent even when the matching listener is null.
        when (key) {
            IssueKey.ISSUE_LIANMAI_INVITE_V3 -> {
                if (data is Message.LianMaiInviteV3) {
                    starActionListener?.onLianmaiInvite(data)
                    val eventParam = EventParam()
                    eventParam.event = USER_LIANMAI_V3
                    eventParam.event_type = SOCKET_INVITE_V3
                    eventParam.content = JSONUtils.toJson(data)
                    MemeReporter.instance.i(eventParam)
                }
            }

            IssueKey.ISSUE_LIANMAI_AGREE_V3 -> {
                if (data is Message.LianMaiResultV3) {
                    userActionListener?.onLianmaiAgreed(data)
                    val eventParam = EventParam()
                    eventParam.event = USER_LIANMAI_V3
                    eventParam.event_type = SOCKET_AGREE_V3
                    eventParam.content = JSONUtils.toJson(data)
                    MemeReporter.instance.i(eventParam)
                }
            }

            IssueKey.ISSUE_LIANMAI_DISAGREE_V3 -> {
                if (data is Message.LianMaiResultV3) {
                    userActionListener?.onLianmaiDisagreed(data)
                    val eventParam = EventParam()
                    eventParam.event = USER_LIANMAI_V3
                    eventParam.event_type = SOCKET_DISAGREE_V3
                    eventParam.content = JSONUtils.toJson(data)
                    MemeReporter.instance.i(eventParam)
                }
            }

            IssueKey.ISSUE_LIANMAI_BROKE_V3 -> {
                if (data is Message.LianMaiInviteV3) {
                    roomActionListener?.onLianmaiBroke(data)
                    val eventParam = EventParam()
                    eventParam.event = USER_LIANMAI_V3
                    eventParam.event_type = SOCKET_BROKE_V3
                    eventParam.content = JSONUtils.toJson(data)
                    MemeReporter.instance.i(eventParam)
                }
            }

            IssueKey.ISSUE_LIANMAI_MIXFlow_V3 -> {
                if (data is Message.LianMaiMixFlowV3) {
                    roomActionListener?.onMixFlowStarted(data)
                    val eventParam = EventParam()
                    eventParam.event = USER_LIANMAI_V3
                    eventParam.event_type = SOCKET_MIXFLOW_V3
                    eventParam.content = JSONUtils.toJson(data)
                    MemeReporter.instance.i(eventParam)
                }
            }

            IssueKey.ISSUE_LIANMAI_END_V3 -> {
                // The flag is cleared before the type check, so any END message switches
                // handleMixFlow back to notifying observers instead of refreshing streams.
                LiveCommonData.setTimeAdjusted(false)
                if (data is Message.LianMaiMixFlowV3) {
                    roomActionListener?.onMixFlowEnded(data)
                    val eventParam = EventParam()
                    eventParam.event = USER_LIANMAI_V3
                    eventParam.event_type = SOCKET_END_V3
                    eventParam.content = JSONUtils.toJson(data)
                    MemeReporter.instance.i(eventParam)
                }
            }

            else -> {
            }
        }
    }

    /**
     * Set by the user-side UI to get agree and disagree results. While null, those messages are
     * still reported but not delivered.
     */
    var userActionListener: OnUserActionListener? = null
    /**
     * Gets broke, mix-flow-started and end messages. All three are dropped while null.
     */
    var roomActionListener: OnRoomActionListener? = null
    /**
     * Gets invite messages. They are dropped while null.
     */
    var starActionListener: OnStarActionListener? = null

    /**
     * 用户端接收主播同意或拒绝连麦回调
     */
    interface OnUserActionListener {
        /**
         * Called from the observer thread that delivers ISSUE_LIANMAI_AGREE_V3.
         */
        fun onLianmaiAgreed(message: Message.LianMaiResultV3)
        fun onLianmaiDisagreed(message: Message.LianMaiResultV3)
    }

    /**
     * 接收连麦断开、结束及合流消息回调
     */
    interface OnRoomActionListener {
        /**
         * The broke message carries the invite payload type, not the result type.
         */
        fun onLianmaiBroke(message: Message.LianMaiInviteV3)
        /**
         * Fired for ISSUE_LIANMAI_END_V3 after the time-adjusted flag has been cleared.
         */
        fun onMixFlowEnded(message: Message.LianMaiMixFlowV3)
        fun onMixFlowStarted(message: Message.LianMaiMixFlowV3)
    }

    /**
     * 接收连麦邀请回调
     */
    interface OnStarActionListener {
        /**
         * Only invite messages with a LianMaiInviteV3 payload reach this callback.
         */
        fun onLianmaiInvite(message: Message.LianMaiInviteV3)
    }

    /**
     * 注册连麦消息监听
     */
    private fun registerDataObservers() {
        // Six keys are registered, one for each branch of onDataChanged. The USERPLAYING key that
        // handleMixFlow posts to is not among them.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIANMAI_AGREE_V3, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIANMAI_DISAGREE_V3, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIANMAI_MIXFlow_V3, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIANMAI_BROKE_V3, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIANMAI_END_V3, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIANMAI_INVITE_V3, this)
    }

    /**
     * 解除注册连麦消息监听
     */
    fun release() {
        // Teardown order: drop tagged requests, stop both heartbeats, stop receiving messages,
        // then detach the Zego callbacks, whose anonymous objects reference this manager.
        RetrofitManager.unregister(logTag)
        disconnectLianmai()
        DataChangeNotification.getInstance().removeObserver(this)
        ZegoApiManager.getInstance().getLiveRoom().setZegoRoomCallback(null)
        ZegoApiManager.getInstance().getLiveRoom().setZegoLivePublisherCallback(null)
    }

    /**
     * Tagged with logTag so cancelLianmai can cancel it. A null success result is not saved, so
     * the previous micRequestResult stays, but the caller's callback still gets the null.
     */
    fun fetchMicRequestResult(callback: RequestCallback<MicRequestResult?>? = null) {
        fetchMicingList()
            .retry(3)
            .setTag(logTag)
            .enqueue(object : RequestCallback<MicRequestResult?> {
                override fun onRequestFailure(result: MicRequestResult?) {
                    callback?.onRequestFailure(result)
                }

                override fun onRequestSuccess(result: MicRequestResult?) {
                    if (result != null) {
                        saveMicRequestResult(result)
                    }
                    callback?.onRequestSuccess(result)
                }
            })
    }

}
