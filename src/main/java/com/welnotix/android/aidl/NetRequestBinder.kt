/*
 * Repeats a new-user progress request for a room and token using a countdown worker. create()
 * builds the worker once, request() stores the room id and token and starts the worker, each tick
 * calls sendHeartBeat, and cancel() stops the worker and unregisters the tag. create() must run
 * before request(), because until then the worker is null and the start is skipped.
 */
package com.welnotix.android.aidl

import com.welnotix.android.INetQequestInterface
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV2Service
import com.welnotix.android.sdk.lib.util.CountDownWorker
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.LogUtils

class NetRequestBinder : INetQequestInterface.Stub() {
    var heartBeatWorker: CountDownWorker? = null
    var roomId: String? = null
    var token: String? = null
    var tag = "newuser"

    fun sendHeartBeat() {
        LogUtils.info(
            tag,
            "heatBeat roomId:" + roomId + "   service:" + APIConfig.getLavaApiV2Url()
        )
        // Ticks while offline send nothing. The request reads the roomId and token fields that
        // request() last stored.
        if (EnvironmentUtils.Network.isAvailable()) {
            val url = APIConfig.getLavaApiV2Url()
            val apiService = RetrofitManager.getApiService(url, ApiV2Service::class.java)
            apiService.newUserProgressTrace_(
                roomId!!,
                token!!
            ).setTag(tag).enqueue(HeartBeatCallback())
        }

    }


    override fun request(roomId: String?, token: String?) {
        LogUtils.info(tag, "startHeatBeat ")
        this.roomId = roomId
        this.token =
            token

        // With a null room id or token the fields are still overwritten, but the worker is not
        // started.
        if (roomId != null && token != null) heartBeatWorker?.start()

    }

    override fun create() {

        if (heartBeatWorker == null) {
            heartBeatWorker = object : CountDownWorker(3600000, 3000, true) {
                override fun onTick(millisUntilFinished: Long) {
                    sendHeartBeat()
                }

                override fun onFinish() {
                }
            }
        }
    }

    override fun cancel() {
        LogUtils.info(tag, "stopHeatBeat ")
        heartBeatWorker?.cancel()
        // 增加反注册操作
        RetrofitManager.unregister(tag)
    }

}
