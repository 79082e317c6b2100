/*
 * Requests star cash information from the APIConfig.getSparkApiUrl host with up to three retries
 * and hands the result straight to the caller's callback; initLoveDraw does nothing.
 */
package com.welnotix.android.utils

import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.request.StarCashInfoResult

fun requestStarCashInfo(tag: String, callBack: RequestCallback<StarCashInfoResult>) {
    RetrofitManager
        .getApiService(APIConfig.getSparkApiUrl(), ApiV1SerVice::class.java)

        .starCashInfo()
        .retry(3)
        .enqueue(callBack)
}

// 空实现
fun initLoveDraw() {
}
