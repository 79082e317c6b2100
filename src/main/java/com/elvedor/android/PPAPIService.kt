/*
 * Declares the Retrofit endpoints the app uses to reach its backend: gifts, follows and blocks,
 * dynamic posts, photos, greeting voice replies, visitors, chat openers, version checks and the
 * pick call flow (invite, acknowledge, status update, heartbeat, hang-up). GET methods send their
 * arguments as URL query parameters. POST methods send either one converted @Body object or
 * form-encoded @Field values. Every method except getSystemPick returns the RetrofitRequest
 * wrapper typed with its result class, and getSystemPick returns a plain Call<String>. Some
 * methods pass access_token themselves while others take no token argument.
 */
package com.elvedor.android

import com.welnotix.android.cloudapi.data.PPEndResultData
import com.welnotix.android.cloudapi.data.PPPriceResult
import com.welnotix.android.cloudapi.data.PPSexStateResult
import com.welnotix.android.cloudapi.data.PPVideoWallData
import com.welnotix.android.cloudapi.data.PersonInfoData
import com.welnotix.android.cloudapi.data.PersonInfoResult
import com.welnotix.android.cloudapi.data.PhotoResult
import com.welnotix.android.cloudapi.data.PickParamsResult
import com.welnotix.android.cloudapi.data.PickRequestResult
import com.welnotix.android.cloudapi.result.PPGiftBackpackResult
import com.welnotix.android.cloudapi.result.PPGiftListResult
import com.welnotix.android.cloudapi.result.PPGiftPacketResult
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitRequest
import com.welnotix.android.sdk.lib.request.BaseResult
import com.elvedor.android.bean.CheckPickInfo
import com.elvedor.android.bean.PPActivityListInfo
import com.elvedor.android.bean.PPAppInfoResult
import com.elvedor.android.bean.PPChatUpResult
import com.elvedor.android.bean.PPCommonReportRequest
import com.elvedor.android.bean.PPDataTabListUserInfo
import com.elvedor.android.bean.PPDynamicDataInfo
import com.elvedor.android.bean.PPDynamicRequest
import com.elvedor.android.bean.PPFriendsDataInfo
import com.elvedor.android.bean.PPFriendsTabDataInfo
import com.elvedor.android.bean.PPGreetRequest
import com.elvedor.android.bean.PPGreetResult
import com.elvedor.android.bean.PPOneKeyAccostDataInfo
import com.elvedor.android.bean.PPRecommendRequest
import com.elvedor.android.bean.PPSayHelloResult
import com.elvedor.android.bean.PPSearchResultInfo
import com.elvedor.android.bean.PPUploadRequest
import com.elvedor.android.bean.PPUserResult
import com.elvedor.android.bean.PickStarListInfo
import com.elvedor.android.bean.SensitiveWordChangerInfo

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PPAPIService {

    /**发送礼物id  赠送礼物*/
    @GET(value = "/gift/send")
    fun sendGift(
        @Query("gift_id") gift_id: String,
        @Query("number") number: String,
        @Query("to_id") to_id: String,
        @Query("send_type") send_type: String,
        @Query("send_from") send_from: String,
        @Query("pick_id") pick_id: String
    ): RetrofitRequest<BaseResult>

    /**点赞动态*/
    @GET(value = "/dynamic/likes")
    fun likeDynamic(@Query("id") id: Long?): RetrofitRequest<BaseResult>

    /**取消关注用户请求*/
    @GET(value = "/follow/cancel")
    fun unfollowUser(@Query("user_id") user_id: String?): RetrofitRequest<BaseResult>

    /**关注用户请求*/
    @GET(value = "/follow")
    fun followUser(@Query("user_id") user_id: String?): RetrofitRequest<BaseResult>

    /**获取关注数量*/
    @GET(value = "/follow/count")
    fun getFollowCount(): RetrofitRequest<PPFriendsTabDataInfo>

    /**
     * The Kotlin parameters page_num and page_size go out under the keys "page" and "size", as in
     * getVisitorList and getPickRecord; searchPickStar and getDynamicPage use the keys "page_num"
     * and "page_size" instead.
     */
    @GET(value = "/follow/list")
    fun getFollowList(
        @Query("type") type: String,
        @Query("page") page_num: Int,
        @Query("size") page_size: Int
    ): RetrofitRequest<PPFriendsDataInfo>

    /**删除动态*/
    @GET(value = "/dynamic/del")
    fun deleteDynamic(@Query("id") id: Long?): RetrofitRequest<BaseResult>

    /**
     * 敏感词检查
     */
    @GET(value = "/common/text-check")
    fun checkText(
        @Query("content") content: String,
        @Query("toId") toId: String
    ): RetrofitRequest<SensitiveWordChangerInfo>

    /**
     * 举报接口
     */
    @POST(value = "/common/report")
    fun reportCommon(
        @Body reportProfileRequest: PPCommonReportRequest
    ): RetrofitRequest<BaseResult>

    /**
     * 删除离线回复语音
     */
    @GET(value = "/pick_star/delete-greet")
    fun deleteGreet(@Query("id") id: String?): RetrofitRequest<BaseResult>


    /**
     * 编辑修改离线语音
     */
    @GET(value = "/pick_star/update-greet")
     fun updateGreet(
        @Query("id") id: String?,
        @Query("content")
        content: String?,
        @Query("audio_time")
        audio_time: Int?
    ): RetrofitRequest<BaseResult>

    /**
     * 获取离线回复语音
     */
    @GET(value = "/pick_star/greet")
    fun getGreet(): RetrofitRequest<PPGreetResult>

    /**
     * 拉黑相关接口
     */
    @GET(value = "/follow/black")
    fun blockUser(@Query("user_id") id: String?): RetrofitRequest<BaseResult>

    /**
     * Counterpart of blockUser: both send the target id under the key "user_id", even though the
     * Kotlin parameter is named id.
     */
    @GET(value = "/follow/black/cancel")
    fun unblockUser(@Query("user_id") id: String?): RetrofitRequest<BaseResult>

    /**
     * 搜索pickstar
     */
    @GET(value = "/pick_star/search")
    fun searchPickStar(
        @Query("key") key:String
        , @Query("page_num")page_num:Int
        , @Query("page_size")page_size:Int
    ): RetrofitRequest<PPSearchResultInfo>

    /**
     * 接受礼物视屏墙
     */
    @GET(value = "/gift/video-wall")
    fun getGiftVideoWall(): RetrofitRequest<PPVideoWallData>

    /**
     * 添加离线回复语音
     */
    @POST(value = "/pick_star/add-greet")
    fun addGreet(@Body body: PPGreetRequest): RetrofitRequest<BaseResult>

    /**
     * 开启接单
     */
    @GET(value = "/pick_star/startPick")
    fun setStartPick(@Query("start") start: Boolean): RetrofitRequest<BaseResult>

    /**
     * 开启pickstar离线聊天回复
     */
    @GET(value = "/pick_star/chatHelper")
    fun setChatHelper(@Query("start") start: Boolean): RetrofitRequest<BaseResult>

    /**
     * 获取pickstar列表
     */

    @GET(value = "/pick_star/user-list")
    fun getPickStarUserList(
        @Query("page_size") page_size: Int,
        @Query("page_num") page_num: Int,
        @Query("index") index: Int,
        @Query("last_login") last_login: String?
    ): RetrofitRequest<PPDataTabListUserInfo>

    /**
     * 获取首页弹窗活动
     */
    @GET(value = "/pick_star/banner")
    fun getPickStarBanner(): RetrofitRequest<PPActivityListInfo>


    /**
     * 动态列表
     */
    @GET(value = "/dynamic/page")
    fun getDynamicPage(
        @Query("look_user_id") look_user_id: Long?
        , @Query("page_num") page_num: Int
        , @Query("page_size") page_size: Int
        , @Query("type") type: String
    ): RetrofitRequest<PPDynamicDataInfo>

    /**
     * Takes no arguments, so the request carries no explicit token or user id, unlike
     * getPersonInfo below.
     */
    @GET(value = "/user/doc")
    fun getUserDoc(): RetrofitRequest<PPUserResult>

    /**
     * A null access_token or userId is dropped from the query, so the server sees the key as
     * absent rather than empty.
     */
    @GET(value = "/pick_star/info")
    fun getPersonInfo(
        @Query("access_token") access_token: String?,
        @Query("user_id") userId: Long?
    ): RetrofitRequest<PersonInfoResult>

    /**
     * 邀请类型的处理
     */
    @FormUrlEncoded
    @POST(value = "/pick/receive-invite")
    fun receiveInvite(
        @Field("access_token") access_token: String,
        @Field("receive") receive: Boolean? = false,
        @Field("call_status") call_status: String?,
        @Field("not_disturb") not_disturb: Boolean? = false,
        @Field("pick_id") pick_id: String?
    ): RetrofitRequest<BaseResult>

    /**
     * The whole PPRecommendRequest is serialized into the POST body by whichever converter the
     * Retrofit instance registers; this is not a form post.
     */
    @POST(value = "/pick_star/page")
    fun getPickStarPage(@Body body: PPRecommendRequest): RetrofitRequest<PickStarListInfo>

    /**
     * Takes no parameters, so any context it needs must come from what the shared client adds to
     * each request.
     */
    @GET(value = "/pick_star/binding-pick-star")
    fun bindPickStar(): RetrofitRequest<BaseResult>

    /**
     * 设置联系人备注
     */
    @GET(value = "/user/set-remarks")
    fun setRemarks(
        @Query("toId") toId: String,
        @Query("remark") remark: String?): RetrofitRequest<BaseResult>


    /**
     * The path has no leading slash, so Retrofit resolves it relative to the base URL's path;
     * every other endpoint here starts with "/" and resolves from the host root. For Kotlin
     * callers the default token is read from UserUtils when the call is made, and an empty string
     * is sent when no token is stored.
     */
    @GET(value = "zallevan/friendTop")
    fun xglFriendTop8(@Query("access_token") access_token: String = UserUtils.getTokenKey() ?: ""):
            RetrofitRequest<PickStarListInfo>

    /**
     * 获取礼物列表
     */
    @GET(value = "/gift/list/v2")
    fun getGiftPacketList(): RetrofitRequest<PPGiftPacketResult>

    /**
     * The older, token-taking list endpoint: it returns PPGiftListResult, while getGiftPacketList
     * uses the "/v2" path without a token and returns PPGiftPacketResult.
     */
    @GET(value = "/gift/list")
    fun getGiftList(@Query("access_token") access_token: String?): RetrofitRequest<PPGiftListResult>

    /**发送动态*/
    @POST(value = "/dynamic/push")
    fun pushDynamic(@Body data: PPDynamicRequest): RetrofitRequest<BaseResult>

    /*照片墙*/

    @GET(value = "/photo/set")
    fun setPhotoType(
        @Query("id") id: String?,
        @Query("type") type: String
    ): RetrofitRequest<BaseResult>

    /**
     * Deletes by the same photo id that setPhotoType and buyPhoto take; a null id is omitted from
     * the query.
     */
    @GET(value = "/photo/del")
    fun deletePhoto(@Query("id") id: String?): RetrofitRequest<BaseResult>

    /**
     * The PPUploadRequest is sent as a converted POST body; the other photo endpoints are GETs
     * with query ids.
     */
    @POST(value = "/photo/add")
    fun addPhoto(@Body body: PPUploadRequest): RetrofitRequest<BaseResult>

    /**
     * Uses the same id parameter shape as deletePhoto, with a different path.
     */
    @GET(value = "/photo/buy")
    fun buyPhoto(@Query("id") id: String?): RetrofitRequest<BaseResult>

    /**
     * type defaults to 0 only for Kotlin callers; a caller that passes null for type or the paging
     * values drops those keys from the query.
     */
    @GET(value = "/photo/page")
    fun getPhotoPage(
        @Query("user_id") userId: Long?,
        @Query("type") type: Int? = 0,
        @Query("page_num") page_num: Int?,
        @Query("page_size") page_size: Int?
    ): RetrofitRequest<PhotoResult>

    /**
     * The url argument travels as a query value, so Retrofit URL-encodes it before sending.
     */
    @GET(value = "/crbt/add")
    fun addCrbt(
        @Query("url") url: String?
    ): RetrofitRequest<BaseResult>

    /**
     * Passes the token explicitly as a query parameter, like getPriceInfo.
     */
    @GET(value = "/user/is-update-sex")
    fun getSexUpdateState(@Query("access_token") access_token: String?): RetrofitRequest<PPSexStateResult>

    /**
     * 获取价格信息
     */
    @GET(value = "/pick_star/price-info")
    fun getPriceInfo(@Query("access_token") access_token: String?): RetrofitRequest<PPPriceResult>

    /**
     * 心跳
     */
    @GET(value = "/pick/heart")
    fun sendHeart(@Query("pick_id") pick_id: String?): RetrofitRequest<BaseResult>

    /**
     * 访客相关
     */
    @GET(value = "/pick_star/visitor-list")
    fun getVisitorList(
        @Query("page") page_num: Int,
        @Query("size") page_size: Int
    ): RetrofitRequest<PPDataTabListUserInfo>

    /**
     * Takes no parameters; it reuses the "/pick_star" prefix shared with getVisitorList.
     */
    @GET(value = "/pick_star/read-visitor")
    fun readVisitors(): RetrofitRequest<BaseResult>

    /**
     * Same "page"/"size" paging keys and PPDataTabListUserInfo result as getVisitorList.
     */
    @GET(value = "/user/pick-record")
    fun getPickRecord(
        @Query("page") page_num: Int,
        @Query("size") page_size: Int
    ): RetrofitRequest<PPDataTabListUserInfo>

    /**
     * Removes a single record by id; null drops the id key from the query.
     */
    @GET(value = "/user/delete-pick-record")
    fun deletePickRecord(@Query("id") id: String?): RetrofitRequest<BaseResult>

    /**
     * The Kotlin parameter is named pick_id, but its value is sent under the query key "userId".
     */
    @GET(value = "/chat/sayHello")
    fun sayHello(@Query("userId") pick_id: String?): RetrofitRequest<PPSayHelloResult>

    /**
     * Same "userId" mapping as sayHello, returning PPChatUpResult instead.
     */
    @GET(value = "/chat/chatUp")
    fun chatUp(@Query("userId") pick_id: String?): RetrofitRequest<PPChatUpResult>

    /**
     * The GET path uses an underscore ("one_chatUp"), while sendOneChatUp below posts to a
     * hyphenated path ("one-chatUp").
     */
    @GET(value = "/chat/one_chatUp")
    fun getOneKeyAccostData(): RetrofitRequest<PPOneKeyAccostDataInfo>

    /**
     * The mutable list of Long ids is converted as the whole request body.
     */
    @POST(value = "/chat/one-chatUp")
    fun sendOneChatUp(@Body body: MutableList<Long>): RetrofitRequest<BaseResult>

    /**
     * Takes no arguments and returns only the BaseResult envelope.
     */
    @GET(value = "/share-register/operation")
    fun getShareRegisterOperation(): RetrofitRequest<BaseResult>

    /**
     * replay_id may be null and is then omitted, but access_token is non-null and always sent.
     */
    @GET(value = "/message/confirm")
    fun confirmMessage(
        @Query("replay_id") replay_id: String?,
        @Query("access_token") access_token: String
    ): RetrofitRequest<BaseResult>

    // 抢单接口
    @GET(value = "/pick/system")
    fun getSystemPick(
        @Query("access_token") access_token: String?
        , @Query("pick_user_id") pick_user_id: Long?
        , @Query("action") action: String?
    ): Call<String>

    /**
     * The pic value is passed as a URL query parameter rather than as an upload body.
     */
    @GET(value = "/user/real-person-auth")
    fun submitRealPersonAuth(@Query("pic") pic: String?): RetrofitRequest<BaseResult>

    /*
        版本
         */
    @GET(value = "/common/version")
    fun getAppVersionInfo(
        @Query("app-version") versionName: String?
        ,
        @Query("platform") platform: String? = "ANDROID",
        @Query("channel") channel: String? = "",
        @Query("oaid") oaid: String? = "",
        @Query("device_id") deviceId: String? = ""
    ): RetrofitRequest<PPAppInfoResult>

    /**
     * 加微信
     */
    @GET("/wxAskFor")
    fun askForWx(@Query("userId") userId: String): RetrofitRequest<BaseResult>

    /*
       用户回复微信消息
     */
    @GET("/wxAskFor/replay")
    fun replyAskFor(
        @Query("id") id: String,
        @Query("replay") replay: String
    ): RetrofitRequest<BaseResult>

    /**
     * Both token and user id are nullable query values, each omitted when null.
     */
    @GET("/common/client-params")
    fun getClientParams(
        @Query("access_token") access_token: String?,
        @Query("user_id") user_id: String?
    ): RetrofitRequest<PickParamsResult>

    /*
        提前查询
     */
    @GET("/pick/check")
    fun checkPick(@Query("pick_id") pick_id: String?): RetrofitRequest<CheckPickInfo>

    //会话结束
    @GET("/pick/hang-up")
    fun hangUp(
        @Query("access_token") access_token: String?,
        @Query("pick_id") pick_id: String?
    ): RetrofitRequest<PPEndResultData>

    /**
     * Sends the token and the target user id as query parameters, each dropped when null.
     */
    @GET("/data/im-chat")
    fun uploadImChat(
        @Query("access_token") access_token: String?,
        @Query("to_user_id") to_user_id: String?
    ): RetrofitRequest<BaseResult>


    //打电话
    @FormUrlEncoded
    @POST(value = "/pick/launch-invite")
    fun launchPickInvite(
        @Field("access_token") access_token: String,
        @FieldMap map: Map<String, @JvmSuppressWildcards String>
    ): RetrofitRequest<PickRequestResult>

    /**
     * 新用户活动
     */
    @GET(value = "/new-user/activity-receive")
    fun receiveNewUserActivity(): RetrofitRequest<BaseResult>

    /**
     * Form-encoded POST: the fields go in the request body. access_token is non-null and always
     * included, while a null pick_id or call_status is left out.
     */
    @FormUrlEncoded
    @POST(value = "/pick/update-call-status")
    fun updateCallStatus(
        @Field("pick_id") pick_id: String?,
        @Field("call_status") call_status: String?,
        @Field("access_token") access_token: String
    ): RetrofitRequest<BaseResult>

    /**
     * 主动拒绝系统派单消息
     */
    @GET(value = "/pick/reject-sys-pick")
    fun rejectSysPick(@Query("id") id: String?): RetrofitRequest<BaseResult>

    /**
     * 更新连接状态
     */
    @GET(value = "/pick/invite-ack")
    fun ackInvite(
        @Query("pick_id") pick_id: String?,
        @Query("app_receive_type") app_receive_type: Int?,
        @Query("app_check_click") app_check_click: Boolean?
    ): RetrofitRequest<BaseResult>

    /**
     * 获取背包礼物数据
     */
    @GET(value = "/gift/knapsack")
    fun getGiftBackpack(): RetrofitRequest<PPGiftBackpackResult>


    /**
     * The same PersonInfoData type is serialized as the POST body.
     */
    @POST(value = "/user/update")
    fun updateUser(@Body body: PersonInfoData): RetrofitRequest<BaseResult>
}
