/*
 * Turns a request result into a toast that shows the server message when there is one. Otherwise
 * it shows a fixed text chosen by whether the success or the failure callback fired.
 */
package com.welnotix.android.widget.dialog

import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback

class UserTypeRequestCallback : RequestCallback<BaseResult> {
    override fun onRequestFailure(result: BaseResult?) {
        // A null result and an empty message both fall through to the fixed text.
        if (result?.serverMsg.isNullOrEmpty()) {
            PromptUtils.showToast("推荐失败")
        } else {
            PromptUtils.showToast(result?.serverMsg)
        }
    }

    override fun onRequestSuccess(result: BaseResult?) {
        if (result?.serverMsg.isNullOrEmpty()) {
            PromptUtils.showToast("推荐成功，进入首页精彩推荐5分钟")
        } else {
            PromptUtils.showToast(result?.serverMsg)
        }
    }
}
