package com.welnotix.android.widget

import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback

/**
 * Result of the owner's mid-autumn red packet request (MidAutumnRedPacketView). The packet itself
 * reaches the room as a room message, so success needs nothing here; a refusal shows the server's
 * message.
 */
class RedPacketRequestCallback : RequestCallback<BaseResult> {

    override fun onRequestSuccess(result: BaseResult?) {
    }

    override fun onRequestFailure(result: BaseResult?) {
        val msg = result?.serverMsg
        if (!msg.isNullOrEmpty()) {
            PromptUtils.showToast(msg)
        }
    }
}
