/*
 * Sends a recurring new-user progress heartbeat for the current room, driven by a countdown
 * worker. Construction registers with DataChangeNotification for three issue keys and starts the
 * timer right away. Each tick calls heatBeat, which posts the room's star id and the user's token
 * key to the V2 API. Destroying the room through the ControllerProxy callback calls release, which
 * undoes the registration, the requests and the timer.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.NewUserTreasureResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.NetCallBack
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV2Service
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.util.CountDownWorker
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.LogUtils

class NewUserGiftProgressView(context : Context) : OnDataChangeObserver, ControllerProxy {

    // 倒计时控制器
    var countDownWorker: CountDownWorker? = null
    val tag = NewUserGiftProgressView::class.java.simpleName
    var newUserTreasure: NewUserTreasureResult ?= null

    companion object {
        var enabled = true
    }

    init {
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_BIND_PHONE_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_REFRESH_RISK, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_REFRESH_NEW_USER_GIFT, this)
        startTimer()
    }

    override fun onDataChanged(key: IssueKey?, value: Any?) {
    }

    fun heatBeat() {
        LogUtils.info(tag, "heatBeat roomId:" + LiveCommonData.getStarId() +
                "   service:" + APIConfig.getLavaApiV2Url())

        // When offline, no request is sent for this tick and nothing is queued for later.
        if (!EnvironmentUtils.Network.isAvailable()) return

        if (!UserUtils.getTokenKey().isNullOrEmpty()) {
            // The tag lets release cancel the call through RetrofitManager.unregister; both
            // callbacks are empty, so every response is ignored.
            RetrofitManager.getApiService(APIConfig.getLavaApiV2Url(), ApiV2Service::class.java).newUserProgressTrace_(LiveCommonData.getStarId().toString(), UserUtils.getTokenKey()).setTag(this.tag).enqueue(object : NetCallBack<BaseResult>() {
                override fun onRequestFailure(result: BaseResult?) {}
                override fun onRequestSuccess(result: BaseResult?) {}
            })
        }
    }

    // Unregisters observers, cancels pending requests and stops the timer
    fun release() {
        DataChangeNotification.getInstance().removeObserver(this)
        RetrofitManager.unregister(tag)
        stopTimer()
    }

    fun restartHeatBeat() {
        startTimer()
    }

    fun startTimer() {
        // Cancelling any existing worker first means a restart, as in restartHeatBeat, never
        // leaves two workers calling heatBeat.
        stopTimer()
        // 3600 × 1000 = 3,600,000 ms (one hour), given to the worker with 3,000 ms as its second
        // argument.
        val countDownTime = 3600L * 1000L
        countDownWorker = object : CountDownWorker(countDownTime, 3 * 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                heatBeat()
            }

            override fun onFinish() {

            }

        }
        countDownWorker?.start()
    }


    override fun roomDataLoad(refresh: Boolean) {

    }

    override fun roomStartLoad() {

    }

    override fun roomStopLoad() {
    }

    override fun roomDestoryLoad() {
        release()
    }

    fun stopTimer() {
        countDownWorker?.cancel()
        // Nulling the field makes a second stopTimer or release call do nothing to the timer.
        countDownWorker = null
    }
}
