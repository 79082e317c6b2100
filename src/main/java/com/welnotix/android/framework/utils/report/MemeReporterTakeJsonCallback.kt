/*
 * Callback for the log upload request that only logs the outcome under the tag MemeReporter;
 * nothing is retried.
 */
package com.welnotix.android.framework.utils.report

import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils

/**
 * 日志上报接口的回调，只记录上报结果
 */
class MemeReporterTakeJsonCallback : RequestCallback<BaseResult> {

    override fun onRequestSuccess(result: BaseResult?) {
        LogUtils.debug("MemeReporter", "上报成功")
    }

    override fun onRequestFailure(result: BaseResult?) {
        // A null result or message is written as null in the log text.
        LogUtils.error("MemeReporter", "上报失败：" + result?.message)
    }
}
