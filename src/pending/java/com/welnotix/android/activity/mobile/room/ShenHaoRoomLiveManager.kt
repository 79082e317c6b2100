package com.welnotix.android.activity.mobile.room

import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.BigrRoomItemResult
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.PostJsonHelper
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.RetrofitRequest
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.sdk.lib.request.BaseResult

/**
 * Action label texts.
 */
val TEXT_ONE : String = "抱下麦位"
val TEXT_TWO : String = "断开连接"

/**
 * Seat positions run from zero to seven. NO_POSITION (-1) lies outside that range.
 */
val POS_ZERO : Int = 0

val POS_ONE : Int = 1

val POS_TWO : Int = 2

val POS_THREE : Int = 3

val POS_FOUR : Int = 4

val POS_FIVE : Int = 5

val POS_SIX : Int = 6

val POS_SEVEN : Int = 7

val NO_POSITION = -1

val flag_zero = 0

val flag_one = 1

/**
 * Values for the type argument of requestMicOperation.
 */
val close_voice_type = "close_voice"

val open_voice_type = "open_voice"

val close_video_type = "close_video"

val open_video_type = "open_video"

/**
 * A stream id is the user id followed by this suffix, e.g. 12345 gives "12345_bigr".
 */
val bigr_suffix = "_bigr"

val state_zero = 0

val state_one = 1

val state_two = 2

/**
 * invite_type of a 神豪 room invite that asks for video; any other type is a voice invite.
 */
val BIGR_INVITE_VIDEO: Int = 1

/**
 * Builds the request and sets its result class. The caller adds a callback and enqueues it.
 */
fun requestRoomInfo() : RetrofitRequest<BigrRoomItemResult>{
    return RetrofitManager.getApiService(APIConfig.getAPIHost_Cryolite_V1(), ApiV1SerVice::class.java).getBigrRoomInfo(LiveCommonData.getStarId()).setClass(BigrRoomItemResult::class.java)
}

/**
 * Joins a numbered seat. The stream id is formed inline in the same format as buildStreamId.
 */
fun requestUserLiveOn(video: Boolean,voice: Boolean,pos : Int) : RetrofitRequest<BaseResult>{
    return RetrofitManager.getApiService(APIConfig.getAPIHost_Cryolite_V1(), ApiV1SerVice::class.java).bigrRoomUserLiveOn(UserUtils.getAccessToken(),
        PostJsonHelper()
            .put("room_id", LiveCommonData.getStarId())
            .put("stream_id",UserUtils.getUserId().toString() + bigr_suffix)
            .put("live_type",2)
            .put("voice",voice)
            .put("video",video)
            .put("pos",pos)
            .create()
    ).setClass(BaseResult::class.java)
}

// without a user id the current user's own seat is broken off
fun requestUserBreak(pos : Int,user_id : Long = UserUtils.getUserId()) : RetrofitRequest<BaseResult>{
    return RetrofitManager.getApiService(APIConfig.getAPIHost_Cryolite_V1(), ApiV1SerVice::class.java).bigrRoomUserBreak(UserUtils.getAccessToken(),
        PostJsonHelper()
            .put("room_id", LiveCommonData.getStarId())
            .put("room_id", LiveCommonData.getStarId())
            .put("user_id",user_id)
            .put("pos",pos)
            .create()
    ).setClass(BaseResult::class.java)
}

/**
 * Goes live for the room itself. Unlike requestUserLiveOn, no seat position is sent.
 */
fun requestLiveOn(video: Boolean,voice: Boolean) : RetrofitRequest<BaseResult>{
    return RetrofitManager.getApiService(APIConfig.getAPIHost_Cryolite_V1(), ApiV1SerVice::class.java).bigrRoomLiveOn(UserUtils.getAccessToken(),
        PostJsonHelper().put("room_id", LiveCommonData.getStarId())
            .put("stream_id",buildStreamId(UserUtils.getUserId()))
            .put("live_type",2)
            .put("voice",voice)
            .put("video",video)
            .create()
    ).setClass(BaseResult::class.java)
}

fun requestLiveOff() : RetrofitRequest<BaseResult>{
    return RetrofitManager.getApiService(APIConfig.getAPIHost_Cryolite_V1(), ApiV1SerVice::class.java).bigrRoomLiveOff(UserUtils.getAccessToken(),
        PostJsonHelper().put("room_id", LiveCommonData.getStarId())
            .put("room_id", LiveCommonData.getStarId())
            .create()
    ).setClass(BaseResult::class.java)
}

/**
 * Withdraws a pending invite for that user at that seat.
 */
fun requestCancelInvite(user_id : Long ,pos:Int) : RetrofitRequest<BaseResult>{
    return RetrofitManager.getApiService(APIConfig.getAPIHost_Cryolite_V1(), ApiV1SerVice::class.java).bigrCancelInviteUser(UserUtils.getAccessToken(),
        PostJsonHelper().put("room_id", LiveCommonData.getStarId())
            .put("room_id", LiveCommonData.getStarId())
            .put("user_id",user_id)
            .put("pos",pos)
            .create()
    ).setClass(BaseResult::class.java)
}

/**
 * type is expected to be one of close_voice_type, open_voice_type, close_video_type or
 * open_video_type.
 */
fun requestMicOperation(type : String,user_id : Long):RetrofitRequest<BaseResult>{
    return RetrofitManager.getApiService(APIConfig.getAPIHost_Cryolite_V1(), ApiV1SerVice::class.java).bigrRoomMicops(UserUtils.getAccessToken(),
        PostJsonHelper().put("room_id", LiveCommonData.getStarId())
            .put("user_id",user_id)
            .put("type",type)
            .create()
    ).setClass(BaseResult::class.java)
}

/**
 * e.g. 42 gives "42_bigr".
 */
fun buildStreamId(id : Long) : String{
   return id.toString() + bigr_suffix
}
