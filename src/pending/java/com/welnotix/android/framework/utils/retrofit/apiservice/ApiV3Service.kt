package com.welnotix.android.framework.utils.retrofit.apiservice

import com.welnotix.android.cloudapi.result.LeaveRoomStarWrap
import com.welnotix.android.cloudapi.result.RoomItemListResult
import com.welnotix.android.framework.utils.retrofit.RetrofitRequest
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Endpoints on the v3 API host.
 */
interface ApiV3Service {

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
}
