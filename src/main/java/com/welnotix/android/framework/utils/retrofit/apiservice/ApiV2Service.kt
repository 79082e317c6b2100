/*
 * Declares Retrofit endpoints for new-user rewards and tracking, room announcements, rankings and
 * sharing, moderation, lian_mai status and limits, cat gifts and profit ratios. Each method
 * returns a RetrofitRequest typed by its result class. Paths have no leading slash, so Retrofit
 * resolves them relative to its base URL. Many methods default access_token to
 * UserUtils.getTokenKey() ?: "", which Kotlin evaluates on every call, so a caller without a token
 * still sends the parameter, only empty. A few methods demand the token explicitly and some send
 * none. The JSON POSTs take a caller-built RequestBody and pin their Content-Type and Accept
 * headers.
 */
package com.welnotix.android.framework.utils.retrofit.apiservice

import com.welnotix.android.cloudapi.data.LianmaiInfo
import com.welnotix.android.cloudapi.data.ShenhaoRequestInfo
import com.welnotix.android.cloudapi.result.ApplyStatusResult
import com.welnotix.android.cloudapi.result.LevelUpPrivilegeResult
import com.welnotix.android.cloudapi.result.LianMaiInviteResult
import com.welnotix.android.cloudapi.result.LianMaiStatusResult
import com.welnotix.android.cloudapi.result.LimitInfo
import com.welnotix.android.cloudapi.result.LoveGiftCountDownResult
import com.welnotix.android.cloudapi.result.NewUserEnterInfo
import com.welnotix.android.cloudapi.result.NewUserTaskInfoResult
import com.welnotix.android.cloudapi.result.NewUserTreasureResult
import com.welnotix.android.cloudapi.result.QueryConfigureResult
import com.welnotix.android.cloudapi.result.RoomAnnouncementResult
import com.welnotix.android.cloudapi.result.RoomGiftListResult
import com.welnotix.android.cloudapi.result.RoomRankResult
import com.welnotix.android.cloudapi.result.RoomStarLiveData
import com.welnotix.android.cloudapi.result.ShenHaoMessageResult
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitRequest
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.GiftTokenResult
import com.welnotix.android.sdk.lib.request.RoomNewUserViewerResult
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit builds the implementation from the annotations alone, so the HTTP path, not the Kotlin
 * method name, decides what each call reaches: getUserRiskData, for instance, reads
 * newuser/trace_info and parses a NewUserTreasureResult.
 */
interface ApiV2Service {
    /**
     * Both before and after are required and go straight into the query, so getPrivileges("3",
     * "4") requests privileges/tips?before=3&after=4.
     */
    @GET("privileges/tips")
    fun getPrivileges(@Query(value = "before") before: String, @Query(value = "after") after: String): RetrofitRequest<LevelUpPrivilegeResult>

    /**
     * Unlike most neighbours, access_token has no default here, so the caller must fetch the token
     * and pass it.
     */
    @GET("newuser/trace_info")
    fun getUserRiskData(@Query(value = "access_token") access_token: String): RetrofitRequest<NewUserTreasureResult>

    /**
     * With no stored token this becomes newuser/room_viewer?access_token= with an empty value;
     * Retrofit drops only null query values, and the elvis fallback rules null out.
     */
    @GET("newuser/room_viewer")
    fun getNewUserRoomViewer(@Query(value = "access_token") access_token: String = UserUtils.getTokenKey() ?: ""): RetrofitRequest<RoomNewUserViewerResult>

    /**
     * The token default is recomputed per call, so a login or logout between two calls changes
     * what the second one sends without rebuilding the service.
     */
    @GET("newuser/gift_expire_countdown")
    fun getGiftCountDown(@Query(value = "access_token") access_token: String = UserUtils.getTokenKey() ?: ""): RetrofitRequest<LoveGiftCountDownResult>

    /**
     * userId fills the {userId} segment through its string form, so userId 1024 yields
     * newuser/info/1024, while the token still goes in the query string.
     */
    @GET("newuser/info/{userId}")
    fun getNewUserInfo(@Path("userId") userId: Long, @Query(value = "access_token") access_token: String = UserUtils.getTokenKey() ?: ""): RetrofitRequest<NewUserTaskInfoResult>

    /**
     * Even on this without_login path the token is attached, so a logged-out caller sends an empty
     * access_token next to the required uid.
     */
    @GET("newuser/enter_info_without_login")
    fun getNewUserEnterInfo(@Query("uid") uid: String, @Query(value = "access_token") access_token: String = UserUtils.getTokenKey() ?: ""): RetrofitRequest<NewUserEnterInfo>

    @POST("newuser/draw/bind_mobile")
    fun getNewUserFreeGift(@Query(value = "access_token") access_token: String = UserUtils.getTokenKey() ?: ""): RetrofitRequest<BaseResult>

    /**
     * roomId is a String that Retrofit URL-encodes into the path, and the token is mandatory; the
     * trailing underscore is part of the name callers must use.
     */
    @GET("newuser/trace_watch/{roomId}")
    fun newUserProgressTrace_(@Path(value = "roomId") roomId: String, @Query(value = "access_token") access_token: String): RetrofitRequest<BaseResult>

    /**
     * 新人头部资源链接
     */
    @GET("activityConfigure/queryConfigure")
    fun getActEntryConfigure(): RetrofitRequest<QueryConfigureResult>

    /**
     * 猫推荐接口
     */
    @POST("tuhao-recoms")
    fun startShenhaoRecommend(@Body info: ShenhaoRequestInfo, @Query(value = "access_token") token: String): RetrofitRequest<BaseResult>

    /**
     * 猫推荐接口
     */
    @GET("tuhao-recoms/info")
    fun requestShenhaoInfo(): RetrofitRequest<ShenHaoMessageResult>

    /**
     * 申请查询
     */
    @GET("star/apply-status")
    fun applyStatus(@Query(value = "access_token") token: String = UserUtils.getTokenKey() ?: ""): RetrofitRequest<ApplyStatusResult>

    /**
     * 公告
     */
    @GET("informs")
    fun informs(@Query(value = "room_id") roomId: Long, @Query(value = "type") type: Int = 2): RetrofitRequest<RoomAnnouncementResult>

    /**
     * 榜单前三
     */
    @GET("room-rankings/{roomId}/top3")
    fun getRoomUserRank(@Path(value = "roomId") type: String): RetrofitRequest<RoomRankResult>

    /**
     * 直播间主播状态查询
     */
    @GET("stars/live-stat")
    fun getStarLiveData(@Query(value = "access_token") token: String): RetrofitRequest<RoomStarLiveData>


    /**
     * 分享
     */
    @POST("users/shares/{roomId}/notify")
    fun share(@Path("roomId") roomId: Long, @Query(value = "access_token") token: String = UserUtils.getTokenKey() ?: ""): RetrofitRequest<BaseResult>


    /**
     * 踢人
     */
    @Headers("Content-Type: application/json;charset=UTF-8", "Accept: application/json")
    @POST("privileges/kick")
    fun kickout(@Body jsonBody: RequestBody,@Query(value = "access_token") access_token: String = UserUtils.getTokenKey() ?: ""): RetrofitRequest<BaseResult>

    /**
     * 禁言
     */
    @Headers("Content-Type: application/json;charset=UTF-8", "Accept: application/json")
    @POST("privileges/shutup")
    fun shutup(@Body jsonBody: RequestBody,@Query(value = "access_token") access_token: String = UserUtils.getTokenKey() ?: ""): RetrofitRequest<BaseResult>


    /**
     * 获取房间连麦信息
     */
    @GET("lian_mai/info_v2")
    fun requestLianMaiInfo( @Query(value = "lian_mai_id") lianMai_id: String): RetrofitRequest<LianMaiInviteResult>

    /**
     * 查询连麦状态
     */
    @GET("lian_mai/status")
    fun requestLianMaiStatus(@Query(value = "user_id") roomId: Long): RetrofitRequest<LianMaiStatusResult>

    /**
     * 回传单人时长cdn信息
     */
    @POST("lian_mai/single_stream")
    fun reportSingleStreamCdn( @Query(value = "access_token") access_token: String = UserUtils.getTokenKey() ?: "",@Body lianmaiInfo: LianmaiInfo): RetrofitRequest<BaseResult>

    /**
     * 请求连麦、PK  限制次数
     */
    @GET("lian_mai/limit_info")
    fun requestLimitTimes(@Query(value = "access_token") access_token:String= UserUtils.getTokenKey()?:""): RetrofitRequest<LimitInfo>

    /**
     * 请求获取token
     */
    @GET("cats/gift-token")
    fun requestCatGiftToken(): RetrofitRequest<GiftTokenResult>

    /**
     * 请求获取礼物列表
     */
    @GET("cats/gifts")
    fun requestCatGifts(): RetrofitRequest<RoomGiftListResult>

    /**
     * 处理主播收益增长比例
     */
    @Headers("Content-Type: application/json;charset=UTF-8", "Accept: application/json")
    @POST("broker-admin/handle-profit-ratio")
    fun handleProfitRatio(
        @Body jsonBody: RequestBody, @Query(value = "access_token") access_token: String = UserUtils.getTokenKey() ?: ""
    ): RetrofitRequest<BaseResult>
}
