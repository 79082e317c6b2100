/*
 * Declares the v3 host's endpoints for room lists and gift config. The hot list and gift calls
 * send no token.
 */
package com.welnotix.android.framework.utils.retrofit.apiservice

import com.welnotix.android.cloudapi.result.LeaveRoomStarWrap
import com.welnotix.android.cloudapi.result.RoomItemListResult
import com.welnotix.android.framework.utils.retrofit.RetrofitRequest
import retrofit2.http.GET
import retrofit2.http.Query
import com.welnotix.android.cloudapi.result.RoomGiftListResult
import com.welnotix.android.sdk.lib.request.LuckyCritInfoResult

/**
 * Endpoints on the v3 API host.
 */
interface ApiV3Service {

    /**
     * Every filter is required and goes into the query. page and size are passed through
     * unchanged, so paging rules are the server's.
     */
    @GET("rooms/hot")
    fun getHotRoomList(
        @Query("type") type: Int,
        @Query("size") size: Int,
        @Query("page") page: Int,
        @Query("sex") sex: Int,
        @Query("user_id") userId: Long,
        @Query("live") live: Boolean
    ): RetrofitRequest<RoomItemListResult>

    /**
     * Rooms suggested when leaving a room.
     */
    @GET("rooms/leave-recommend")
    fun getLeaveRoomList(@Query("access_token") accessToken: String): RetrofitRequest<LeaveRoomStarWrap>

    /**
     * 幸运暴击礼物的配置
     */
    @GET("gifts/lucky-crit")
    fun getLuckyCritInfo(): RetrofitRequest<LuckyCritInfoResult>

    /**
     * 直播间礼物分类及礼物
     */
    @GET("cats/gifts")
    fun requestCatGifts(): RetrofitRequest<RoomGiftListResult>
}
