/*
 * Reports a tip send result by toast: on failure the server message, or a fixed failure text if
 * that message is null or empty; on success a fixed success text.
 */
package com.welnotix.android.widget.dialog

import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback

class SendTipRequestCallback : RequestCallback<BaseResult> {
    override fun onRequestFailure(result: BaseResult?) {
        val msg = result?.getServerMsg()
        PromptUtils.showToast(msg?.takeIf { it.isNotEmpty() } ?: "发送失败")
    }

    override fun onRequestSuccess(result: BaseResult?) {
        PromptUtils.showToast("发送成功")
    }
}
