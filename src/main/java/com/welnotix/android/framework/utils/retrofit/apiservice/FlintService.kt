/*
 * Reads Flint config under a space name that defaults to "meme"; typed calls return
 * RetrofitRequest, raw reads return a plain Call<String>.
 */
package com.welnotix.android.framework.utils.retrofit.apiservice

import com.welnotix.android.cloudapi.result.FlintStateResult
import com.welnotix.android.cloudapi.result.XglHotTabShowResult
import com.welnotix.android.framework.utils.retrofit.RetrofitRequest
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface FlintService {
    /**
     * Flint 配置协议
     */
    @GET("states/{spaceName}/{config}")
    fun getStates(@Path(value = "config") config: String, @Path("spaceName") spaceName: String = "meme"): RetrofitRequest<FlintStateResult>

    /**
     * spaceName has a default but comes first, so callers skip it only by naming the rest, as in
     * getConfigKeyData(config = "c", key = "k").
     */
    @GET("{spaceName}/{config}/{key}")
    fun getConfigKeyData(@Path("spaceName") spaceName: String = "meme", @Path(value = "config") config: String, @Path(value = "key") key: String): Call<String>

    @GET("{spaceName}/{config}")
    fun getConfigData(@Path(value = "config") config: String, @Path("spaceName") spaceName: String = "meme"): Call<String>

    @GET("meme/zallevan/zallevan_hotTab_show")
    fun getXglHotListTabShow(): RetrofitRequest<XglHotTabShowResult>
}
