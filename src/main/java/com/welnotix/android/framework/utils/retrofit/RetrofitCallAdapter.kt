/*
 * Retrofit call adapter that wraps each Call in a new RetrofitRequest and reports the response
 * type its factory extracted, so converters know what to deserialize.
 */
package com.welnotix.android.framework.utils.retrofit

import com.welnotix.android.sdk.lib.request.BaseResult
import retrofit2.Call
import retrofit2.CallAdapter
import java.lang.reflect.Type

class RetrofitCallAdapter(private val responseType: Type): CallAdapter<BaseResult, RetrofitRequest<out BaseResult>> {

    override fun responseType(): Type {
        return responseType
    }

    override fun adapt(call: Call<BaseResult>): RetrofitRequest<out BaseResult> {
        return RetrofitRequest<BaseResult>().with(call)
    }


}
