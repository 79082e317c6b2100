package com.welnotix.android.framework.utils.retrofit.apiservice

import com.welnotix.android.cloudapi.result.BrokerStarListResult
import com.welnotix.android.cloudapi.result.GMPlanResult
import com.welnotix.android.framework.utils.retrofit.RetrofitRequest
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Endpoints on the v4 API host.
 */
interface ApiV4Service {

    @GET("gm-room/plan")
    fun requestGmRoomPlan(@Query("room_id") roomId: String): RetrofitRequest<GMPlanResult>

    /**
     * Stars of the same guild, excluding the rooms already entered (comma separated ids).
     */
    @GET("guild/recommend")
    fun requestGuildRecomm(@Query("room_id") roomId: Long, @Query("enter_rooms") enterRooms: String?): RetrofitRequest<BrokerStarListResult>

    /**
     * Same plan as requestGmRoomPlan, by the star id as a number.
     */
    @GET("gm-room/plan")
    fun getGmRoomPlan(@Query("room_id") roomId: Long): RetrofitRequest<GMPlanResult>
}
