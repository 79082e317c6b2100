/*
 * Base callback for requests whose results extend BaseResult, with start, error and completion
 * hooks that subclasses may override; only the error hook does anything by default, logging the
 * message.
 */
package com.welnotix.android.framework.utils.retrofit

import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils

abstract class NetCallBack<T:BaseResult>: RequestCallback<T> {

    open fun onStart() {

    }

    open fun onError(error: String) {
        LogUtils.error("request", "callBack onError $error")
    }

    open fun onComplete() {

    }


}
