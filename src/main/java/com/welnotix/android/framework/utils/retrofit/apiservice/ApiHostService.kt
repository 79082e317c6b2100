/*
 * Declares the Retrofit endpoints for one API host, covering room, rank, red-packet, mic-link,
 * recommendation, token and logging calls. Each method maps to a GET or POST, and its parameters
 * become path segments, query parameters, form fields or a JSON body. Every call returns a
 * RetrofitRequest typed with the model the response is parsed into, mostly BaseResult or a
 * specific result class. Several methods take the access token by default from
 * UserUtils.getTokenKey(). Those methods fall back to an empty string when no token is stored.
 */
package com.welnotix.android.framework.utils.retrofit.apiservice

import com.welnotix.android.cloudapi.config.ExpenseType
import com.welnotix.android.cloudapi.data.FirstOpenResult
import com.welnotix.android.cloudapi.data.LiveMessageCheckResult
import com.welnotix.android.cloudapi.data.PersonInfoResult
import com.welnotix.android.cloudapi.data.PlazaData
import com.welnotix.android.cloudapi.data.SupportRecomendResult
import com.welnotix.android.cloudapi.result.AccessTokenResult
import com.welnotix.android.cloudapi.result.AudienceListResult
import com.welnotix.android.cloudapi.result.AudioUserChatListResult
import com.welnotix.android.cloudapi.result.DataMapResult
import com.welnotix.android.cloudapi.result.FavorCategoryResult
import com.welnotix.android.cloudapi.result.LianMaiRankResult
import com.welnotix.android.cloudapi.result.LoveGroupTaskInfoResult
import com.welnotix.android.cloudapi.result.MicRequestResult
import com.welnotix.android.cloudapi.result.RankSpendResult
import com.welnotix.android.cloudapi.result.RedPacketGiftInfoResult
import com.welnotix.android.cloudapi.result.RoomStarResult
import com.welnotix.android.cloudapi.result.SpoofInfoResult
import com.welnotix.android.cloudapi.result.StarMicAllowResult
import com.welnotix.android.cloudapi.result.TimeStampResult
import com.welnotix.android.cloudapi.result.ZoneUserInfoResult
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitRequest
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RedPacketStarLiveListResult

import java.util.ArrayList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Kotlin default arguments here are evaluated at each call, not once. A caller that omits the
 * token sends whatever token is stored at that moment. A caller that omits heartbeat's room_id
 * sends the current UserUtils.getUserId() in its place.
 */
interface ApiHostService {
    @POST("lian-mai-v3/star-change-flow")
    @FormUrlEncoded
    fun lianmaiStarChangeFlow(
            @Field("room_id")
            roomId: Long
    ): RetrofitRequest<BaseResult>

    /**
     * qd is typed Any?, so any object is sent through its string form. Retrofit leaves out a query
     * parameter whose value is null, so a null qd produces no qd key at all.
     */
    @GET("activity/room_packet")
    fun getRedPacketGiftInfo(
            @Query("room_id")
            roomId: Long,
            @Query("qd")
            qd: Any?
    ): RetrofitRequest<RedPacketGiftInfoResult>

    /**
     * roomId fills the {roomId} segment of a path that has no leading slash. That path is resolved
     * relative to the base URL's own path.
     */
    @GET("red-packet/rooms/{roomId}")
    fun getRedPacketStar(
            @Path("roomId")
            roomId: Long
    ): RetrofitRequest<RedPacketStarLiveListResult>

    /**
     * A leading slash resolves the path against the host root and drops any path segment of the
     * base URL. The same applies to the other absolute paths in this interface, such as
     * /pick_star/info, /data/online and /data/udid.
     */
    @GET("/common/first-open")
    fun isFirstOpen(): RetrofitRequest<FirstOpenResult>

    /** 经验值排行榜 */
    @GET("rank/{type}/{roomId}")
    fun topRank(
            @Path("roomId")
            roomId: String
            , @Path("type")
            type: String = "room_user_" + ExpenseType.LIVE.typeValue,
            @Query("size")
            size: Long = 10
    ): RetrofitRequest<RankSpendResult>

    /** 上报邀请好友备注的微信号 */
    @FormUrlEncoded
    @POST("user/upload_assistant_weixin")
    fun uploadAssistantWeixin(
            @Field("birthday")
            birthday: String?,
            @Field("account")
            account: String,
            @Field("access_token")
            token: String = UserUtils.getTokenKey() ?: ""
    ): RetrofitRequest<BaseResult>

    /**
     * Both query values are nullable. A null access_token or userId is omitted from the URL rather
     * than sent empty.
     */
    @GET("/pick_star/info")
    fun getPersonInfo(
            @Query("access_token")
            access_token: String?
            , @Query("user_id")
            userId: Long?
    ): RetrofitRequest<PersonInfoResult>


    /**
     * 查询连麦排行之概率积分榜
     */
    @GET("lian_mai/rank")
    fun getLianMaiRank(
            @Query("lian_mai_id")
            lianMaiId: String
            , @Query("size")
            size: Int
    ): RetrofitRequest<DataMapResult<String, ArrayList<LianMaiRankResult.User>>>

    //  获取关注兴趣类型
    @GET("user/favor_category")
    fun getFavorCategory(
            @Query("access_token")
            access_token: String = UserUtils.getTokenKey() ?: ""
    ): RetrofitRequest<FavorCategoryResult>

    // 连线心跳
    @GET("live/heartbeat")
    fun heartbeat(
            @Query("access_token")
            access_token: String = UserUtils.getTokenKey() ?: "",
            @Query("room_id")
            roomId: Long = UserUtils.getUserId()
    ): RetrofitRequest<BaseResult>

    @GET("public/room_star/{roomId}")
    fun roomStar(
            @Path("roomId")
            roomid: Long
    ): RetrofitRequest<RoomStarResult>

    // 日志打点服务器
    @GET("/data/online")
    fun onLine(): RetrofitRequest<BaseResult>

    // 日志打点服务器
    @GET("/data/pay/callback")
    fun reportPay(): RetrofitRequest<BaseResult>

    /**
     * 获取直播间推荐
     */
    @GET("live/recommend")
    fun liveRecommend(): RetrofitRequest<SupportRecomendResult>

    // 获取拯救男神广场女神信息
    @GET("zone/user_info/{cute_num}")
    fun zoneUserInfo(
            @Path("cute_num")
            cuteNum: Long
    ): RetrofitRequest<ZoneUserInfoResult>

    //  认证token
    @FormUrlEncoded
    @POST("oauth2/token")
    fun refreshToken(
            @FieldMap
            params: Map<String, String>
    ): RetrofitRequest<AccessTokenResult>

    /**
     * Posting to "/" sends the caller-built JSON RequestBody to the host root. The fixed headers
     * declare the body as UTF-8 JSON and ask for a JSON reply.
     */
    @Headers("Content-Type: application/json;charset=UTF-8", "Accept: application/json")
    @POST("/")
    fun malog(
            @Body
            jsonBody: RequestBody
    ): RetrofitRequest<BaseResult>

    // 更新标题
    @POST("room/edit_title/{token}/{room_id}")
    fun editTitle(
            @Path("token")
            token: String,
            @Path("room_id")
            roomId: String,
            @Query("title")
            title: String
    ): RetrofitRequest<BaseResult>

    // 更新简介
    @POST("room/edit_message/{token}/{room_id}")
    fun editMessage(
            @Path("token")
            token: String,
            @Path("room_id")
            roomId: String,
            @Query("message")
            title: String
    ): RetrofitRequest<BaseResult>

    /**
     * Only the id query parameter is sent, with no access token attached. The reply is parsed into
     * LiveMessageCheckResult.
     */
    @GET("/pick/sys-pick-check")
    fun checkLiveMessageValid(
            @Query("id")
            id: String
    ): RetrofitRequest<LiveMessageCheckResult>

    /**
     * The udid travels as a query parameter on a GET, so it appears in the request URL itself.
     */
    @GET("/data/udid")
    fun reportUdid(
            @Query("udid")
            udid: String
    ): RetrofitRequest<BaseResult>

    /**
     * The access_token field and every map entry are written into one form body. A map key named
     * "access_token" would add a second field with that name rather than replace the first.
     */
    @POST("lian-mai-v3/broke-wheat")
    @FormUrlEncoded
    fun lianmaiBrokeWheat(
            @Field("access_token")
            token: String,
            @FieldMap
            params: Map<String, String>
    ): RetrofitRequest<BaseResult>

    /**
     * userId and micType are passed as strings and written as form fields next to the token. No
     * room id is sent with them.
     */
    @POST("lian-mai-v3/star-action")
    @FormUrlEncoded
    fun lianmaiStarAction(
            @Field("access_token")
            token: String,
            @Field("user_id")
            userId: String,
            @Field("type")
            micType: String
    ): RetrofitRequest<BaseResult>

    /**
     * roomId is a Long and goes into the form body through its decimal string, next to the type
     * and token fields.
     */
    @POST("lian-mai-v3/mic-mute")
    @FormUrlEncoded
    fun lianmaiMicMute(
            @Field("access_token")
            token: String,
            @Field("type")
            type: String,
            @Field("room_id")
            roomId: Long
    ): RetrofitRequest<BaseResult>

    // 获取连麦设置详情
    @GET("lian-mai-v3/setting")
    fun getLianmaiSetting(
            @Query("access_token")
            token: String
    ): RetrofitRequest<StarMicAllowResult>


    // 获取连麦申请列表
    @GET("lian-mai-v3/invite_list")
    fun getMicRequestList(
            @Query("room_id")
            roomId: String
    ): RetrofitRequest<MicRequestResult>

    // 获取连麦中列表
    @GET("lian-mai-v3/connected_list")
    fun getMicingList(
            @Query("room_id")
            roomId: String
    ): RetrofitRequest<MicRequestResult>

    // 设置连麦设置详情
    @POST("lian-mai-v3/setting")
    @FormUrlEncoded
    fun setLianmaiSetting(
            @Field("access_token")
            token: String,
            @FieldMap
            params: Map<String, Boolean>
    ): RetrofitRequest<BaseResult>

    // 主持麦切换
    @FormUrlEncoded
    @POST("lian-mai-v3/status")
    fun lianmaiStatus(
            @Field("user_id")
            starId: Long,
            @Field("room_id")
            roomId: Long
    ): RetrofitRequest<BaseResult>

    // 连麦邀请
    @POST("lian-mai-v3/invite")
    @FormUrlEncoded
    fun lianmaiInvite(
            @Field("access_token")
            token: String,
            @Field("room_id")
            roomId: String,
            @Field("type")
            micType: String
    ): RetrofitRequest<BaseResult>


    // 请求多人连麦状态
    @GET("many_chat/status")
    fun requestAudioChatStatus(
            @Query("star_id")
            starId: String
    ): RetrofitRequest<AudioUserChatListResult>

    // 获取房间观众列表
    @GET("public/room_viewer/{roomId}")
    fun multipleAudicelist(
            @Path("roomId")
            roomId: Long,
            @Query("page")
            pageIndex: Int,
            @Query("size")
            default: Int
    ): RetrofitRequest<AudienceListResult>

    /**
     * No parameters are sent. The response body is parsed into TimeStampResult.
     */
    @GET("public/t_hex")
    fun timeStamp(): RetrofitRequest<TimeStampResult>

    /**
     * The room id is sent as a query parameter, and the reply is parsed into SpoofInfoResult.
     */
    @GET("public/cszs_spoof")
    fun requestSpoofRoom(
            @Query("room_id")
            roomId: Long
    ): RetrofitRequest<SpoofInfoResult>

    /**
     * The token defaults to the stored token, or an empty string when there is none. A caller can
     * pass another token explicitly.
     */
    @GET("zallevan/newuser-recommend")
    fun xglNewUserRecom(
            @Query("access_token")
            access_token: String = UserUtils.getTokenKey() ?: ""
    ):RetrofitRequest<PlazaData>

    /**
     * This call differs from xglNewUserRecom only in its path. It uses the same PlazaData result
     * type, so both responses must fit the same model.
     */
    @GET("zallevan/olduser-recommend")
    fun xglOldUserRecom(
            @Query("access_token")
            access_token: String = UserUtils.getTokenKey() ?: ""
    ):RetrofitRequest<PlazaData>

    @GET("lovegroupfans/user_task/{token}")
    fun loveGroupfans(
            @Path("token")
            token: String,
            @Query("room_id")
            roomId: Long
    ): RetrofitRequest<LoveGroupTaskInfoResult>
}
