/*
 * Say-hello request callback. On failure it toasts the server message, or a fixed network-error
 * text when the result or its message is null. Success does nothing.
 */
package com.elvedor.android.fragment

import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.elvedor.android.bean.PPSayHelloResult

class SayHelloCallback internal constructor() : RequestCallback<PPSayHelloResult?> {
    override fun onRequestFailure(result: PPSayHelloResult?) {
        val errorMsg = result?.serverMsg ?: "网络请求错误"
        PromptUtils.showToast(errorMsg)
    }

    override fun onRequestSuccess(result: PPSayHelloResult?) {}
}
