/*
 * Plays remote streams through the Zego live-room SDK singleton held by ZegoApiManager, working on
 * AbstractStreamPlayer's shared records, listeners and timing fields. The constructor initializes
 * the SDK once. enterRoom or switchRoom2 logs into a room, using mVolume as the role, and
 * handleLoginResult turns the completion into listener callbacks and a login report.
 * startPlayingStream installs player, room and event callbacks before starting the stream; these
 * update mRecords, report quality and stalls, and pass events on to mListeners. stopStream
 * detaches those callbacks and release logs out, so a later stream must go through
 * startPlayingStream again to get them back.
 */
package com.welnotix.android.utils.zegoPlayer

import android.util.Log
import com.welnotix.android.cloudapi.data.EventParam
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.modules.live.ROOMROLE
import com.welnotix.android.framework.modules.live.interactRoomMode
import com.welnotix.android.framework.modules.live.pkRoomMode
import com.welnotix.android.framework.modules.live.playLiveTag
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.CheckUtils
import com.welnotix.android.framework.utils.ZegoPlayStreamQualityHelper
import com.welnotix.android.framework.utils.crash.CrashHelper
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.framework.utils.report.ZEGO_INIT
import com.welnotix.android.framework.utils.report.ZEGO_LOGIN
import com.welnotix.android.framework.utils.report.ZEGO_LOGIN_FAIL
import com.welnotix.android.framework.utils.report.ZEGO_LOGIN_SUCCESS
import com.welnotix.android.framework.utils.report.onKickOut
import com.welnotix.android.framework.utils.streamPlayer.AbstractStreamPlayer
import com.welnotix.android.framework.utils.streamPlayer.StreamOption
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.utils.PreferenceUtil
import com.welnotix.android.utils.ZegoApiManager
import com.welnotix.android.utils.ZegoLogHelper
import com.zego.zegoavkit2.ZegoStreamExtraPlayInfo
import com.zego.zegoliveroom.callback.IZegoLiveEventCallback
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback
import com.zego.zegoliveroom.callback.IZegoRoomCallback
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality
import com.zego.zegoliveroom.entity.ZegoRoomInfo
import com.zego.zegoliveroom.entity.ZegoStreamInfo

/**
 * Zego SDK播放
 */
class ZegoStreamPlayer : AbstractStreamPlayer() {

    // Time of the latest low-fps quality update of the shown stream
    private var lastVideoBreakTime: Long = 0

    /**
     * Only a player created while the shared ZegoApiManager reports itself uninitialized calls
     * loadAndInit; later players reuse the same SDK state. mVolume starts at 2, the audience value
     * that setRoomRole also uses.
     */
    init {
        mVolume = 2
        //Zego初始化
        if (!ZegoApiManager.getInstance().isInitialized) {
            // When no server type is stored, the default is 1, and the value passes through
            // CheckUtils.normalizeIndex before the check.
            val serverType = CheckUtils.normalizeIndex(Preferences.getInt("last_connect_server_type_key", 1))
            if (serverType != 1 && serverType != 3) {
                ZegoApiManager.getInstance().setFilterPreference(false)
                ZegoApiManager.getInstance().loadAndInit()
                LogUtils.info(playLiveTag, "initSDK 测试模式")
            } else {
                ZegoApiManager.getInstance().setFilterPreference(false)
                ZegoApiManager.getInstance().loadAndInit()
                LogUtils.info(playLiveTag, "initSDK 正式模式")
            }
        }
    }

    /**
     * Calls super first, then stops the SDK stream and clears all three callbacks set by
     * startPlayingStream, so later SDK events no longer reach mListeners or mRecords. The
     * SensorsUtils and ZegoLogHelper id collections are emptied entirely, not only for streamId.
     */
    override fun stopStream(streamId: String) {
        super.stopStream(streamId)
        ZegoApiManager.getInstance().liveRoom.stopPlayingStream(streamId)
        ZegoApiManager.getInstance().liveRoom.setZegoLivePlayerCallback(null)
        ZegoApiManager.getInstance().liveRoom.setZegoRoomCallback(null)
        ZegoApiManager.getInstance().liveRoom.setZegoLiveEventCallback(null)
        SensorsUtils.breakUniqueIds?.clear()
        ZegoLogHelper.catonStreamIds?.clear()
    }

    /**
     * Leaves the Zego room and resets mVolume to 2, so the next enterRoom logs in with the
     * audience role unless setRoomRole changes it.
     */
    override fun release() {
        super.release()
        mVolume = 2
        //退出房间
        ZegoApiManager.getInstance().liveRoom.logoutRoom()
        LogUtils.info(playLiveTag, "loginOut退出房间")
    }

    /**
     * Passes volume straight to the SDK without touching mVolume, which in this class holds the
     * login role, not a playback level.
     */
    override fun adjustVolume(volume: Int) {
        ZegoApiManager.getInstance().liveRoom.setPlayVolume(volume)
    }

    /**
     * Only stores the role value; it takes effect at the next enterRoom or switchRoom2 login. Any
     * other role leaves mVolume unchanged.
     */
    override fun setRoomRole(role: ROOMROLE) {
        when (role) {
            ROOMROLE.AUDIENCE -> mVolume = 2
            ROOMROLE.ANCHOR -> mVolume = 1
            else -> {}
        }
    }

    override fun startPlayingStream(streamId: String, surface: Any?, streamOption: StreamOption?) {
        super.startPlayingStream(streamId, surface, streamOption)

        var streamExtro = ZegoStreamExtraPlayInfo()
        // A streamId shorter than three characters is only logged and reported as a non-fatal
        // exception; playback still starts with it.
        if (streamId.length < 3) {
            val exception = Exception("streamId = $streamId")
            LogUtils.debug(playLiveTag, Log.getStackTraceString(exception))
            CrashHelper.reportException(exception)
        }
        // Without a StreamOption the extra-info object keeps its defaults.
        if (streamOption != null) {
            streamExtro.params = streamOption.url
            streamExtro.flvUrls = streamOption.urls
            streamExtro.rtmpUrls = streamOption.backupUrls
            streamExtro.shouldSwitchServer = streamOption.isHardwareDecode
        }

        //拉流回调
        ZegoApiManager.getInstance().liveRoom.setZegoLivePlayerCallback(object : IZegoLivePlayerCallback {

            // State code 0 counts as success; any other code is reported as a pull failure and
            // passed to listeners as false. The record's bufferTime is stamped here and later goes
            // into the first-load report.
            override fun onPlayStateUpdate(stateCode: Int, streamID: String?) {
                LogUtils.info(playLiveTag, "onPlayStateUpdate:streamID:" + streamID + " stateCode:" + stateCode)
                mRecords[streamID]?.apply {
                    this.bufferTime = System.currentTimeMillis()
                    this.status = stateCode
                }
                if (stateCode != 0) {
                    SensorsUtils.currentInstance.reportPullFlowFailure(streamID, stateCode, "zego")
                }
                for (listener in mListeners) {
                    listener.onPlayResult(streamID, stateCode == 0)
                }
            }

            // Treats the first frame size as the stream having rendered. It cancels the pending
            // mMessageType message for this stream and, once per record through the active flag,
            // sends the first-load timing report.
            override fun onVideoSizeChangedTo(streamID: String?, width: Int, height: Int) {
                // Handler matches the token object by reference and intern() returns the canonical
                // String instance, so this removes a message only if it was posted with the
                // interned id as well.
                mHandler.removeMessages(mMessageType, streamID?.intern())
                mRecords[streamID]?.apply {
                    this.totalTime = System.currentTimeMillis()
                    if (!this.active) {
                        SensorsUtils.currentInstance.reportRoomFirstLoad(
                            "zego",
                            streamID,
                            PreferenceUtil.getInstance().zegoUserId, mRoomEnterTime, mStopTime, this.startTime, this.bufferTime, this.totalTime, this.status
                        )
                        this.active = true
                    }
                }
                var key = SensorsUtils.getStreamUserKey(streamId)
                // Each size change stores a fresh value made of the current time followed by the
                // key, so time 5000 with key "k" gives "5000k".
                SensorsUtils.breakUniqueIds.put(key, System.currentTimeMillis().toString() + key)
                // 播放视频清晰度发生改变
                LogUtils.info(playLiveTag, "onVideoSizeChangedTo:streamID:" + streamID + " width:" + width + " height:" + height)
                for (listener in mListeners) {
                    listener.onVideoSizeChanged(streamID, width, height)
                }
            }

            override fun onPlayQualityUpdate(streamID: String?, sq: ZegoPlayStreamQuality?) {
                // 回调拉流的质量
                ZegoPlayStreamQualityHelper.reportPlayQuality(streamID, sq)
                // Decoding fps below mThreadHold sends a quality report keyed by the owner id, or
                // by the stream id again when no owner id above 0 is known.
                if (null != sq && sq.vdecFps < mThreadHold) {
                    val ownerId = LiveCommonData.getOwnerId()
                    if (ownerId <= 0) {
                        MemeReporter.instance.reportPullZegoStream(sq, streamID ?: "", streamID ?: "")
                    } else {
                        MemeReporter.instance.reportPullZegoStream(sq, streamID ?: "", ownerId.toString())
                    }
                }
                // The quality thresholds load lazily. If the lookup returns null, it is tried
                // again on the next update, and every check below is skipped until then.
                if (mQuality == null) {
                    mQuality = PropertiesUtils.getVideoQualityReport()
                }
                // A break is counted when decode fps is at or below the configured fps and the
                // quality value is at or above the configured quality. lastPlayDuration is stamped
                // with now before it is reported together with playStartTime.
                if (null != mQuality && null != sq && sq.vdecFps <= mQuality!!.fps && sq.quality >= mQuality!!.quality) {
                    LiveCommonData.lastPlayDuration = System.currentTimeMillis()
                    SensorsUtils.reportPullBreakTime(streamID, LiveCommonData.playStartTime, LiveCommonData.lastPlayDuration, sq, mQuality, PreferenceUtil.getInstance().zegoUserId)
                    ZegoLogHelper.reportStreamQuality(sq, streamID)
                }
                // Stall detection runs only for mCurrentStreamId. mPosition is 0 while no stall is
                // in progress, and mStarted marks that the loading notice has been sent.
                if (mQuality != null && sq != null && streamID.equals(mCurrentStreamId)) {
                    if (sq.vnetFps <= mQuality!!.video_break_fps) {
                        lastVideoBreakTime = System.currentTimeMillis()
                        if (mPosition == 0L) {
                            mPosition = System.currentTimeMillis()
                        }
                        // mPosition moves to each low-fps time, so this measures the gap to the
                        // previous low-fps update in whole seconds. With video_break_duration 3,
                        // low updates at 10000 ms and 12999 ms give 2 and do nothing; a next one
                        // at 16000 ms gives 3 and raises the loading notice.
                        if ((lastVideoBreakTime - mPosition) / 1000 >= mQuality!!.video_break_duration) {
                            mStarted = true
                            DataChangeNotification.getInstance()
                                .notifyDataChanged(IssueKey.ISSUE_ROOM_REFRESH_LOADING, interactRoomMode)
                        }
                        mPosition = lastVideoBreakTime
                    } else {
                        // A normal-fps update ends the stall; if the loading notice was raised,
                        // the matching notice carrying pkRoomMode is sent once.
                        mPosition = 0L
                        if (mStarted) {
                            mStarted = false
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ROOM_REFRESH_LOADING, pkRoomMode)
                        }
                    }
                }
            }

            // Join requests are only logged, like the end command below.
            override fun onInviteJoinLiveRequest(seq: Int, fromUserID: String?, fromUserName: String?, roomID: String?) {
                //连麦请求
                LogUtils.info(playLiveTag, "onInviteJoinLiveRequest:seq:" + seq + " fromUserID:" + fromUserID + "  roomID:" + roomID)

            }

            override fun onRecvEndJoinLiveCommand(fromUserID: String?, fromUserName: String?, roomID: String?) {
                //主播结束连麦请求
                LogUtils.info(playLiveTag, "onRecvEndJoinLiveCommand:" + "fromUserID:" + fromUserID + " fromUserName:" + fromUserName + "  roomID:" + roomID)
            }
        })
        // Of these room callbacks, disconnects and kick-outs go to listeners, stream updates can
        // trigger room refreshes, reconnects are only logged, and the rest do nothing.
        ZegoApiManager.getInstance().liveRoom.setZegoRoomCallback(object : IZegoRoomCallback {
            /**
             * 与服务器断开连接
             * @param errorCode 错误码
             * @param roomID 房间ID
             */
            override fun onDisconnect(errorCode: Int, roomID: String?) {
                LogUtils.info(playLiveTag, "onDisconnect: errorCode：" + errorCode + "   roomID：" + roomID)
                for (listener in mListeners) {
                    listener.onStreamError(errorCode, roomID)
                }
            }

            override fun onStreamExtraInfoUpdated(listStream: Array<out ZegoStreamInfo>?, roomID: String?) {

            }

            override fun onReconnect(errorCode: Int, roomID: String?) {
                LogUtils.info(playLiveTag, "onReconnect: errorCode：" + errorCode + "   roomID：" + roomID)
            }

            override fun onRoomInfoUpdated(roomInfo: ZegoRoomInfo?, roomID: String?) {

            }

            override fun onTempBroken(errorCode: Int, roomID: String?) {
                //房间临时性中断
            }

            // Reports the kick-out as an event before telling listeners the stream stopped with
            // the reason code. The message carries the locally stored Zego user id, not the userID
            // argument.
            override fun onKickOut(reason: Int, roomID: String?, userID: String?) {
                //被踢出房间
                val msg = "onKickOut: reason：" + reason + "   roomID：" + roomID + "  userId: " + PreferenceUtil.getInstance().zegoUserId
                LogUtils.info(playLiveTag, msg)
                val eventParam = EventParam()
                eventParam.event = ZEGO_INIT
                eventParam.event_type = onKickOut
                eventParam.content = msg
                MemeReporter.instance.i(eventParam)
                for (listener in mListeners) {
                    listener.onStreamStopped(reason, roomID)
                }
            }

            override fun onStreamUpdated(type: Int, listStream: Array<out ZegoStreamInfo>?, roomID: String?) {
                LogUtils.info(playLiveTag, "onStreamUpdated: type：" + type + "   roomID：" + roomID
                        + "  推流变化的列表" + (listStream?.size) + ":" + listStream.toString())
                // Only update type 2001 with a non-null list sends ISSUE_ROOM_REFRESH, one
                // notification per stream in the list.
                if (type == 2001 && listStream != null) {
                    for (i in listStream) {
                        LogUtils.info(playLiveTag, "onStreamUpdated: type：" + type + "   roomID：" + roomID + "  推流变化的列表:" + listStream.toString() + "  " + i.streamID)
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ROOM_REFRESH, i.streamID)
                    }
                }
            }

            override fun onNetworkQuality(streamID: String?, upQuality: Int, downQuality: Int) {

            }

            override fun onRecvCustomCommand(fromUserID: String?, fromUserName: String?, customData: String?, roomID: String?) {

            }

            override fun onTokenWillExpired(roomID: String?, remainTime: Int) {

            }
        })

        // Live events are logged and handed to ZegoLogHelper; stream events are ignored.
        ZegoApiManager.getInstance().liveRoom.setZegoLiveEventCallback(object : IZegoLiveEventCallback {
            override fun onLiveEvent(event: Int, info: HashMap<String, String>?) {
                LogUtils.info(playLiveTag, "onLiveEvent: event：" + event + "   info：" + info + "  ")
                ZegoLogHelper.recordEventInfo(event, info)
            }

            override fun onStreamEvent(event: Int, streamID: String?, extraInfo: HashMap<String, String>?) {
            }
        })

        // The callbacks above are installed before the stream starts, so the first state and size
        // events of this stream reach them.
        LogUtils.info(playLiveTag, "startPlayingStream-StreamOption:" + JSONUtils.toJson(streamExtro))
        //开始拉流
        ZegoApiManager.getInstance().liveRoom.startPlayingStream(streamId, surface, streamExtro)
        ZegoApiManager.getInstance().liveRoom.setViewMode(1, streamId)
        LogUtils.info(playLiveTag, "startPlayingStream-surface:" + surface)
    }

    /**
     * Logs into roomId with mVolume as the role. The completion arrives asynchronously through
     * handleLoginResult, which reports the outcome to listeners.
     */
    override fun enterRoom(roomId: String) {
        super.enterRoom(roomId)
        LogUtils.info(playLiveTag, "开始登陆房间 roomId : " + roomId + " role:" + mVolume)
        ZegoApiManager.getInstance().liveRoom.loginRoom(roomId, mVolume, object : IZegoLoginCompletionCallback {
                override fun onLoginCompletion(stateCode: Int, zegoStreamInfos: Array<out ZegoStreamInfo>?) {
                    handleLoginResult(roomId, stateCode, zegoStreamInfos)
                }
            })
    }

    /**
     * Passes roomId as both id arguments of the SDK's switchRoom. Completion goes through the same
     * handleLoginResult path as enterRoom.
     */
    override fun switchRoom2(roomId: String) {
        super.switchRoom2(roomId)
        LogUtils.info(playLiveTag, "开始切换房间switchRoom roomId : $roomId role:$mVolume")
        ZegoApiManager.getInstance().liveRoom.switchRoom(roomId, roomId, mVolume, object : IZegoLoginCompletionCallback {
                override fun onLoginCompletion(stateCode: Int, zegoStreamInfos: Array<out ZegoStreamInfo>?) {
                    handleLoginResult(roomId, stateCode, zegoStreamInfos)
                }
            })
    }


    override fun setVideoEnabled(enable: Boolean) {
    }

    /**
     * Muting overrides enable: while isMuted the volume stays 0; otherwise enable picks 100 or 0.
     * adjustVolume sets the same SDK volume, so whichever call comes last wins.
     */
    override fun setAudioEnabled(enable: Boolean) {
        if (isMuted) {
            ZegoApiManager.getInstance().liveRoom.setPlayVolume(0)
        } else {
            if (enable) {
                ZegoApiManager.getInstance().liveRoom.setPlayVolume(100)
            } else {
                ZegoApiManager.getInstance().liveRoom.setPlayVolume(0)
            }
        }
    }

    // 0为登录成功。
    fun handleLoginResult(roomId: String, stateCode: Int, zegoStreamInfos: Array<out ZegoStreamInfo>?) {
        // mStopTime is stamped at login completion, on success or failure, and later sent together
        // with mRoomEnterTime in the first-load report.
        mStopTime = System.currentTimeMillis()
        var zegoLoginState = ZEGO_LOGIN_SUCCESS
        // 0为登录成功。
        if (stateCode == 0) {
            // ijPlayerTime is set only on a successful login.
            LiveCommonData.ijPlayerTime = System.currentTimeMillis()
            LogUtils.info(playLiveTag, "登录房间成功 roomId : " + roomId + " role:" + mVolume)
            for (listener in mListeners) {
                listener.onSwitchResult(true)
            }
        } else {
            LogUtils.error(playLiveTag, "登录房间失败, stateCode : " + stateCode + "  roomId : " + roomId)
            for (listener in mListeners) {
                listener.onSwitchResult(false)
            }
            zegoLoginState = ZEGO_LOGIN_FAIL
        }
        // The login event is reported for both outcomes, with the raw state code as text.
        MemeReporter.instance.reportEvent(ZEGO_LOGIN, zegoLoginState, stateCode.toString())
        // Streams already in the room are only logged; playing them still needs an explicit
        // startPlayingStream.
        if (zegoStreamInfos != null) {
            for (info in zegoStreamInfos) {
                LogUtils.info(playLiveTag, "extraInfo:" + info.extraInfo + "  streamID:" + info.streamID
                        + " userID:" + info.userID + " userName:" + info.userName)
            }
        }
    }
}
