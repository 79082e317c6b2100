/*
 * Runs the host-side lianmai flow for a live room: it subscribes to DataChangeNotification events
 * and turns each one into a MobileLiveAPI request, a ZegoStreamMixer configuration, playback of
 * the remote stream, or a dialog. The fields lianmaiId and starId are shared by every path. They
 * are filled in by invites, agreements, matches or a server status query, then read by the start,
 * stop, cancel and play calls. The field dlgType decides which dialog showDialog opens, and the
 * dialog listeners write it back. Audience audio mixing rebuilds a mixer from the streamIds list
 * on every change. release() must run at teardown: it unregisters, drops the mixer callbacks and
 * then asks the server to stop and close.
 */
package com.welnotix.android.helper

import android.content.Context
import android.text.TextUtils
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.welnotix.android.activity.mobile.room.view.PKInviteDialog
import com.welnotix.android.activity.mobile.room.view.PKInviteResultDialog
import com.welnotix.android.cloudapi.MobileLiveAPI
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.EventParam
import com.welnotix.android.cloudapi.data.LianMaiUrl
import com.welnotix.android.cloudapi.data.LianmaiInfo
import com.welnotix.android.cloudapi.data.MeMeZegoAvConfig
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.cloudapi.result.InviteInfo
import com.welnotix.android.cloudapi.result.LianMaiInviteResult
import com.welnotix.android.cloudapi.result.LianMaiStatusResult
import com.welnotix.android.cloudapi.result.LianmaiV3UserInfo
import com.welnotix.android.cloudapi.result.MicRequestResult
import com.welnotix.android.fragment.live.mobile.LiveStarManager
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.IssueKey.*
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.CheckUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.framework.utils.report.getInvite_pk
import com.welnotix.android.framework.utils.report.getInvite_pk_accept
import com.welnotix.android.framework.utils.report.getLianmai
import com.welnotix.android.framework.utils.report.getLianmai_start_socket
import com.welnotix.android.framework.utils.report.getMix_audio_stream
import com.welnotix.android.framework.utils.report.getMix_stream
import com.welnotix.android.framework.utils.report.getOpenAudienceMic_fail
import com.welnotix.android.framework.utils.report.getOpenAudienceMic_success
import com.welnotix.android.framework.utils.report.getRequestCloseAudienceMic
import com.welnotix.android.framework.utils.report.getRequestLianMaiStart
import com.welnotix.android.framework.utils.retrofit.NetCallBack
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.RetrofitRequest
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.framework.widget.dialog.RoomStandardDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.SecurityUtils
import com.welnotix.android.utils.LianMaiV3Manager
import com.welnotix.android.utils.ZegoApiManager
import com.welnotix.android.utils.getCancelType
import com.welnotix.android.utils.getHeartType
import com.welnotix.android.utils.getUserType
import com.welnotix.android.widget.dialog.lianmai.LianMaiFriendDialog
import com.welnotix.android.widget.dialog.lianmai.LianMaiFriendStateDialog
import com.welnotix.android.widget.dialog.lianmai.LianMaiInviteDialog
import com.welnotix.android.widget.dialog.lianmai.LianMaiRandomMatchDialog
import com.welnotix.android.widget.dialog.lianmai.RoomLianMaiSelectDialog
import com.welnotix.android.widget.live.video.LianmaiVideoView
import com.zego.zegoavkit2.mixstream.IZegoMixStreamCallback
import com.zego.zegoavkit2.mixstream.ZegoCompleteMixStreamInfo
import com.zego.zegoavkit2.mixstream.ZegoMixStreamInfo
import com.zego.zegoavkit2.mixstream.ZegoStreamMixer

import java.util.ArrayList
import java.util.HashMap

/**
 * The constructor needs a non-null context, because the manager field is built with context!! and
 * a null throws NullPointerException here. The class receives events in three ways: as an observer
 * of DataChangeNotification keys, and as the room and star listener of its own LianMaiV3Manager.
 */
class LianmaiHelper(mContext: Context?) : OnDataChangeObserver, LianMaiV3Manager.OnRoomActionListener, LianMaiV3Manager.OnStarActionListener {
    
    companion object {
        /**
         * The fully qualified class name serves as the log tag and also as the Retrofit request
         * tag in checkLianmaiInvite.
         */
        private val TAG: String = LianmaiHelper::class.java.name
    }
    //是否有匹配的对手
    private var matchSuccess = false
    /**
     * release() sets this to null, so any dialog created after that point gets a null context.
     */
    private var context: Context? = mContext
    /**
     * The manager is created once per helper, and init registers this helper as both of its
     * listeners.
     */
    private val lianMaiV3Manager: LianMaiV3Manager = LianMaiV3Manager(context!!)
    /**
     * This fixed count is sent with every stop, close and CDN-info call as the mic count.
     */
    private val micCount: Int = 5
    /**
     * Holds the audience stream ids that take part in the audio mix. An add event appends (a
     * repeated id is appended again) and a delete removes only the first match. Each change sends
     * the whole list back through mixAudioStreams.
     */
    private val streamIds: MutableList<String> = ArrayList()
    //对应的流对象
    private var roomMixer: ZegoStreamMixer? = null
    /**
     * mixAudioStreams replaces this with a new mixer on every call, and setMixStreamer can also
     * replace it. release() clears callbacks only on the instance held at that moment.
     */
    private var mixStreamer: ZegoStreamMixer? = null
    //云服务商播放器
    private var lianmaiVideoView: LianmaiVideoView? = null
    //获得连麦请求后的连麦ID
    private var lianmaiId: String? = null
    //获得连麦请求后的连麦房间主播ID
    private var starId: Long = 0
    //当前连麦的类型
    private var dlgType: DlgType = DlgType.SELECT_INIT
    /**
     * Written only by the friend state dialog's onBack, for steps other than Refused and TimeOut.
     */
    private var friendLianMaiStep: FriendLianMaiStep = FriendLianMaiStep.Connecting

    //好友模式等待界面
    private var lianMaiInviteResult: LianMaiInviteResult? = null
    /**
     * Built once and reused. It is reset to null only when the friend flow ends as Refused or
     * TimeOut, so the next flow builds a dialog with the new invite result.
     */
    private var friendStateDialog: LianMaiFriendStateDialog? = null

    /**
     * Built once in showRandomMatchDialog. release() releases it and sets it to null.
     */
    private var randomMatchDialog: LianMaiRandomMatchDialog? = null
    /**
     * Reused between shows. showPkInviteResultDialog returns early while its dialog is already
     * showing.
     */
    private var pkInviteResultDialog: PKInviteResultDialog? = null
    private var pkInviteDialog: PKInviteDialog? = null

    /**
     * Registers this helper as the V3 manager's listener and then subscribes to 14 issue keys,
     * each of which has a branch in onDataChanged. The subscriptions stay until release() removes
     * the observer.
     */
    init {
        lianMaiV3Manager.run {
            this.roomActionListener = this@LianmaiHelper
            this.starActionListener = this@LianmaiHelper
        }


        DataChangeNotification.getInstance().addObserver(ISSUE_NOTIFY_LIANMAI_INVITE, this)
        DataChangeNotification.getInstance().addObserver(ISSUE_NOTIFY_LIANMAI_START_VIDEO, this)
        DataChangeNotification.getInstance().addObserver(ISSUE_NOTIFY_LIANMAI_START_AUDIO, this)
        DataChangeNotification.getInstance().addObserver(ISSUE_NOTIFY_LIANMAI_STOP, this)
        DataChangeNotification.getInstance().addObserver(ISSUE_NOTIFY_LIANMAI_REFUSE, this)
        DataChangeNotification.getInstance().addObserver(ISSUE_NOTIFY_LIANMAI_CANCEL, this)
        DataChangeNotification.getInstance().addObserver(ISSUE_NOTIFY_LIANMAI_AGREE, this)
        DataChangeNotification.getInstance().addObserver(ISSUE_LIANMAI_TIMEING_PK_STAGE, this)
        DataChangeNotification.getInstance().addObserver(ISSUE_STAR_AUDIO_CHAT_PUBLISH_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(ISSUE_STAR_AUDIO_MIX_STREAM, this)
        DataChangeNotification.getInstance().addObserver(ISSUE_STAR_AUDIO_DEL_MIX_STREAM, this)

        DataChangeNotification.getInstance().addObserver(ISSUE_SHOW_PK_INFO_DIALOG, this)
        DataChangeNotification.getInstance().addObserver(ISSUE_LIVE_LIANMAI_EXCUTE_START, this)

        DataChangeNotification.getInstance().addObserver(ISSUE_MULTI_PK_STAFF_WARN, this)
    }

    /**
     * The value selects what showDialog does. Only SELECT_INIT, FRIEDN_MODE, FRIEDN_MODE_STATE and
     * RANDOM_MATCH_MODE_STATE open a dialog there; the other values do nothing.
     */
    enum class DlgType {
        SELECT_INIT,//初始选择
        FREEDOM_STATE,//自由麦
        FRIEDN_MODE,//好友模式 未确认执行
        FRIEDN_MODE_STATE,//好友模式 状态页面
        RANDOM_MATCH_MODE,//随机匹配 未确定执行
        RANDOM_MATCH_MODE_STATE,//随机匹配 匹配页面
        RECORD_LIST,//最近连麦记录列表
        INFOMATION_TIPS,//重要提示
        DISABLE_LIANMAI,//禁止连麦
        MULTI_PK_MODE//多人PK
    }

    /**
     * Refused and TimeOut end the friend flow and drop the cached state dialog. Connecting and
     * Accepted are only stored.
     */
    enum class FriendLianMaiStep {
        Connecting,
        Accepted,
        Refused,
        TimeOut
    }

    /**
     * 取消连麦
     */
    private fun cancelCurrentLianmai(requestId:String?) {
        // Sends the cancel request for requestId. If it fails, the same id is sent to the stop
        // endpoint together with the current pull URLs. The pull URLs must exist, because urls!!
        // throws if getPullUrls returns null. Both outcomes are reported.
        MobileLiveAPI.cancelLianMai(UserUtils.getTokenKey(),requestId).execute(UserUtils.getTokenKey(),
            object : RequestCallback<BaseResult> {
            override fun onRequestFailure(result: BaseResult?) {
                LogUtils.info(TAG, "连麦取消失败")
                MemeReporter.instance.reportRequestLianMaiCancel(result)
                val urls = LiveStarManager.getPullUrls()
                MobileLiveAPI.stopLianMai(UserUtils.getTokenKey(), requestId, micCount, urls!!.rtmp_url, urls.hls_url, urls.flv_url).execute(UserUtils.getTokenKey(),
                    object : RequestCallback<BaseResult> {
                        override fun onRequestFailure(result: BaseResult?) {
                            LogUtils.info(TAG, "停止连麦失败")
                            MemeReporter.instance.reportRequestLianMaiStop(result)
                        }

                        override fun onRequestSuccess(result: BaseResult?) {
                            LogUtils.info(TAG, "停止连麦成功")
                            MemeReporter.instance.reportRequestLianMaiStop(result)
                        }
                    }
                )
            }

            override fun onRequestSuccess(result: BaseResult?) {
                LogUtils.info(TAG, "连麦取消")
                // Clearing both ids on success means later CANCEL and REFUSE events, which act
                // only on a non-null lianmaiId, do nothing.
                starId = 0
                lianmaiId = null
                MemeReporter.instance.reportRequestLianMaiCancel(result)
            }
        })
    }

    /**
     * 关闭连麦
     */
    private fun exitAudienceLianmai() {
        val urls = LiveStarManager.getPullUrls()
        // Closes the audience multi-chat, sending micCount and the pull URLs, which must not be
        // null. Every outcome is reported as the close-audience-mic event.
        MobileLiveAPI.closeManyChat(UserUtils.getTokenKey(), micCount, urls!!.rtmp_url, urls.hls_url, urls.flv_url).execute(UserUtils.getTokenKey(), object : RequestCallback<BaseResult> {
            override fun onRequestFailure(result: BaseResult?) {
                val eventParam = EventParam()
                eventParam.event = getLianmai()
                eventParam.event_type = getRequestCloseAudienceMic()
                eventParam.content = result.toString()
                MemeReporter.instance.e(eventParam)

                LogUtils.info(TAG, "exitAudienceLianMain fail")
            }

            override fun onRequestSuccess(result: BaseResult?) {
                val eventParam = EventParam()
                eventParam.event = getLianmai()
                eventParam.event_type = getRequestCloseAudienceMic()
                eventParam.content = result.toString()
                MemeReporter.instance.i(eventParam)
                // On success the room-finished flag goes back to false; openAudienceMic sets it to
                // true. showDialog's option 2 reads this flag to choose between closing the
                // audience mic and starting it.
                LiveCommonData.setRoomFinished(false)
                dlgType = DlgType.SELECT_INIT
                LogUtils.info(TAG, "exitAudienceLianMain success")
            }
        })
    }

    /**
     * 连麦停掉
     */
    private fun stopLianmai() {
        val urls = LiveStarManager.getPullUrls()

        // Stops the lianmai that lianmaiId currently names. If the failure code is 22002, it falls
        // back to cancelCurrentLianmai with the same id.
        MobileLiveAPI.stopLianMai(UserUtils.getTokenKey(), lianmaiId, micCount, urls!!.rtmp_url, urls.hls_url, urls.flv_url).execute(
            UserUtils.getTokenKey(),
            object : RequestCallback<BaseResult> {
                override fun onRequestFailure(result: BaseResult?) {
                    if (result != null && result.code == 22002) {
                        cancelCurrentLianmai(lianmaiId)
                    }
                    MemeReporter.instance.reportRequestLianMaiStop(result)
                }

                override fun onRequestSuccess(result: BaseResult?) {
                    dlgType = DlgType.SELECT_INIT
                    // On success the id becomes an empty string, not null. Checks that test only
                    // for null, such as the CANCEL and REFUSE branches, still see a value.
                    lianmaiId = ""
                    MemeReporter.instance.reportRequestLianMaiStop(result)
                }
            })
    }

    /**
     * Called for ISSUE_LIVE_LIANMAI_EXCUTE_START. It relies on starId and lianmaiId having been
     * set earlier by an invite, an agreement or a match.
     */
    private fun executeLianmaiStart() {
        startLianmaiMix()
    }

    /**
     * 生成发布流id
     * @param userId 当前主播的id或者观众连麦时房间id
     * @param streamType 当前主播连麦时的流id（是连麦流，非主播自己的流） 或者 观众连麦时的流
     * @return streamID
     */
    private fun buildPublishStreamId(userId: String, streamType: String): String {
        // Integer division turns milliseconds into Unix seconds for the auth expiry. For example,
        // 5000123 ms becomes 5000.
        val nowTime = System.currentTimeMillis()
        val expireTime: Long = nowTime / 1000
        // The signature is the MD5 of "/liveNew/<userId>_<streamType>-<seconds>-0-0-" followed by
        // a fixed key string. The same seconds value and zero fields are repeated in the auth_key
        // query, so each part of the key has to match the hash input.
        val sk = SecurityUtils.MD5.encode("/liveNew/" + userId + "_" + streamType + "-" + expireTime + "-" + "0" + "-" + "0" + "-" + "CDN_AUTH_KEY_PLACEHOLDER")
        // For userId "100" and type "audio_mix" at 5000 s, this yields
        // "100_audio_mix?zmcdn=newdomain&auth_key=5000-0-0-<md5>".
        val streamId = userId + "_" + streamType + "?" + "zmcdn=newdomain&" + "auth_key=" + "$expireTime-0-0-$sk"
        // 日志中不输出鉴权参数
        LogUtils.infoFormat(TAG, "publishStream  streamId = %s", streamId.substringBefore("?"))
        return streamId
    }

    /**
     * 请求连麦开始，通知服务器留存数据
     */
    private fun lianMaiStart(lianmai_id: String?,stream_id:String,rtmp_url:String,hls_url:String,flv_url:String) {

        // Only records the start on the server. Success and failure are logged and reported, and
        // no field of this class changes.
        MobileLiveAPI.startLianMai(UserUtils.getTokenKey(),lianmai_id,stream_id,rtmp_url,hls_url,flv_url).execute(UserUtils.getTokenKey(),object : RequestCallback<BaseResult> {
            override fun onRequestFailure(result: BaseResult?) {
                val eventParam = EventParam()
                eventParam.event = getLianmai()
                eventParam.event_type = getRequestLianMaiStart()
                eventParam.content = result.toString()
                MemeReporter.instance.e(eventParam)

                LogUtils.info(TAG, "requestLianMaiStart faild")
            }

            override fun onRequestSuccess(result: BaseResult?) {
                val eventParam = EventParam()
                eventParam.event = getLianmai()
                eventParam.event_type = getRequestLianMaiStart()
                eventParam.content = result.toString()
                MemeReporter.instance.i(eventParam)

                LogUtils.info(TAG, "requestLianMaiStart success")
            }

        })
    }

    /**
     * 辅助混流：观众混流（如果只有产生连麦申请，流程会有不同）
     */
    private fun mixAudioStreams(streamIdList: List<String>?) {
        // Builds a fresh mixer on every call. A null list means the host's first audio publish and
        // produces a host-only mix. A list, even an empty one, mixes the host with those audience
        // streams.
        LogUtils.info(TAG, "mixConfig call")

        mixStreamer = ZegoStreamMixer()
        // A null list counts as zero streams, so only the single host input is built.
        val streamCount = if (streamIdList != null) streamIdList.size else 0
        mixStreamer!!.setCallback(object : IZegoMixStreamCallback{
            // This callback does not check the result code. It reports the update and, only in the
            // null-list case, registers the audience mic.
            override fun onMixStreamConfigUpdate(mixStreamConfigResultCode: Int, mixStreamID: String?, hashMap: HashMap<String?, Any?>?) {
                LogUtils.info(TAG, "s=$mixStreamID,$hashMap")

                val eventParam = EventParam()
                eventParam.event = getLianmai()
                eventParam.event_type = getMix_audio_stream()
                eventParam.content = "stateCode=$mixStreamConfigResultCode  mixStreamID=$mixStreamID"
                MemeReporter.instance.i(eventParam)

                // These pull URLs use the same "<userId>_audio_mix" name that openAudienceMic
                // sends as its stream id and that buildPublishStreamId signs for the mix output.
                val userId = UserUtils.getUserId().toString()
                val zmURL = "rtmp://pull.stream.example/liveNew/"
                val fristRtmpUrl = zmURL + userId + "_audio_mix"
                val fristHlsUrl = "http://pull.stream.example/liveNew/" + userId + "_audio_mix" + ".m3u8"
                val fristFlvUrl = "http://pull.stream.example/liveNew/" + userId + "_audio_mix" + ".flv"
                // Only the first publish, which comes from ISSUE_STAR_AUDIO_CHAT_PUBLISH_SUCCESS,
                // opens the audience mic. Later add or delete remixes pass a list and skip this
                // call.
                if (streamIdList == null) {
                    openAudienceMic( fristRtmpUrl,fristHlsUrl,fristFlvUrl)
                }
                val logBuilder = StringBuilder()
                logBuilder.append("streamID=").append(userId).append(",")
                        .append("rtmpUrl=").append(fristRtmpUrl).append(",")
                        .append("hlsUrl=").append(fristHlsUrl).append(",")
                        .append("flvUrl=").append(fristFlvUrl)
                LogUtils.info(TAG, "onMixStreamConfigUpdate call, $logBuilder")
            }

        })
        val streamID = starId.toString()

        //3.混流目标请求配置
        val param = ZegoCompleteMixStreamInfo()
        // The mixed output is pushed to a URL made from the signed "audio_mix" publish id, with
        // the frame size, fps and video bitrate taken from the configured AV settings.
        param.outputIsUrl = true
        val outputStreamId = ("rtmp://push.stream.example/liveNew/" + buildPublishStreamId(UserUtils.getUserId().toString(), "audio_mix"))
        param.outputStreamId = outputStreamId
        val meMeZegoAvConfig: MeMeZegoAvConfig = PropertiesUtils.getMeMeZegoAvConfig()
        param.outputFps = meMeZegoAvConfig.fps
        param.outputWidth = meMeZegoAvConfig.width
        param.outputHeight = meMeZegoAvConfig.height
        param.outputBitrate = meMeZegoAvConfig.videoBitrate
        param.outputAudioBitrate = 48000
        val inputStreamList:  Array<ZegoMixStreamInfo>

        //2.创建混流输入流列表
        if (streamIdList != null) {
            // Slot 0 is the host's own stream over the full configured frame, and slots 1..n are
            // the audience streams. With two ids this gives three inputs, and slots 1 and 2 each
            // cover only a one-pixel area at the top-left.
            inputStreamList = Array(streamCount + 1) { ZegoMixStreamInfo() }
            inputStreamList[0].streamID = UserUtils.getUserId().toString() //混流输入流1
            inputStreamList[0].left = 0 // 混流区域
            inputStreamList[0].top = 0 // 混流区域
            inputStreamList[0].bottom = meMeZegoAvConfig.height
            inputStreamList[0].right = meMeZegoAvConfig.width

            for (i in 0 until streamCount) {
                inputStreamList[i + 1].streamID = streamIdList[i]
                inputStreamList[i + 1].left = 0
                inputStreamList[i + 1].top = 0
                inputStreamList[i + 1].bottom = 1
                inputStreamList[i + 1].right = 1


            }
        } else {
            // The null-list case builds a single host input over the full frame.
            inputStreamList = Array(1) { ZegoMixStreamInfo() }
            inputStreamList[0].streamID = UserUtils.getUserId().toString() //混流输入流1
            inputStreamList[0].left = 0
            inputStreamList[0].top = 0
            inputStreamList[0].bottom = meMeZegoAvConfig.height
            inputStreamList[0].right = meMeZegoAvConfig.width

        }
        param.inputStreamList = inputStreamList
        //3.上一步创建的流混流发布
        val instance = ZegoApiManager.getInstance()
        instance.liveRoom.setLatencyMode(4)
        // The sequence is the current seconds divided by 10. For example, 12345678 ms gives 12345
        // s and then 1234, so calls within the same ten-second window share one sequence number.
        val seq = ((System.currentTimeMillis() / 1000) / 10).toInt()
        mixStreamer!!.mixStream(param, seq)
    }

    /**
     * 云自定义混流 主播混流(观众与主播的混流)
     */
    private fun startLianmaiMix() {
        // The mixed stream id joins the local user id and the remote star id. For example, user
        // 100 and star 200 give "100_200", which is also used for the pull URLs below.
        val streamID = UserUtils.getUserId().toString() + "_" + starId.toString()
        val zmURL = "rtmp://pull.stream.example/liveNew/"
        val fristRtmpUrl = zmURL + streamID
        val fristHlsUrl = "http://pull.stream.example/liveNew/" + streamID + ".m3u8"
        val fristFlvUrl = "http://pull.stream.example/liveNew/" + streamID + ".flv"
        // If mixing is turned off in the properties, the start is registered at once with those
        // URLs. Otherwise it is registered only after the mixer reports code 0.
        if (!PropertiesUtils.isLianmaiMixStream()) {
            lianMaiStart(lianmaiId, streamID,fristRtmpUrl,fristHlsUrl,fristFlvUrl)
        } else {

            LogUtils.info(TAG, "mixConfig call")
            roomMixer = ZegoStreamMixer()
            roomMixer!!.setCallback(object : IZegoMixStreamCallback{
                override fun onMixStreamConfigUpdate(mixStreamConfigResultCode: Int, mixStreamID: String?, hashMap: HashMap<String?, Any?>?) {
                    LogUtils.info(TAG, "stateCode=$mixStreamConfigResultCode  s=$mixStreamID")

                    val eventParam = EventParam()
                    eventParam.event = getLianmai()
                    eventParam.event_type = getMix_stream()
                    eventParam.content = "stateCode=$mixStreamConfigResultCode  mixStreamID=$mixStreamID"
                    MemeReporter.instance.i(eventParam)

                    LogUtils.info(TAG, "currentLianmaiID:" + lianmaiId + "  streamID=" + streamID)
                    // Called only when the config update reports success.
                    if (mixStreamConfigResultCode == 0) {
                        lianMaiStart(lianmaiId, streamID,fristRtmpUrl,fristHlsUrl,fristFlvUrl)
                    }
                    val logBuilder = StringBuilder()
                    logBuilder.append("streamID=").append(streamID).append(",")
                            .append("rtmpUrl=").append(fristRtmpUrl).append(",")
                            .append("hlsUrl=").append(fristHlsUrl).append(",")
                            .append("flvUrl=").append(fristFlvUrl)
                    LogUtils.info(TAG, "onMixStreamConfigUpdate call, $logBuilder")
                }
            })


            val streamType = starId.toString()
            val param = ZegoCompleteMixStreamInfo()
            param.outputIsUrl = true
            val outputStreamId = ("rtmp://push.stream.example/liveNew/" + buildPublishStreamId(UserUtils.getUserId().toString(), streamType))
            param.outputStreamId = outputStreamId
            // The output is a fixed 640x480 canvas split into halves. The local stream fills the
            // left half (x 0–320) and the remote star's stream fills the right half (x 320–640),
            // both at full height.
            param.outputFps = 15
            param.outputWidth = 640
            param.outputHeight = 480
            param.outputAudioBitrate = 48000
            param.outputBitrate = 800000
            val inputStreamList: Array<ZegoMixStreamInfo?> = arrayOfNulls(2)
            inputStreamList[0] = ZegoMixStreamInfo()
            inputStreamList[0]!!.streamID = UserUtils.getUserId().toString()//混流输入流1
            inputStreamList[0]!!.left = 0 //混流区域
            inputStreamList[0]!!.top = 0
            inputStreamList[0]!!.bottom = 480
            inputStreamList[0]!!.right = 320
            inputStreamList[1] = ZegoMixStreamInfo()
            // The remote input id is the plain starId string, the same id playRemoteStream and the
            // stop branch use for the remote stream.
            inputStreamList[1]!!.streamID = streamType //混流输入流2
            inputStreamList[1]!!.left = 320
            inputStreamList[1]!!.top = 0
            inputStreamList[1]!!.bottom = 480
            inputStreamList[1]!!.right = 640

            param.inputStreamList = inputStreamList
            val mixStreamId = UserUtils.getUserId().toString() + "_" + streamType
            val instance1 = ZegoApiManager.getInstance()
            instance1.liveRoom.setLatencyMode(4)
            val seq = ((System.currentTimeMillis() / 1000) / 10).toInt()
            // The same ten-second sequence rule as in mixAudioStreams applies here.
            roomMixer!!.mixStream(param, seq)
        }
    }

    /**
     * 通知服务器 观众可以开始连麦
     * @param rtmp_url rtmp_url
     * @param hls_url hls_ur
     * @param flv_url flv_url
     */
    private fun openAudienceMic(rtmp_url:String,hls_url:String,flv_url:String) {
        // Registers a "VOICE" multi-chat under "<userId>_audio_mix" with the URLs passed in. The
        // room-finished flag becomes true on success and false on failure, and showDialog reads
        // it.
        var stream_id = UserUtils.getUserId().toString() + "_audio_mix"
        MobileLiveAPI.startManyChat(UserUtils.getTokenKey(), "VOICE", stream_id, rtmp_url, hls_url, flv_url).execute(UserUtils.getTokenKey(),
            object : RequestCallback<BaseResult> {
                override fun onRequestFailure(result: BaseResult?) {
                    LiveCommonData.setRoomFinished(false)
                    val eventParam = EventParam()
                    eventParam.event = getLianmai()
                    eventParam.event_type = getOpenAudienceMic_fail()
                    MemeReporter.instance.e(eventParam)

                    LogUtils.info(TAG, "openAudienceMic fail")
                }

                override fun onRequestSuccess(result: BaseResult?) {
                    val eventParam = EventParam()
                    eventParam.event = getLianmai()
                    eventParam.event_type = getOpenAudienceMic_success()
                    MemeReporter.instance.i(eventParam)
                    LiveCommonData.setRoomFinished(true)
                    LogUtils.info(TAG, "openAudienceMic success")
                }
            }
        )
    }

    /**
     * A new friend dialog is built for every call. A result with code 1 moves the flow to the
     * state page. Every result, whatever its code, is reported as a pk invite.
     */
    private fun showFriendDialog() {
        val friendDlg = LianMaiFriendDialog(context).apply {
            setOnActionListener(object : LianMaiFriendDialog.OnActionListener {
                override fun onBack() {
                    dlgType = DlgType.SELECT_INIT
                    showDialog()
                }

                override fun onOnLianmaiRequestState(result: LianMaiInviteResult) {
                    if (result.code == 1) {
                        dlgType = DlgType.FRIEDN_MODE_STATE
                        // This expects at least two data entries: entry 0 carries the lianmai id
                        // and entry 1 the star id. Fewer entries, or another entry type, throws.
                        lianmaiId = (result.getDataList().get(0) as LianMaiInviteResult.Data).lian_mai_id
                        starId = (result.getDataList().get(1) as LianMaiInviteResult.Data).star_id
                        lianMaiInviteResult = result
                        showFriendStateDialog()
                    }

                    val eventParam = EventParam()
                    eventParam.event = getLianmai()
                    eventParam.event_type = getInvite_pk()
                    eventParam.content = result.toString()
                    MemeReporter.instance.i(eventParam)

                }

            })
        }
        friendDlg.showDlg()
    }

    /**
     * The listener is attached only when the dialog is first built. Each later show passes in the
     * latest lianMaiInviteResult.
     */
    private fun showFriendStateDialog() {
        if (friendStateDialog == null) {
            friendStateDialog = LianMaiFriendStateDialog(context, lianMaiInviteResult)
            friendStateDialog!!.setOnActionListener(object : LianMaiFriendStateDialog.OnActionListener {

                override fun onBack(step: FriendLianMaiStep) {
                    // A terminal step resets the flow and drops the dialog, so the next friend
                    // request builds a new dialog around the new result.
                    if (step === FriendLianMaiStep.Refused || step === FriendLianMaiStep.TimeOut) {
                        dlgType = DlgType.SELECT_INIT
                        friendStateDialog = null
                    } else {
                        friendLianMaiStep = step
                    }
                }

                override fun onOnCancelLianmaiRequestState(state: Int) {
                    dlgType = DlgType.SELECT_INIT
                }

                // Retrying sets the mode to FRIEDN_MODE, so showDialog reopens the friend picker.
                override fun onOnRetrySelectState() {
                    dlgType = DlgType.FRIEDN_MODE
                    showDialog()
                }

                override fun onDestroy() {
                    dlgType = DlgType.SELECT_INIT
                }
            })
        }
        friendStateDialog!!.showDlg(lianMaiInviteResult)
    }
    /**
     * With isAdd true, this asks the v5 API for the current star's invite info. A status from 0 to
     * 3 with a non-empty member list opens the result dialog. Any other status, or a failed
     * request, opens the invite dialog. A successful but null result shows nothing. With isAdd
     * false, the result dialog opens directly.
     */
    private fun checkLianmaiInvite(isAdd: Boolean = true){
        if (isAdd){
            val service = RetrofitManager.getApiService(APIConfig.getCryoliteApiV5Url(), ApiV5Service::class.java)
            val call: RetrofitRequest<InviteInfo> = service.getInviteInfo(LiveCommonData.getStarId())
            call.setTag(TAG).enqueue(object: NetCallBack<InviteInfo>() {
                override fun onRequestSuccess(result: InviteInfo?) {
                    result?.run {
                        if ((this.status == 0 || this.status == 1 || this.status == 2 || this.status == 3) && !CheckUtils.isEmpty(this.members)){
                            showPkInviteResultDialog(false)
                        }else{
                            showPkInviteDialog()
                        }
                    }
                }

                override fun onRequestFailure(result: InviteInfo?) {
                    showPkInviteDialog()
                }

            })
        }else{
            showPkInviteResultDialog(false)
        }
    }
    /**
     * This needs a current activity that is a FragmentActivity. The dialog object is created only
     * when such an activity exists, and a second call while it is showing does nothing.
     */
    private fun showPkInviteResultDialog(isAdd: Boolean){
        ActivityManager.getInstance().getCurrentActivity()?.let {
            if (pkInviteResultDialog == null){
                pkInviteResultDialog = PKInviteResultDialog()
            }else{
                if (pkInviteResultDialog?.dialog?.isShowing == true){//已经显示了
                    return
                }
            }
            if (it is FragmentActivity)
                pkInviteResultDialog?.show(it.supportFragmentManager, isAdd)
        }
    }
    /**
     * Unlike the result dialog, the invite dialog object is created even when no current activity
     * exists. Showing it still requires a FragmentActivity.
     */
    private fun showPkInviteDialog(){
        if (pkInviteDialog == null){
            pkInviteDialog = PKInviteDialog()
        }else{
            if (pkInviteDialog?.dialog?.isShowing == true){//已经显示了
                return
            }
        }
        ActivityManager.getInstance().getCurrentActivity()?.let {
            if (it is FragmentActivity)
                pkInviteDialog?.showInvite(it.supportFragmentManager)
        }
    }
    /**
     * The dialog and its listener are created only once; later calls show the same instance again.
     */
    private fun showRandomMatchDialog() {
        if (randomMatchDialog == null) {
            randomMatchDialog = LianMaiRandomMatchDialog(context)
            randomMatchDialog!!.setOnActionListener(createRandomMatchListener())
        }
        randomMatchDialog!!.showDlg()
    }
    /**
     * Public so that the same listener can also be attached from outside. Each call returns a new
     * listener that writes this helper's lianmaiId, starId, matchSuccess and dlgType.
     */
    fun createRandomMatchListener(): LianMaiRandomMatchDialog.OnActionListener {
        return object : LianMaiRandomMatchDialog.OnActionListener {
            override fun onDestroy() {
                dlgType = DlgType.SELECT_INIT
            }
            override fun onLianMaiInvite(lianmaiID: String, remoteStarID: String) {
                lianmaiId = lianmaiID
                // A non-numeric remote id makes toLong throw NumberFormatException.
                starId = remoteStarID.toLong()
            }

            override fun onMatchSuccess(msg: Message.LianmaiMatchMessage) {
                val data = msg.getmData()
                // The opponent is whichever room is not our own. For example, with our user id
                // 100, a first room of 100 and a second room of 200, starId becomes 200.
                if (data.getFirstRoom().roomid == UserUtils.getUserId()) {
                    starId = data.getSecond_room().roomid
                } else {
                    starId = data.getFirstRoom().roomid
                }
                matchSuccess = true
                dlgType = DlgType.SELECT_INIT
            }

            override fun onReturnLianmaiSelectMode() {
                dlgType = DlgType.SELECT_INIT
                matchSuccess = false
                showDialog()
            }

        }
    }
    /**
     * This must be set before playRemoteStream runs, because that method dereferences the view
     * with !!.
     */
    fun setVideoView(videoView: LianmaiVideoView?) {
        this.lianmaiVideoView = videoView
    }

    fun setMixStreamer(mixer: ZegoStreamMixer?) {
        this.mixStreamer = mixer
    }

    fun getMixStreamer(): ZegoStreamMixer? {
        return mixStreamer
    }
    /**
     * 拉对方流播放
     *
     * @param streamid streamid
     */
    fun playRemoteStream(streamid: String) {
        LogUtils.info(TAG, "playRemoteStreamstreamid=$streamid")
        if (streamid.length >= 2) {
            if (lianmaiVideoView!!.dispVideoMode != 0) {
                //大屏模式 自己竖屏，对方全屏
                ZegoApiManager.getInstance().liveRoom.startPlayingStream(streamid, lianmaiVideoView!!.cameraPreView)
            } else {
                //自己显示在主屏，对方显示再次屏
                ZegoApiManager.getInstance().liveRoom.startPlayingStream(streamid, lianmaiVideoView!!.remoteVideoView)
            }
            //使裁剪填充屏幕
            ZegoApiManager.getInstance().liveRoom.setViewMode(1, streamid)
            LogUtils.info(TAG, "play streamid=$streamid")
        } else {
            LogUtils.info(TAG, "play streamid=$streamid" + "无效id")
        }
    }
    /**
     * 页面销毁时调用
     */
    fun release() {
        DataChangeNotification.getInstance().removeObserver(this)
        lianMaiV3Manager.run {
            this.release()
        }
        randomMatchDialog?.let {
            it.release()
            randomMatchDialog = null
        }
        friendStateDialog?.release()

        mixStreamer?.let {
            it.setMixStreamExCallback(null)
            it.setCallback(null)
            it.setSoundLevelInMixStreamCallback(null)
        }
        roomMixer?.let {
            it.setMixStreamExCallback(null)
            it.setCallback(null)
            it.setSoundLevelInMixStreamCallback(null)
        }

        lianmaiVideoView?.let {
            it.release()
            lianmaiVideoView = null
        }

        context = null
        stopLianmai()
        exitAudienceLianmai()
    }
    /**
     * 开启云自定义流混流
     *
     * @param lianMaiInvite 连麦请求
     */
    fun startLianmaiCdn(lianMaiInvite: Message.LianMaiInvite) {
        val inviteGroup = lianMaiInvite.getmData()
        lianmaiId = inviteGroup.lian_mai_id
        starId = lianMaiInvite.getmData().star_id
        val urls = LiveStarManager.getPullUrls()

        val lianMaiUrl = LianMaiUrl(urls!!.rtmp_url, urls.hls_url, urls.flv_url)
        val lmInfo = LianmaiInfo(micCount, lianmaiId ?: "", lianMaiUrl)
        DataChangeNotification.getInstance().notifyDataChanged(ISSUE_LIVE_LIANMAI_CDN_DATA, lmInfo)
    }
    /**
     * 显示选择连麦弹窗
     *
     */
    fun showDialog() {

        when (dlgType) {
            DlgType.SELECT_INIT -> {
                val mSelectDialog = RoomLianMaiSelectDialog(context)
                mSelectDialog.setOnSelectListener(object : RoomLianMaiSelectDialog.OnSelectListener {
                    override fun onSelectType(type: Int) {
                        //0好友模式
                        when (type) {
                            0 -> {
                                showFriendDialog()
                            }
                            //1随机匹配
                            1 -> {
                                showRandomMatchDialog()
                            }
                            //2多人PK
                            2 -> {
                                if (LiveCommonData.isRoomFinished()) {
                                    if (LiveCommonData.getQuality() > 0) {
                                        val roomStandardDialog = RoomStandardDialog(context)
                                        roomStandardDialog.setContentText("正在与粉丝连麦中，是否关闭")
                                        roomStandardDialog.setPositiveButtonText("继续连麦")
                                        roomStandardDialog.setNegativeText("确认关闭")
                                        roomStandardDialog.setNegativeButtonClickListener(View.OnClickListener {
                                            SensorsAutoTrackUtils.getInstance().trackEvent("Atc096b006")
                                            exitAudienceLianmai()
                                        })
                                        roomStandardDialog.show()
                                    } else {
                                        SensorsAutoTrackUtils.getInstance().trackEvent("Atc096b006")
                                        exitAudienceLianmai()
                                    }
                                } else {
                                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc096b005")
                                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_STAR_AUDIO_CHAT_START)
                                }

                            }
                            5 -> checkLianmaiInvite()
                            else -> {
                            }
                        }
                    }
                })
                mSelectDialog.showDlg(0)
            }
            DlgType.FREEDOM_STATE -> {

            }
            DlgType.FRIEDN_MODE -> {
                showFriendDialog()
            }
            DlgType.FRIEDN_MODE_STATE -> {
                showFriendStateDialog()
            }
            DlgType.RANDOM_MATCH_MODE -> {

            }
            DlgType.RANDOM_MATCH_MODE_STATE -> {
                showRandomMatchDialog()
            }
            DlgType.RECORD_LIST -> {

            }
            else -> {

            }
        }

    }

    /**
     * 通知返回连麦状态
     */
    fun queryLianmaiStatus() {
        MobileLiveAPI.getLianMaiStatus(UserUtils.getUserId()).execute(
            object : RequestCallback<LianMaiStatusResult> {
                override fun onRequestSuccess(result: LianMaiStatusResult?) {
                    if (result != null && !TextUtils.isEmpty(result.id) && result.star_id > 0) { // 表示有连麦存在
                        lianmaiId = result.id
                        stopLianmai()
                    }
                    Cache.saveLianMaiStatus(result)
                }

                override fun onRequestFailure(result: LianMaiStatusResult?) {

                }
            })
    }
    /**
     * Routes each subscribed key to its branch. Each branch casts value to the type it expects for
     * that key, and a different type throws ClassCastException.
     */
    override fun onDataChanged(key: IssueKey, value: Any?) {

        if (ISSUE_NOTIFY_LIANMAI_INVITE == key) { //收到主播端连麦邀请
            val lianMaiInvite = value as Message.LianMaiInvite
            // The invite is dropped if the activity behind the context is finishing.
            val activityInfo = ActivityManager.getActivity(context)
            if (activityInfo.isFinishing()) {
                return
            }

            lianMaiInvite.let { invite ->
                val inviteGroup = invite.getmData()
                // The lianmai id is stored before any branch runs, so it stays set even when the
                // game check below drops the invite.
                lianmaiId = inviteGroup.lian_mai_id
                // If a random match has already succeeded, the invite is taken at once without
                // asking. Otherwise any matching still running is cancelled and the invite dialog
                // is shown.
                if (randomMatchDialog != null && randomMatchDialog!!.isCheckStateMatchingSuccessed()) {
                    startLianmaiCdn(invite)
                } else {
                    if (invite.getmData().game == "TIMING_ANNIVERSARY19") {
                        //目前屏蔽连麦注册邀请
                        return
                    }
                    if (randomMatchDialog != null && randomMatchDialog!!.isCheckStateMatching()) {
                        //取消自动匹配
                        randomMatchDialog!!.cancelMatch()
                    }
                    val inviteDialog = LianMaiInviteDialog(context, invite)
                    inviteDialog.setOnActionListener(object : LianMaiInviteDialog.OnActionListener {
                        override fun onLianMaiAccept(lianMaiInvite: Message.LianMaiInvite?) {

                            val eventParam = EventParam()
                            eventParam.event = getLianmai()
                            eventParam.event_type = getInvite_pk_accept()
                            eventParam.content = lianMaiInvite!!.toString()
                            MemeReporter.instance.i(eventParam)
                            if (lianMaiInvite != null) {
                                val lmInvite = lianMaiInvite
                                startLianmaiCdn(lmInvite)
                                //开启直播连麦模式
                                DataChangeNotification.getInstance().notifyDataChanged(ISSUE_LIVE_LIANMAI_MODE, 1)
                            } else {
                                starId = 0
                                lianmaiId = null
                            }
                        }
                    })
                    inviteDialog.show()
                }
            }

        } else if (ISSUE_NOTIFY_LIANMAI_STOP == key) { //主播端停止连麦
            val curLianmaiStop = value as Message.LianMaiStop

            //1.播放会主播端结束推流
            val instance = ZegoApiManager.getInstance()
            // Playback of the remote stream (the starId string) stops first and the view returns
            // to single mode; only then is the server asked to stop.
            instance.liveRoom.stopPlayingStream(starId.toString())
            DataChangeNotification.getInstance().notifyDataChanged(ISSUE_LIVE_SINGLE_MODE)

            if (curLianmaiStop != null) {
                val urls = LiveStarManager.getPullUrls()

                MobileLiveAPI.stopLianMai(UserUtils.getTokenKey(), lianmaiId, micCount, urls!!.rtmp_url, urls.hls_url, urls.flv_url).execute(UserUtils.getTokenKey(),
                    object : RequestCallback<BaseResult?> {
                        override fun onRequestFailure(result: BaseResult?) {
                            MemeReporter.instance.reportRequestLianMaiStop(result)
                        }

                        override fun onRequestSuccess(result: BaseResult?) {
                            starId = 0
                            lianmaiId = null
                            MemeReporter.instance.reportRequestLianMaiStop(result)
                        }

                    }
                )
            }
            // The status query runs without waiting for the stop request. If the server still
            // lists a lianmai, queryLianmaiStatus adopts its id and stops it again.
            queryLianmaiStatus()

        } else if (ISSUE_MULTI_PK_STAFF_WARN == key) { //主播端罚下观众
            // When a staff warning arrives, the server status is checked again and any lianmai
            // still listed is stopped.
            queryLianmaiStatus()

        } else if (ISSUE_NOTIFY_LIANMAI_START_VIDEO == key || ISSUE_NOTIFY_LIANMAI_START_AUDIO == key) { //主播端开始连麦

            val start = value as Message.LianMaiStart
            val eventParam = EventParam()
            eventParam.event = getLianmai()
            eventParam.event_type = getLianmai_start_socket()
            eventParam.content = start.toString()
            MemeReporter.instance.i(eventParam)

            // The stream played is the current starId, which was set earlier by an invite, an
            // agreement or a match. If no opponent has been recorded, starId is 0 and
            // playRemoteStream skips the too-short id.
            if (start.getmData().lian_mai_id != null) {
                LogUtils.info(TAG, "ISSUE_NOTIFY_LIANMAI_START_VIDEO")
                playRemoteStream(starId.toString())
            }

        } else if (ISSUE_NOTIFY_LIANMAI_AGREE == key) { //观众同意连麦请求
            val lianMaiAgree = value as Message.LianMaiAgree
            // The remote user from the agreement becomes starId. The CDN info is then sent with
            // its extra flag set to true, and the live view switches to mode 0.
            starId = lianMaiAgree.getmData().getUser_id()
            val urls = LiveStarManager.getPullUrls()
            val lianMaiUrl = LianMaiUrl(urls!!.rtmp_url, urls.hls_url, urls.flv_url)
            val lmInfo = LianmaiInfo(micCount, lianmaiId ?: "", lianMaiUrl, true)
            DataChangeNotification.getInstance().notifyDataChanged(ISSUE_LIVE_LIANMAI_CDN_DATA, lmInfo)
            DataChangeNotification.getInstance().notifyDataChanged(ISSUE_LIVE_LIANMAI_MODE, 0)

        } else if (ISSUE_NOTIFY_LIANMAI_CANCEL == key) {
            // Cancelling only happens when an id is held, so cancel events that arrive after a
            // cleared id do nothing.
            lianmaiId?.let {
                cancelCurrentLianmai(it)
            }

        } else if (ISSUE_NOTIFY_LIANMAI_REFUSE == key) { //观众拒绝连麦
            lianmaiId?.let {
                cancelCurrentLianmai(it)
            }
        } else if (ISSUE_LIANMAI_TIMEING_PK_STAGE == key) {
            val pkStage = value as Message.LianMaiTimePkStage
            // Reaching PK stage 4 stops the current lianmai through the same path as the other
            // stop calls.
            if (pkStage.getmData().getStage() == 4) {
                stopLianmai()
            }
        } else if (ISSUE_STAR_AUDIO_CHAT_PUBLISH_SUCCESS == key) {

            // The first audio publish builds the host-only mix, which also registers the audience
            // mic.
            mixAudioStreams(null)

            LogUtils.info("devtag", "ISSUE_STAR_AUDIO_CHAT_PUBLISH_SUCCESS")
        } else if (ISSUE_STAR_AUDIO_MIX_STREAM == key) {
            val streamID = value as String
            // After the new id is appended, the mix is rebuilt from the whole list.
            streamIds.add(streamID)
            mixAudioStreams(streamIds)

            LogUtils.info("devtag", "ISSUE_STAR_AUDIO_MIX_STREAM,Streamid = $streamID")
        } else if (ISSUE_STAR_AUDIO_DEL_MIX_STREAM == key) {
            val streamID = value as String
            // After the id is removed, the mix is rebuilt. If the list is now empty, the mix has
            // only the host input.
            streamIds.remove(streamID)
            mixAudioStreams(streamIds)
            LogUtils.info("devtag", "ISSUE_STAR_AUDIO_DEL_MIX_STREAM,Streamid = $streamID")
        } else if (ISSUE_SHOW_PK_INFO_DIALOG == key) {
            // Shows the PK result dialog directly, without querying invite info first.
            checkLianmaiInvite(false)
        } else if (ISSUE_LIVE_LIANMAI_EXCUTE_START == key) {
            executeLianmaiStart()
        }
    }
    /**
     * 音视频连麦请求接口
     */
    override fun onLianmaiInvite(lianMaiStatusV3: Message.LianMaiInviteV3) {
        if (lianMaiStatusV3.getType() == getCancelType()) { // 主动取消
            val user: LianmaiV3UserInfo = lianMaiStatusV3.getUser()
            PromptUtils.showToast(user.nickname + "已经取消连麦申请")
        }
    }

    /**
     * A user disconnect and a low heartbeat each show their own toast. For every type, the mic
     * request list is then fetched and the playing streams are refreshed, whether or not the fetch
     * succeeded.
     */
    override fun onLianmaiBroke(lianMaiStatusV3: Message.LianMaiInviteV3) {
        if (lianMaiStatusV3.getType() == getUserType()) { // 用户断线主动取消
            val user: LianmaiV3UserInfo = lianMaiStatusV3.getUser()
            PromptUtils.showToast(user.nickname + "断开了与您的连麦")
        } else if (lianMaiStatusV3.getType() == getHeartType()) { // 心跳分数太低断开连麦
            val user: LianmaiV3UserInfo = lianMaiStatusV3.getUser()
            PromptUtils.showToast(user.nickname + "的网络状态不佳，与其连麦断开")
        }

        lianMaiV3Manager.run {
            this.fetchMicRequestResult(object : RequestCallback<MicRequestResult?> {
                override fun onRequestFailure(result: MicRequestResult?) {
                    lianMaiV3Manager.refreshPlayingStreams()
                }

                override fun onRequestSuccess(result: MicRequestResult?) {
                    lianMaiV3Manager.refreshPlayingStreams()
                }

            })
        }

    }
    /**
     * When the mix flow ends, the live view returns to single mode.
     */
    override fun onMixFlowEnded(mixFlow: Message.LianMaiMixFlowV3) {
        DataChangeNotification.getInstance().notifyDataChanged(ISSUE_LIVE_SINGLE_MODE)
    }

    /**
     * Fetches the mic requests first and then handles the mix flow in both outcomes, so a failed
     * fetch does not block the mix.
     */
    override fun onMixFlowStarted(mixFlow: Message.LianMaiMixFlowV3) {
        lianMaiV3Manager.fetchMicRequestResult(object : RequestCallback<MicRequestResult?> {

            override fun onRequestFailure(result: MicRequestResult?) {
                lianMaiV3Manager.handleMixFlow(mixFlow)
            }

            override fun onRequestSuccess(result: MicRequestResult?) {
                lianMaiV3Manager.handleMixFlow(mixFlow)
            }

        })
    }

    /**
     * A select listener that works on the helper it is given. Pick 0 stops the current lianmai
     * through the helper's private stopLianmai, pick 1 opens the random-match dialog, and any
     * other pick does nothing.
     */
    class ShowDialogSelectListener internal constructor(private val helper: LianmaiHelper) : RoomLianMaiSelectDialog.OnSelectListener {

        override fun onSelectType(type: Int) {
            when (type) {
                0//作为连麦方结束连麦
                -> helper.stopLianmai()
                1//显示匹配列表
                -> {
                    helper.showRandomMatchDialog()
                }
                else -> {
                }
            }
        }
    }
}
