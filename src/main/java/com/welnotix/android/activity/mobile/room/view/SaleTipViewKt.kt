/*
 * Builds a pay-sign-info request against the V1 API base URL and tags it. The caller must enqueue
 * it and can later unregister it through RetrofitManager with the same tag.
 */
package com.welnotix.android.activity.mobile.room.view

import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.RetrofitRequest
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.sdk.lib.request.PaySignInfoResult

fun paySignRequest(tag: String): RetrofitRequest<PaySignInfoResult> {
  val apiServer = RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java)
  return apiServer.paySignInfo()
      .setTag(tag)
}
