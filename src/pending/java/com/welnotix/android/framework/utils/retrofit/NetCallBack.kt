package com.welnotix.android.framework.utils.retrofit

import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils

/**
 * Base callback for requests. Start and completion are ignored, and errors are only logged unless
 * a subclass overrides them.
 */
abstract class NetCallBack<T:BaseResult>: RequestCallback<T> {

    override fun onStart() {

    }

    override fun onError(error: String) {
        LogUtils.e("request", "callBack onError $error")
    }

    override fun onComplete() {

    }


}
