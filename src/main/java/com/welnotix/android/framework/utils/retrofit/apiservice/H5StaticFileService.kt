/*
 * Fetches the H5 prefetch static-file list as an H5ResourceResult.
 */
package com.welnotix.android.framework.utils.retrofit.apiservice

import com.welnotix.android.cloudapi.result.H5ResourceResult
import com.welnotix.android.framework.utils.retrofit.RetrofitRequest
import java.util.UUID
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Each call adds a fresh random UUID as the radom query value, so no two request URLs match and a
 * cache cannot return an earlier copy.
 */
interface H5StaticFileService {
    /**
     * 下载资源列表
     * @param path 添加一个随机数，避免url相同，但是不需要的参数
     */
    @GET("_next/static/prefetch-static-files.json")
    fun getResourceList(@Query("radom") path: String = UUID.randomUUID().toString()): RetrofitRequest<H5ResourceResult>

}
