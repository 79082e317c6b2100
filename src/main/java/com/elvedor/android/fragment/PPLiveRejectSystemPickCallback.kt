package com.elvedor.android.fragment

import com.welnotix.android.cloudapi.data.EventParam
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback

/**
 * The result is only logged under rejectSystemPick, with no retry and no state change.
 */
class PPLiveRejectSystemPickCallback internal constructor() : RequestCallback<BaseResult?> {
    /**
     * A null baseResult is logged as the text null.
     */
    override fun onRequestFailure(baseResult: BaseResult?) {
        MemeReporter.getInstance().i(EventParam.liveEvent("rejectSystemPick", "error:$baseResult"))
    }

    override fun onRequestSuccess(baseResult: BaseResult?) {
        MemeReporter.getInstance().i(EventParam.liveEvent("rejectSystemPick", "success:$baseResult"))
    }

}
