package com.welnotix.android.framework.utils.parse

import android.text.TextUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.retrofit.NetCallBack
import com.welnotix.android.sdk.lib.request.BaseResult

/**
 * Answer to the noble notice request sent after the user's own noble level-up: the server's
 * message, when there is one, is shown as a toast.
 */
class NobleNoticeCallback : NetCallBack<BaseResult>() {

    override fun onRequestSuccess(result: BaseResult?) {
        val msg = result?.serverMsg
        if (!TextUtils.isEmpty(msg)) {
            PromptUtils.showToast(msg)
        }
    }

    override fun onRequestFailure(result: BaseResult?) {
    }
}
