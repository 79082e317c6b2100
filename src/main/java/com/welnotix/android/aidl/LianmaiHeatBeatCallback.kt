package com.welnotix.android.aidl

import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils

/**
 * Result of one link-mic heartbeat sent by LianmaiServiceBinder (after its retries). The next
 * beat goes out on schedule either way, so the result is only logged.
 */
class LianmaiHeatBeatCallback : RequestCallback<BaseResult> {
    val tag = "LianmaiServiceBinder"

    override fun onRequestSuccess(result: BaseResult?) {
        LogUtils.debug(tag, "heatBeat success")
    }

    override fun onRequestFailure(result: BaseResult?) {
        LogUtils.debug(tag, "heatBeat failure code:" + result?.code)
    }
}
