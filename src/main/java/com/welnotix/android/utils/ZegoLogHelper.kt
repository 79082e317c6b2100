/*
 * Reports streaming-SDK log events and starts a delayed SDK log upload, gated by upload settings
 * read lazily from PropertiesUtils. reportLogEvent filters and reports each event. It then
 * schedules an upload one minute later through postRealSend, or sets uploadPending if an upload is
 * already running. postRealSend registers logInfoCallback on the live room, calls uploadLog and
 * marks the state as sent. The callback resets the state, reports success or failure and
 * unregisters itself. On the main thread it schedules one more upload if events arrived meanwhile.
 * reportStreamQuality reports stutter at most once per stream unique id.
 */
package com.welnotix.android.utils

import com.welnotix.android.cloudapi.data.ZegoLogUploadInfo
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.framework.utils.report.ZEGO_LOG
import com.welnotix.android.framework.utils.report.ZEGO_LOG_CATON
import com.welnotix.android.framework.utils.report.ZEGO_LOG_FAIL
import com.welnotix.android.framework.utils.report.ZEGO_LOG_SUCCESS
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.zego.zegoliveroom.ZegoLiveRoom
import com.zego.zegoliveroom.callback.IZegoLogInfoCallback
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality
import kotlin.jvm.JvmStatic

object ZegoLogHelper {
    val logTag: String = ZegoLogHelper::class.java.simpleName


    const val STATE_IDLE = 0
    const val STATE_SENT = 2
    /**
     * Becomes STATE_SENT when the delayed upload starts and returns to STATE_IDLE when the SDK
     * reports the result.
     */
    var uploadState = STATE_IDLE
    /**
     * Written only on the main thread; any number of events during an upload collapse into one
     * follow-up upload.
     */
    var uploadPending: Boolean = false

    /**
     * Loaded on first access and cached, including a null result, so missing settings disable
     * reporting for the life of the process.
     */
    private val uploadInfo: Lazy<ZegoLogUploadInfo?> = lazy {
        PropertiesUtils.getZegoLogUploadInfo()
    }
    /**
     * Unique ids of streams already reported for stutter; the list only grows.
     */
    val catonStreamIds=ArrayList<String?>()

    fun getUploadInfo(): ZegoLogUploadInfo? {
        return uploadInfo.value
    }

    fun recordEventInfo(eventId: Int, info: HashMap<String, String>?) {
    }

    private val logInfoCallback: IZegoLogInfoCallback = object : IZegoLogInfoCallback {
        override fun onLogUploadResult(code: Int) {
            uploadState = STATE_IDLE
            PromptUtils.dismissProgressDialog()
            LogUtils.info(logTag, "收到上传结果 code = $code")
            MemeReporter.instance.reportEvent(ZEGO_LOG, if (code == 0) ZEGO_LOG_SUCCESS else ZEGO_LOG_FAIL, "")
            val manager = ZegoApiManager.getInstance()
            val room = manager.getLiveRoom()
            room?.setZegoLogInfoCallback(null);
            // The pending flag is read and cleared on the main thread, the same thread that sets
            // it.
            Manager.getInstance().postToMainThread {
                if (uploadPending) {
                    postRealSend()
                }
                uploadPending = false;
            }
        }

        override fun onLogWillOverwrite() {
        }

    }

    /**
     * 60,000 ms between a trigger and the upload.
     */
    val sendDelayMillis:Long = 1000L*60;

    private fun postRealSend() {
        Manager.getInstance().getHandler().postDelayed({
            val apiManager = ZegoApiManager.getInstance()
            val room = apiManager.getLiveRoom()
            room?.setZegoLogInfoCallback(logInfoCallback);
            ZegoLiveRoom.uploadLog();
            uploadState = STATE_SENT
        }, sendDelayMillis)

    }


    @JvmStatic
    fun reportDeviceError(deviceName: String, errorCode: Int) {
        // Only negative error codes are reported.
        if (errorCode < 0) {
            reportLogEvent("eviceError", "code :" + errorCode + " deviceName: " + deviceName)
        }
    }

    // 上报卡顿
    fun reportStreamQuality(zegoStreamQuality: ZegoPlayStreamQuality, streamId: String?) {
        val info = getUploadInfo()

        if (info == null) {
            return
        }

        // A null stream id becomes "". A stream with no entry in breakUniqueIds gives a null id,
        // which is then tracked like any other.
        val key = SensorsUtils.getStreamUserKey(streamId?:"");
        val streamUniqueId = SensorsUtils.breakUniqueIds[key]
        // 该流已经上报过卡顿了，后续就不在上报了
        if (catonStreamIds.contains(streamUniqueId)) {
            return
        }

        // If the threshold from getCaton() is 0.1, a cumulative break rate of 0.15 is reported.
        if (zegoStreamQuality.videoCumulativeBreakRate > info.getCaton()) {
            reportLogEvent(ZEGO_LOG_CATON, JSONUtils.toJson(zegoStreamQuality));
            if(catonStreamIds!=null){
                catonStreamIds.add(streamUniqueId)
            }
        }
    }

    fun reportLogEvent(eventType: String?, content: String?) {
        // Proceeds only when settings exist, are enabled, have a versionCode of at most 8902, and
        // list this event type.
        if (getUploadInfo() == null || !getUploadInfo()!!.isEnable || getUploadInfo()!!.versionCode > 8902 || !getUploadInfo()!!.getEvent()!!.contains(eventType)) {
            return
        }
        MemeReporter.instance.reportEvent(ZEGO_LOG, eventType!!, content)

        // While an upload is in flight, the event only marks that a follow-up upload is needed.
        if (uploadState != STATE_IDLE) {
            Manager.getInstance().postToMainThread {
                uploadPending = true;
            }
            return;
        }
        postRealSend()

    }

}
