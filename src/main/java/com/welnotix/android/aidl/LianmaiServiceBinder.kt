/*
 * Keeps a repeating heartbeat request going for a user and room on the main looper until it is
 * stopped. startAudioHeatBeat creates the main-thread handler the first time, clears any earlier
 * loop, then posts a runnable that sends the status request and reposts itself every 5000 ms.
 * stopAudioHeatBeat removes everything still queued on that handler.
 */
package com.welnotix.android.aidl

import android.os.Handler
import android.os.Looper
import com.welnotix.android.ILianmaiInterface
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.util.LogUtils

class LianmaiServiceBinder : ILianmaiInterface.Stub() {
    private var handler: Handler? = null
    val tag = "LianmaiServiceBinder"

    override fun startAudioHeatBeat(userId: Long, roomId: Long) {
        LogUtils.debug(tag, "startAudioHeatBeat ")
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }
        // Clearing first means a second start replaces the old loop instead of running two loops
        // side by side.
        handler?.removeCallbacksAndMessages(null)
        handler?.post(
            object : Runnable {
                override fun run() {
                    sendHeartBeat(userId, roomId)
                    handler?.postDelayed(this, 5000)
                }
            },
        )
    }

    override fun stopAudioHeatBeat() {
        LogUtils.debug(tag, "stopAudioHeatBeat ")
        handler?.removeCallbacksAndMessages(null)
    }

    private fun sendHeartBeat(
        userid: Long,
        roomid: Long,
    ) {
        val url = APIConfig.getCryoliteApiV1Url()
        val apiService = RetrofitManager.getApiService(url, ApiHostService::class.java)
        // Each request is built with a retry count of 3, and its result goes to a new
        // LianmaiHeatBeatCallback.
        apiService
            .lianmaiStatus(userid, roomid)
            .setClass(BaseResult::class.java)
            .retry(3)
            .enqueue(LianmaiHeatBeatCallback())
    }
}
