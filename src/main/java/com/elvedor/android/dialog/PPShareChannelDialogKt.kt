/*
 * Sends a share-register request to the API v1 base URL through a Retrofit service built for
 * PPAPIService. The call is enqueued, so the function returns at once and the outcome reaches the
 * callback later.
 */
package com.elvedor.android.dialog

import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.elvedor.android.PPAPIService

fun requestPPApiService() {
    // The base URL is read at call time, on each invocation.
    val url: String = APIConfig.getPebbleApiV1Url()
    RetrofitManager.getApiService(url, PPAPIService::class.java)
        .getShareRegisterOperation()
        .enqueue(object : RequestCallback<BaseResult> {
            override fun onRequestFailure(result: BaseResult?) {
            }

            override fun onRequestSuccess(result: BaseResult?) {
            }
        })
}
