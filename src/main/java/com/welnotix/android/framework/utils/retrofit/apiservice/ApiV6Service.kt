/*
 * Declares Retrofit endpoints for the new-user gift display, the home recommend feed and its
 * additions, and a star's heat-rank details, each returning a RetrofitRequest of its result type.
 */
package com.welnotix.android.framework.utils.retrofit.apiservice

import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitRequest
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.GameGiftShowResult
import com.welnotix.android.sdk.lib.request.HomeRecomResult
import com.welnotix.android.sdk.lib.request.StarHeatRankResult
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiV6Service {
    /**
     * access_token is nullable here and defaults to the raw getTokenKey() result with no
     * empty-string fallback, so when no token is stored Retrofit leaves the parameter out of the
     * URL entirely.
     */
    @GET("newuser-gift/show")
    fun firstGiftShow(@Query(value = "access_token")access_token: String? = UserUtils.getTokenKey()): RetrofitRequest<GameGiftShowResult>

    // 推荐视频流API
    @GET("home-page-recommend")
    fun getHomePageRecommend(): RetrofitRequest<HomeRecomResult>

    // 推荐视频流添加API
    @POST("home-page-recommend/add")
    fun addHomePageRecommend(@Query(value = "room_id") roomId:Long,
                             @Query(value = "access_token") access_token: String = UserUtils.getTokenKey() ?: ""): RetrofitRequest<BaseResult>

    // 热度排行详情
    @GET("heats/rank-details/{star_id}")
    fun heatsRankDetails(@Path(value = "star_id") star_id:Long): RetrofitRequest<StarHeatRankResult>

}
