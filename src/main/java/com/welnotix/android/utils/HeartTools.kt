/*
 * Keeps periodic heartbeat requests running on one background HandlerThread. Three Runnables each
 * send one request and then repost themselves on heartHandler: a general heartbeat every 15
 * seconds, a stage-room or multi-pk heartbeat every 5 seconds whose outcome is reported as an
 * event, and a room heartbeat that also sends the user id and token every 5 seconds. Each start
 * method creates the thread on first use, drops any pending copy of its task so the task is not
 * scheduled twice, and posts it to run at once. The two room tasks share roomId, and stopHeartTask
 * ends every task by quitting the thread.
 */
package com.welnotix.android.utils

import android.os.Handler
import android.os.HandlerThread
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.EventParam
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.framework.utils.report.stage_heartbeat
import com.welnotix.android.framework.utils.retrofit.PostJsonHelper
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback

/**
 *description 心跳
 */
object HeartTools {
    /**
     * 15 * 1000L = 15 000 ms between general heartbeats; room heartbeats use 5 000 ms.
     */
    private const val heartIntervalMs = 15 * 1000L
    private const val roomHeartIntervalMs = 5 * 1000L
    //1.创建HandlerThread
    var heartThread: HandlerThread? = null
    //2.创建Handler
    var heartHandler: Handler? = null
    /**
     * Read on every run of both room tasks, so starting one room task also changes the id the
     * other one sends.
     */
    var roomId:Long = 0
    /**
     * Selects the multi-pk endpoint for roomHeartTask; stopHeartTask resets it.
     */
    var isMultiPk = false


    private val heartTask = object : Runnable {
        override fun run() {
            val heartBeatService = RetrofitManager.getApiService(APIConfig.getApiUrl(),
                ApiHostService::class.java)
            // The result is ignored, and the next beat is scheduled whatever the outcome.
            heartBeatService.heartbeat().enqueue(object : RequestCallback<BaseResult> {
                override fun onRequestFailure(result: BaseResult?) {
                }

                override fun onRequestSuccess(result: BaseResult?) {
                }
            })
            // Reposting itself is what makes the task repeat. Once stopHeartTask has nulled
            // heartHandler, this call does nothing and the loop ends.
            heartHandler?.postDelayed(this, heartIntervalMs)
        }
    }

    private val roomHeartTask = object : Runnable {
        override fun run() {
            val body = PostJsonHelper().put("room_id", roomId).create()
            val apiService =
                RetrofitManager.getApiService(APIConfig.getCryoliteApiV5Url(), ApiV5Service::class.java)

            // isMultiPk is read on each run, so changing it switches the endpoint from the next
            // beat on.
            apiService.heartBeat(body, if (isMultiPk) "multi-pk/heart-beat" else "stage-room/heart-beat")
                .enqueue(object : RequestCallback<BaseResult> {
                    override fun onRequestFailure(result: BaseResult?) {
                        // Each response is passed to reportHeartbeat: false on failure, true on
                        // success.
                        reportHeartbeat(false)
                    }

                    override fun onRequestSuccess(result: BaseResult?) {
                        reportHeartbeat(true)
                    }
                })
            heartHandler?.postDelayed(this, roomHeartIntervalMs)
        }
    }

    /** 神壕直播间心跳 */
    private val shenhaoHeartTask= object : Runnable {
        override fun run() {
            val body = PostJsonHelper()
                    .put("room_id", roomId)
                    .put("user_id", UserUtils.getUserId())
                    .create()
            val apiService = RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java)
            apiService.bigrRoomHeartBeat(UserUtils.getTokenKey(), body).enqueue(object : RequestCallback<BaseResult> {
                override fun onRequestFailure(result: BaseResult?) {
                }

                override fun onRequestSuccess(result: BaseResult?) {
                }
            })
            heartHandler?.postDelayed(this, roomHeartIntervalMs)
        }
    }

    private fun ensureHeartHandler(){
        if (heartHandler == null) {
            //1.创建HandlerThread
            heartThread = HandlerThread("meme-star-heart-thread")
            //2.启动
            heartThread?.start()
            //3.创建Handler
            heartHandler = object : Handler(heartThread?.looper!!) {

            }
        }
    }

    fun reportHeartbeat(success:Boolean) {
        val param = EventParam()
        param.event = stage_heartbeat
        // event_type is the string true or false, and flush is called right after each event is
        // recorded.
        param.event_type = success.toString()
        MemeReporter.instance?.apply {
            d(param)
            flush()
        }
    }

    fun startHeartTask() {
        ensureHeartHandler()
        // Removing the task first keeps a second start call from running two copies of the loop.
        heartHandler?.removeCallbacks(heartTask)
        heartHandler?.postDelayed(heartTask, 0)
    }

    fun startRoomHeartTask(id: Long) {
        ensureHeartHandler()
        roomId = id
        heartHandler?.removeCallbacks(roomHeartTask)
        heartHandler?.postDelayed(roomHeartTask, 0)
    }

    /**
     * 启动神壕直播间心跳
     */
    fun startShenhaoHeartTask(id: Long) {
        ensureHeartHandler()
        roomId = id
        heartHandler?.removeCallbacks(shenhaoHeartTask)
        heartHandler?.postDelayed(shenhaoHeartTask, 0)
    }

    fun stopHeartTask() {
        // Quitting the looper drops all pending tasks, so every heartbeat loop stops at once; a
        // later start call creates a new thread.
        heartThread?.quit()
        heartThread = null
        heartHandler = null
        isMultiPk = false
    }

    fun release() {
        stopHeartTask()
    }
}
