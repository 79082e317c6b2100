package com.welnotix.android.aidl

import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils

/**
 * Result of one new-user progress heartbeat sent by NetRequestBinder. The heartbeat only keeps
 * the server informed, so the result is logged and nothing else happens.
 */
class HeartBeatCallback : RequestCallback<BaseResult> {
    val tag = "newuser"

    override fun onRequestSuccess(result: BaseResult?) {
        LogUtils.info(tag, "heatBeat success")
    }

    override fun onRequestFailure(result: BaseResult?) {
        LogUtils.info(tag, "heatBeat failure code:" + result?.code)
    }
}
