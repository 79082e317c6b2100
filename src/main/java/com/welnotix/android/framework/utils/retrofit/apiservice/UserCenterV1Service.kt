/*
 * Declares two identity-verification calls. One sends a name and ID-card number to get a
 * verification token. The other queries a result by uid and verifyToken. Both parse into
 * VerifyTokenResult and default access_token to the stored token or an empty string.
 */
package com.welnotix.android.framework.utils.retrofit.apiservice

import com.welnotix.android.cloudapi.result.VerifyTokenResult
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitRequest
import retrofit2.http.GET
import retrofit2.http.Query

interface UserCenterV1Service {


    /**
     *  获取核身Token
     */
    @GET("bioVerify/aliyun/token_encode")
    fun getVerifyToken(@Query("name") name: String, @Query("idCardNumber") idCardNumber: String, @Query(value = "access_token") access_token: String = UserUtils.getTokenKey() ?: ""): RetrofitRequest<VerifyTokenResult>

    /**
     * 获取核身结果
     */
    @GET("bioVerify/aliyun/verifyResult")
    fun getverifyResult(@Query("uid") uid: Long, @Query("verifyToken") verifyToken: String, @Query(value = "access_token") access_token: String = UserUtils.getTokenKey() ?: ""): RetrofitRequest<VerifyTokenResult>
}
