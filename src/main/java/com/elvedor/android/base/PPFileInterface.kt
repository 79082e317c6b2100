/*
 * Retrofit endpoint that asks the server for an upload token for a file type, channel and suffix;
 * the caller sets the result class and enqueues the request.
 */
package com.elvedor.android.base

import com.welnotix.android.framework.utils.retrofit.RetrofitRequest

import retrofit2.http.GET
import retrofit2.http.Query

interface PPFileInterface {

    @GET("/qiniu/token/upload-img")
    fun getFileToken(@Query("type") type: String?,
                     @Query("channel") channel: String?,
                     @Query("suffix") suffix: String?): RetrofitRequest<FileTokenResult>
}
