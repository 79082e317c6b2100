/*
 * Declares the v5 host's Retrofit endpoints grouped by feature, each returning a RetrofitRequest
 * of its result type. Three calls take the path as a @Url argument instead of a fixed path. Two
 * pairs of methods share one path: the stage-room info pair and the multi-pk invite-handle pair. A
 * null @Query value drops that parameter, so a null token sends no access_token.
 */
package com.welnotix.android.framework.utils.retrofit.apiservice

import com.welnotix.android.cloudapi.result.CategorieContentResult
import com.welnotix.android.cloudapi.result.ChargeBoxGiftEnterInfo
import com.welnotix.android.cloudapi.result.ChatSwtichResult
import com.welnotix.android.cloudapi.result.InviteInfo
import com.welnotix.android.cloudapi.result.InviteValidateResult
import com.welnotix.android.cloudapi.result.LableListResult
import com.welnotix.android.cloudapi.result.PKWaitResult
import com.welnotix.android.cloudapi.result.ShortestLineInfoResult
import com.welnotix.android.cloudapi.result.StageInfoUserWrap
import com.welnotix.android.cloudapi.result.StageRoomInfoResult
import com.welnotix.android.cloudapi.result.UserContributeInfoResult
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitRequest
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.HourRankInfoResult
import com.welnotix.android.sdk.lib.request.InviteCodeResult
import com.welnotix.android.sdk.lib.request.StarNotifyTaskResult
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
import com.welnotix.android.cloudapi.result.StreamRequireInfosResult
import com.welnotix.android.cloudapi.result.MutiPkInfo
import com.welnotix.android.cloudapi.result.RoomIndexAvailableResult
import com.welnotix.android.sdk.lib.request.HourRankResult
import com.welnotix.android.sdk.lib.request.OldUserSignInfoResult

/**
 * Endpoints on the v5 API host (multi-star PK, stage rooms, youth mode, invite codes, home lists).
 * Token arguments with defaults are read at each call.
 */
interface ApiV5Service {

    // ---- heart beat: the path depends on the room kind

    @POST
    fun heartBeat(
        @Body body: RequestBody,
        @Url path: String,
        @Query("access_token") accessToken: String? = UserUtils.getTokenKey()
    ): RetrofitRequest<BaseResult>

    // ---- PK and stage rooms

    @GET("stage-room/{roomId}")
    fun getPkRoomInfo(@Path("roomId") roomId: Long): RetrofitRequest<StageRoomInfoResult>

    /**
     * room_id is required; the invite details are read for that room.
     */
    @GET("multi-pk/invite-info")
    fun getInviteInfo(
        @Query("room_id") roomId: Long,
        @Query("access_token") accessToken: String? = UserUtils.getTokenKey()
    ): RetrofitRequest<InviteInfo>

    /**
     * The target user id is sent as text, not as a number.
     */
    @GET("multi-pk/invite-validate")
    fun inviteValidate(
        @Query("user_id") userId: String,
        @Query("access_token") accessToken: String? = UserUtils.getTokenKey()
    ): RetrofitRequest<InviteValidateResult>

    @GET("multi-pk/wait-time")
    fun getWaitTime(@Query("access_token") accessToken: String? = UserUtils.getTokenKey()): RetrofitRequest<PKWaitResult>

    @GET("multi-pk/shortest-line")
    fun getShortestLineInfo(@Query("access_token") accessToken: String? = UserUtils.getTokenKey()): RetrofitRequest<ShortestLineInfoResult>

    /**
     * Sends the invite body built by the caller. The body comes first and the token last, with its
     * default.
     */
    @POST("multi-pk/invite")
    fun invite(
        @Body body: RequestBody?,
        @Query("access_token") accessToken: String? = UserUtils.getTokenKey()
    ): RetrofitRequest<BaseResult>

    /**
     * Cancels a targeted invite. Random-match invites are cancelled through random-invite-cancel
     * below.
     */
    @POST("multi-pk/invite-cancel")
    fun cancelInvite(
        @Body body: RequestBody,
        @Query("access_token") accessToken: String? = UserUtils.getTokenKey()
    ): RetrofitRequest<BaseResult>

    @POST("multi-pk/random-invite-cancel")
    fun cancelMutiPkInvite(
        @Body body: RequestBody,
        @Query("access_token") accessToken: String? = UserUtils.getTokenKey()
    ): RetrofitRequest<BaseResult>

    /**
     * Posts to the same path with the same parameters as handleMutiPkInvite, so both methods reach
     * the same endpoint.
     */
    @POST("multi-pk/invite-handle")
    fun handlePKInvite(
        @Body body: RequestBody,
        @Query("access_token") accessToken: String? = UserUtils.getTokenKey()
    ): RetrofitRequest<BaseResult>

    /**
     * Stage-room invites are answered on their own path, separate from the multi-pk one above.
     */
    @POST("stage-room/invite-handle")
    fun handleInvite(
        @Body body: RequestBody,
        @Query("access_token") accessToken: String? = UserUtils.getTokenKey()
    ): RetrofitRequest<BaseResult>

    @GET("multi-pk/{roomId}/contribute")
    fun getUserContributeInfo(@Path("roomId") roomId: Long): RetrofitRequest<UserContributeInfoResult>

    /**
     * Same pay-rank path and paging as in ApiV1SerVice, but sent to the v5 host. size comes before
     * page in the query.
     */
    @GET("stage-room/{roomId}/pay-rank")
    fun getStagePayRank(
        @Path("roomId") roomId: String,
        @Query("size") size: Int,
        @Query("page") page: Int
    ): RetrofitRequest<StageInfoUserWrap>

    /**
     * Overload that adds the star id segment for a single star's ranking.
     */
    @GET("stage-room/{roomId}/pay-rank/{starId}")
    fun getStagePayRank(
        @Path("roomId") roomId: String,
        @Path("starId") starId: String,
        @Query("size") size: Int,
        @Query("page") page: Int
    ): RetrofitRequest<StageInfoUserWrap>

    /**
     * pay-rank-top takes the same paging as pay-rank.
     */
    @GET("stage-room/{roomId}/pay-rank-top")
    fun getStagePayRankTop(
        @Path("roomId") roomId: String,
        @Query("size") size: Int,
        @Query("page") page: Int
    ): RetrofitRequest<StageInfoUserWrap>

    // ---- hour rank

    @GET("hour-rank/info")
    fun hourRankInfo(@Query("access_token") accessToken: String?, @Query("room_id") roomId: String): RetrofitRequest<HourRankInfoResult>

    /**
     * Both values are required, and the token has no default here.
     */
    @POST("hour-rank/draw")
    fun hourRankDraw(@Query("star_id") starId: String, @Query("access_token") accessToken: String?): RetrofitRequest<BaseResult>

    // ---- user settings

    @POST("youth-mode/switch")
    fun changeYouthMode(@Query("access_token") accessToken: String?, @Query("open") open: Int): RetrofitRequest<BaseResult>

    /**
     * The new password travels as a query value, and the token must be passed explicitly.
     */
    @POST("youth-mode/password")
    fun setYouthModePassWord(@Query("access_token") accessToken: String?, @Query("password") password: String): RetrofitRequest<BaseResult>

    /**
     * Clearing needs only the token.
     */
    @POST("youth-mode/password-clear")
    fun clearYouthModePassWord(@Query("access_token") accessToken: String?): RetrofitRequest<BaseResult>

    /**
     * Reads the switches with GET. potSwitch below posts to a different path and is answered with
     * the same ChatSwtichResult type.
     */
    @GET("user/chat-switch")
    fun getSwitchInfo(@Query("access_token") accessToken: String? = UserUtils.getTokenKey()): RetrofitRequest<ChatSwtichResult>

    @POST("user/pot-switch")
    fun potSwitch(@Query("access_token") accessToken: String? = UserUtils.getTokenKey()): RetrofitRequest<ChatSwtichResult>

    /**
     * star_id is a number here, while hourRankDraw takes it as text.
     */
    @GET("star/notify-task")
    fun starNotifyTask(
        @Query("star_id") starId: Long,
        @Query("access_token") accessToken: String? = UserUtils.getTokenKey()
    ): RetrofitRequest<StarNotifyTaskResult>

    // ---- invite codes

    @POST("partner/bind")
    fun partnerBind(@Query("access_token") accessToken: String?, @Body body: RequestBody): RetrofitRequest<InviteCodeResult>

    /**
     * Reads the status of the invite-code binding that partnerBind posts.
     */
    @GET("partner/bind-status")
    fun partnerBindStatus(@Query("access_token") accessToken: String? = UserUtils.getTokenKey()): RetrofitRequest<InviteCodeResult>

    // ---- home

    @GET("charge-box/enter-info")
    fun chargeBoxGiftEnterInfo(@Query("access_token") accessToken: String? = UserUtils.getTokenKey()): RetrofitRequest<ChargeBoxGiftEnterInfo>

    /**
     * Sends no token; the user id is passed explicitly along with type and size.
     */
    @GET("recommend/guess-likes")
    fun guessLikes(
        @Query("type") type: Int,
        @Query("user_id") userId: Long,
        @Query("size") size: Int
    ): RetrofitRequest<LableListResult>

    /**
     * Takes no parameters at all.
     */
    @GET("xgl/hot-list")
    fun xglHotlist(): RetrofitRequest<CategorieContentResult>

    /** Rooms recommended under the followed list (BaseFavFragment). */
    @GET("recommend/rooms")
    fun getRecommendRooms(@Query("access_token") accessToken: String?): RetrofitRequest<com.welnotix.android.cloudapi.result.RecommendRoom>

    // ---- streams

    @GET("stream/require-infos")
    fun getStreamRequireInfos(
        @Query("access_token") accessToken: String?,
        @Query("stream_id") streamId: String?
    ): RetrofitRequest<StreamRequireInfosResult>

    // ---- multi-star PK matching

    /**
     * 接受或拒绝多人 PK 邀请（uid、type：1 接受 0 拒绝）
     */
    @POST("multi-pk/invite-handle")
    fun handleMutiPkInvite(
        @Body body: RequestBody,
        @Query("access_token") accessToken: String? = UserUtils.getTokenKey()
    ): RetrofitRequest<BaseResult>

    /**
     * Match join and cancel are POSTs with no body; the token is the only value sent.
     */
    @POST("multi-pk/match-join")
    fun joinMatch(@Query("access_token") accessToken: String? = UserUtils.getTokenKey()): RetrofitRequest<BaseResult>

    @POST("multi-pk/match-cancel")
    fun cancelMatch(@Query("access_token") accessToken: String? = UserUtils.getTokenKey()): RetrofitRequest<BaseResult>

    @GET("multi-pk/participate-info")
    fun getParticipateInfo(@Query("access_token") accessToken: String? = UserUtils.getTokenKey()): RetrofitRequest<MutiPkInfo>

    // ---- stage rooms: the mic and stream paths differ between stage rooms and multi-star PK

    /**
     * Same room info as getPkRoomInfo.
     */
    @GET("stage-room/{roomId}")
    fun getRoomInfo(@Path("roomId") roomId: Long): RetrofitRequest<StageRoomInfoResult>

    /**
     * index is sent as a query value, alongside the room id in the path.
     */
    @GET("stage-room/{roomId}/index-available")
    fun getIndexAvailable(
        @Path("roomId") roomId: Long,
        @Query("index") index: Int,
        @Query("access_token") accessToken: String? = UserUtils.getTokenKey()
    ): RetrofitRequest<RoomIndexAvailableResult>

    /**
     * The application body is built by the caller. The path is fixed, unlike the mic and stream
     * calls below.
     */
    @POST("stage-room/user-apply")
    fun userApply(
        @Body body: RequestBody,
        @Query("access_token") accessToken: String? = UserUtils.getTokenKey()
    ): RetrofitRequest<BaseResult>

    @POST
    fun userMicOp(
        @Body body: RequestBody,
        @Url path: String,
        @Query("access_token") accessToken: String? = UserUtils.getTokenKey()
    ): RetrofitRequest<BaseResult>

    @POST
    fun postUserStreamInfo(
        @Body body: RequestBody,
        @Url path: String,
        @Query("access_token") accessToken: String? = UserUtils.getTokenKey()
    ): RetrofitRequest<BaseResult>

    // ---- ranks, notices, gifts, sign-in

    /**
     * 小时榜：type 为 "old" 或 "new"（新星榜）
     */
    @GET("rank/hour")
    fun hourRank(
        @Query("star_id") starId: String,
        @Query("type") type: String
    ): RetrofitRequest<HourRankResult>

    /**
     * All three values are required; the token has no default.
     */
    @POST("star/notify-send")
    fun starNotifySend(
        @Query("access_token") accessToken: String?,
        @Query("user_id") userId: Long,
        @Query("type") type: String
    ): RetrofitRequest<BaseResult>

    /**
     * 充值宝箱礼物到账确认，extentions 为下单时的扩展信息
     */
    @POST("charge-box-gift/buy")
    fun chargeBoxGiftBuy(
        @Query("extentions") extentions: String?,
        @Query("access_token") accessToken: String? = UserUtils.getTokenKey()
    ): RetrofitRequest<BaseResult>

    /**
     * Sign-in info for old users, carrying only the token.
     */
    @GET("old-user/sign-info")
    fun oldUserSignInfo(@Query("access_token") accessToken: String? = UserUtils.getTokenKey()): RetrofitRequest<OldUserSignInfoResult>
}
