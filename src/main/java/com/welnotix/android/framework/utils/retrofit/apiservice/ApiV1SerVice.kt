/*
 * Declares the v1 host's Retrofit endpoints for big rooms, ordinary and stage rooms, games,
 * wallet, anchors, account binding and app updates. Each call is wrapped in a RetrofitRequest of
 * its result type. Query values go into the URL, and RequestBody arguments are sent exactly as the
 * caller built them. A null value for any @Query parameter drops that parameter from the URL, so a
 * missing token produces a request with no access_token at all.
 */
package com.welnotix.android.framework.utils.retrofit.apiservice

import com.welnotix.android.cloudapi.data.Audience
import com.welnotix.android.cloudapi.result.BankCardResult
import com.welnotix.android.cloudapi.result.BaseBallResult
import com.welnotix.android.cloudapi.result.BigrOnlineUserResult
import com.welnotix.android.cloudapi.result.BigrRoomItemResult
import com.welnotix.android.cloudapi.result.LoveGroupInfoResult
import com.welnotix.android.cloudapi.result.StageInfoNoticeWrap
import com.welnotix.android.cloudapi.result.StageInfoStarWrap
import com.welnotix.android.cloudapi.result.StageInfoUserWrap
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitRequest
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.GameBuyValidateResult
import com.welnotix.android.sdk.lib.request.GameGiftCountResult
import com.welnotix.android.sdk.lib.request.GameGiftInfoResult
import com.welnotix.android.sdk.lib.request.GameGiftShowResult
import com.welnotix.android.sdk.lib.request.PaySignInfoResult
import com.welnotix.android.sdk.lib.request.StarCashInfoResult
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import com.welnotix.android.cloudapi.result.BigrGiftUserResult
import com.welnotix.android.cloudapi.result.StageGiftUserResult
import com.welnotix.android.cloudapi.result.StarApplyResult
import com.welnotix.android.cloudapi.data.AnchorExanInfoResult
import com.welnotix.android.cloudapi.result.SmsCodeResult
import com.welnotix.android.cloudapi.result.BaseBallInfo
import com.welnotix.android.cloudapi.result.TrueLoveGroupInfoResult
import com.welnotix.android.cloudapi.result.UpdateAppResult

/**
 * Endpoints on the v1 API host. The token arguments with defaults are read at each call, so a
 * request always carries the token stored at that moment.
 */
interface ApiV1SerVice {

    // ---- big room (ShenHao)

    @GET("bigr-room/{roomId}")
    fun getBigrRoomInfo(@Path("roomId") roomId: Long): RetrofitRequest<BigrRoomItemResult>

    /**
     * The big-room POSTs from here down take the token with no default, so each caller must pass
     * it. The body must already be encoded by the caller.
     */
    @POST("bigr-room/modify")
    fun setBigrRoomModifyInfo(@Query("access_token") accessToken: String?, @Body body: RequestBody): RetrofitRequest<BaseResult>

    @POST("bigr-room/live-on")
    fun bigrRoomLiveOn(@Query("access_token") accessToken: String?, @Body body: RequestBody): RetrofitRequest<BaseResult>

    @POST("bigr-room/live-off")
    fun bigrRoomLiveOff(@Query("access_token") accessToken: String?, @Body body: RequestBody): RetrofitRequest<BaseResult>

    @POST("bigr-room/user-live-on")
    fun bigrRoomUserLiveOn(@Query("access_token") accessToken: String?, @Body body: RequestBody): RetrofitRequest<BaseResult>

    @POST("bigr-room/user-break")
    fun bigrRoomUserBreak(@Query("access_token") accessToken: String?, @Body body: RequestBody): RetrofitRequest<BaseResult>

    @POST("bigr-room/micops")
    fun bigrRoomMicops(@Query("access_token") accessToken: String?, @Body body: RequestBody): RetrofitRequest<BaseResult>

    @POST("bigr-room/heart-beat")
    fun bigrRoomHeartBeat(@Query("access_token") accessToken: String?, @Body body: RequestBody): RetrofitRequest<BaseResult>

    @POST("bigr-room/invite")
    fun bigrInviteUser(@Query("access_token") accessToken: String?, @Body body: RequestBody): RetrofitRequest<BaseResult>

    @POST("bigr-room/invite-cancel")
    fun bigrCancelInviteUser(@Query("access_token") accessToken: String?, @Body body: RequestBody): RetrofitRequest<BaseResult>

    @POST("bigr-room/invite-refuse")
    fun bigrRoomInviteRefuse(@Query("access_token") accessToken: String?, @Body body: RequestBody): RetrofitRequest<BaseResult>

    /**
     * Paged user list. page and size are passed straight through, so their base and limits are
     * whatever the server uses.
     */
    @GET("bigr-room/{roomId}/users")
    fun getShenHaoUsersInRoom(
        @Path("roomId") roomId: Long,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): RetrofitRequest<BigrOnlineUserResult>

    // ---- rooms

    @GET("multi-room/join")
    fun getJoinMultiRroom(
        @Query("access_token") accessToken: String?,
        @Query("room_id") roomId: String,
        @Query("room_mode") roomMode: Int
    ): RetrofitRequest<LoveGroupInfoResult>

    /**
     * Both defaults are evaluated at the call. The current star's id from LiveCommonData becomes
     * room_id, and the stored token becomes access_token; passing either argument overrides it.
     */
    @GET("room/audience")
    fun normalRoomLiveAudice(
        @Query("room_id") roomId: Long = LiveCommonData.getStarId(),
        @Query("access_token") accessToken: String? = UserUtils.getTokenKey()
    ): RetrofitRequest<Audience>

    /**
     * Only the token has a default; the room id must be given. The reply is a plain BaseResult,
     * the type that NobleNoticeCallback handles by toasting its server message.
     */
    @GET("room/noble-notice")
    fun nobleNotice(
        @Query("room_id") roomId: Long,
        @Query("access_token") accessToken: String? = UserUtils.getTokenKey()
    ): RetrofitRequest<BaseResult>

    // ---- stage rooms

    @GET("stage-room/{roomId}/star")
    fun getStageStarInfo(@Path("roomId") roomId: String): RetrofitRequest<StageInfoStarWrap>

    /**
     * Notice and show share the StageInfoNoticeWrap result type but use different paths.
     */
    @GET("stage-room/{stageId}/notice")
    fun getStageRoomNotice(@Path("stageId") stageId: String): RetrofitRequest<StageInfoNoticeWrap>

    @GET("stage-room/{stageId}/show")
    fun getStageRoomShowInfo(@Path("stageId") stageId: String): RetrofitRequest<StageInfoNoticeWrap>

    /**
     * Ranked users of a stage room across all stars. The query order in the URL follows the
     * parameter order, with size before page.
     */
    @GET("stage-room/{roomId}/pay-rank")
    fun getStagePayRank(
        @Path("roomId") roomId: String,
        @Query("size") size: Int,
        @Query("page") page: Int
    ): RetrofitRequest<StageInfoUserWrap>

    /**
     * Overload with a starId path segment for one star's ranking. Kotlin picks this version from
     * the extra argument.
     */
    @GET("stage-room/{roomId}/pay-rank/{starId}")
    fun getStagePayRank(
        @Path("roomId") roomId: String,
        @Path("starId") starId: String,
        @Query("size") size: Int,
        @Query("page") page: Int
    ): RetrofitRequest<StageInfoUserWrap>

    /**
     * The follow rank uses the same paging and result type as the pay rank.
     */
    @GET("stage-room/{roomId}/follow-rank")
    fun getStageFollowRank(
        @Path("roomId") roomId: String,
        @Query("size") size: Int,
        @Query("page") page: Int
    ): RetrofitRequest<StageInfoUserWrap>

    // ---- games

    @GET("game/gift/show")
    fun gameGiftShow(@Query("access_token") accessToken: String? = UserUtils.getTokenKey()): RetrofitRequest<GameGiftShowResult>

    /**
     * The game gift calls take only the token, which is read at call time unless passed.
     */
    @GET("game/gift/info")
    fun gameGiftInfo(@Query("access_token") accessToken: String? = UserUtils.getTokenKey()): RetrofitRequest<GameGiftInfoResult>

    @GET("game/gift/count")
    fun gameGiftCount(@Query("access_token") accessToken: String? = UserUtils.getTokenKey()): RetrofitRequest<GameGiftCountResult>

    /**
     * gift_id is required; the token default applies as above.
     */
    @GET("game/gift/validate")
    fun gameValidate(
        @Query("gift_id") giftId: String,
        @Query("access_token") accessToken: String? = UserUtils.getTokenKey()
    ): RetrofitRequest<GameBuyValidateResult>

    /**
     * A POST with no body. sign and ts come from the caller, and all five values travel in the
     * query.
     */
    @POST("game/baseball/result")
    fun baseballResult(
        @Query("sign") sign: String,
        @Query("ts") ts: String,
        @Query("coefficient") coefficient: Float,
        @Query("score") score: String,
        @Query("access_token") accessToken: String? = UserUtils.getTokenKey()
    ): RetrofitRequest<BaseBallResult>

    // ---- wallet

    @GET("bank-cards/star")
    fun requestStarBankCard(@Query("access_token") accessToken: String? = UserUtils.getTokenKey()): RetrofitRequest<BankCardResult>

    /**
     * DELETE with the card id in the path and the token in the query.
     */
    @DELETE("bank-cards/{dataId}")
    fun delBankCards(
        @Path("dataId") dataId: String,
        @Query("access_token") accessToken: String? = UserUtils.getTokenKey()
    ): RetrofitRequest<BaseResult>

    /**
     * The wallet reads carry only the token.
     */
    @GET("pay/sign-info")
    fun paySignInfo(@Query("access_token") accessToken: String? = UserUtils.getTokenKey()): RetrofitRequest<PaySignInfoResult>

    @GET("star/cash-info")
    fun starCashInfo(@Query("access_token") accessToken: String? = UserUtils.getTokenKey()): RetrofitRequest<StarCashInfoResult>

    // ---- room gift users

    @GET("bigr-room/{roomId}/gift-users")
    fun getBigrGiftUserList(@Path("roomId") roomId: Long): RetrofitRequest<BigrGiftUserResult>

    /**
     * The stage gift list takes the room id as a Long, while the other stage-room paths here take
     * it as a String.
     */
    @GET("stage-room/{roomId}/gift-users")
    fun getStageUserGift(@Path("roomId") roomId: Long): RetrofitRequest<StageGiftUserResult>

    /**
     * Agreeing to a big-room invite follows the same pattern as invite-refuse and invite-cancel:
     * an explicit token and a body built by the caller.
     */
    @POST("bigr-room/invite-agree")
    fun bigrRoomInviteAgree(@Query("access_token") accessToken: String?, @Body body: RequestBody): RetrofitRequest<BaseResult>

    // ---- anchors

    /**
     * 开播认证申请：手机号、品类和经纪人
     */
    @POST("star/apply")
    fun starApply(
        @Query("access_token") accessToken: String?,
        @Query("mobile") mobile: String,
        @Query("category") categoryName: String,
        @Query("agent_id") agentId: Long
    ): RetrofitRequest<StarApplyResult>

    @GET("star/exam-info")
    fun anchorExamInfo(@Query("access_token") accessToken: String? = UserUtils.getTokenKey()): RetrofitRequest<AnchorExanInfoResult>

    /**
     * Same defaults as room/audience: the current star's id and the stored token, both read at
     * each call.
     */
    @GET("love-group/info")
    fun loveGroupInfo(
        @Query("room_id") roomId: Long = LiveCommonData.getStarId(),
        @Query("access_token") accessToken: String? = UserUtils.getTokenKey()
    ): RetrofitRequest<TrueLoveGroupInfoResult>

    // ---- account

    /**
     * 运营商一键登录的号码绑定到当前账号
     */
    @POST("user/one-bind")
    fun oneBind(
        @Query("access_token") accessToken: String?,
        @Query("one_login_token") token: String?,
        @Query("process_id") processId: String?,
        @Query("authcode") authCode: String?,
        @Query("app_key") appKey: String?
    ): RetrofitRequest<SmsCodeResult>

    // ---- games

    @GET("game/baseball/param")
    fun baseballParam(): RetrofitRequest<BaseBallInfo>

    // ---- app update

    @GET("app/update")
    fun updateApp(
        @Query("access_token") accessToken: String?,
        @Query("version_code") versionCode: Long,
        @Query("channel") channel: String?,
        @Query("os_version") osVersion: String?,
        @Query("brand") brand: String?,
        @Query("device_id") deviceId: String?
    ): RetrofitRequest<UpdateAppResult>

    /**
     * 用户拒绝本次更新
     */
    @POST("app/update/refuse")
    fun updateAppRefuse(
        @Query("access_token") accessToken: String?,
        @Query("version_code") versionCode: Long,
        @Query("channel") channel: String?,
        @Query("device_id") deviceId: String?
    ): RetrofitRequest<BaseResult>
}
