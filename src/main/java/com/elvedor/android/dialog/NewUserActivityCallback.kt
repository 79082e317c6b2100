package com.elvedor.android.dialog

import com.welnotix.android.cloudapi.data.EventParam
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback

/**
 * Answer to claiming the new-user gift bag when the guide dialog opens. The dialog shows the bag
 * either way, so the result is only logged.
 */
class NewUserActivityCallback internal constructor() : RequestCallback<BaseResult> {

    override fun onRequestFailure(baseResult: BaseResult?) {
        MemeReporter.getInstance().i(EventParam.liveEvent("receiveNewUserActivity", "error:$baseResult"))
    }

    override fun onRequestSuccess(baseResult: BaseResult?) {
        MemeReporter.getInstance().i(EventParam.liveEvent("receiveNewUserActivity", "success:$baseResult"))
    }
}
