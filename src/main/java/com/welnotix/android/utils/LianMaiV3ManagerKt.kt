/*
 * Wraps the mic-link requests of a live room: string and mode constants read through getters,
 * builders that return a configured RetrofitRequest against the APIConfig.getCryoliteApiV1Url
 * host, and a leave confirmation dialog. The builders only build; the caller must enqueue them, as
 * the dialog does for breakMic. breakMic and setMicMute return null when UserUtils has no token,
 * while fetchMicingList and changeStarFlow take no token.
 */
package com.welnotix.android.utils

import android.content.Context
import android.content.DialogInterface

import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.MicRequestResult
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.RetrofitRequest
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService
import com.welnotix.android.framework.widget.baseUi.UiAlertDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback

/**
 * Values for the type field, grouped as invite/cancel, open/close, refuse/agree and
 * user/star/heart; they are private and read through the getters below.
 */
private val inviteType = "invite"
private val cancelType = "cancel"
private val openType = "open"
private val closeType = "close"

private val refuseType = "refuse"
private val agreeType = "agree"

private val userType = "user"
private val starType = "star"
private val heartType = "heart"


private val modeOne = 1
private val modeTwo = 2
private val modeThree = 3
private val modeFour = 4


fun getModeFour(): Int {
    return modeFour
}

fun getModeTwo(): Int {
    return modeTwo
}

fun getModeOne(): Int {
    return modeOne
}

fun getModeThree(): Int {
    return modeThree
}

fun getAgreeType(): String {
    return agreeType
}

fun getCancelType(): String {
    return cancelType
}

fun getCloseType(): String {
    return closeType
}

fun getHeartType(): String {
    return heartType
}

fun getInviteType(): String {
    return inviteType
}

fun getOpenType(): String {
    return openType
}

fun getRefuseType(): String {
    return refuseType
}

fun getStarType(): String {
    return starType
}

fun getUserType(): String {
    return userType
}

/**
 * 断开连接
 */
fun breakMic(isStar: Boolean, roomid: Long, userid: Long): RetrofitRequest<BaseResult>? {
    // A null token makes the function return null without building a request, so callers chain
    // with ?. as the dialog does.
    val token = UserUtils.getTokenKey()
    val map = mutableMapOf<String, String>()
    // isStar picks the star or user type; both ids are sent as decimal strings, so roomid 1024
    // becomes "1024".
    if (isStar) {
        map["type"] = starType
    } else {
        map["type"] = userType
    }
    map["room_id"] = roomid.toString()
    map["user_id"] = userid.toString()

    if (token != null) {
        return RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV1Url(),
            ApiHostService::class.java
        )
            .lianmaiBrokeWheat(
                token, map
            ).setClass(BaseResult::class.java)
    }
    return null
}


fun setMicMute(open: Boolean): RetrofitRequest<BaseResult>? {
    val token = UserUtils.getTokenKey()
    // Defaults to close and becomes open only when open is true; the room is
    // LiveCommonData.getStarId, not a parameter.
    var type = closeType
    if (open) {
        type = openType
    }
    if (token != null) {

        return RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV1Url(),
            ApiHostService::class.java
        )
            .lianmaiMicMute(
                token, type, LiveCommonData.getStarId()
            ).setClass(BaseResult::class.java)
    }
    return null
}


/**
 * The current star id is sent as a string here, while changeStarFlow passes it unconverted.
 */
fun fetchMicingList(): RetrofitRequest<MicRequestResult> {
    return RetrofitManager.getApiService(
        APIConfig.getCryoliteApiV1Url(),
        ApiHostService::class.java
    )
        .getMicingList(LiveCommonData.getStarId().toString()).setClass(MicRequestResult::class.java)
}

fun changeStarFlow(): RetrofitRequest<BaseResult> {
    return RetrofitManager.getApiService(
        APIConfig.getCryoliteApiV1Url(),
        ApiHostService::class.java
    )
        .lianmaiStarChangeFlow(LiveCommonData.getStarId())
        .setClass(BaseResult::class.java)
}

/**
 * When autoShow is false the caller must show the returned dialog, though the screen view is
 * reported either way.
 */
fun showLeaveRoomMicDialog(
    context: Context,
    leaveListener: DialogInterface.OnClickListener?,
    cancelListener: DialogInterface.OnClickListener? = null,
    autoShow: Boolean = true
): UiAlertDialog {
    val dialog = UiAlertDialog(context)
    dialog.setMessage("正在和主播连麦，离开直播间将断开连麦")
    dialog.setPositiveButton(
        "离开",
        { di, which ->
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc118b001")
            // The adjusted-time flag is cleared before the caller's leaveListener runs, so the
            // listener already sees it reset.
            LiveCommonData.setTimeAdjusted(false)

            leaveListener?.onClick(di, which)
            di?.dismiss()
            //断开连接
            breakMic(false, LiveCommonData.getStarId(), UserUtils.getUserId())?.let {
                it.retry(3)?.enqueue(object : RequestCallback<BaseResult> {
                    override fun onRequestSuccess(result: BaseResult) {
                    }

                    override fun onRequestFailure(result: BaseResult) {
                    }
                })
            }
        }
    )
    // The caller's cancelListener runs before the event is tracked, and this handler does not
    // dismiss the dialog itself.
    dialog.setNegativeButton("取消", { di, which ->

        cancelListener?.onClick(di, which)
        SensorsAutoTrackUtils.getInstance().trackEvent("Atc118b002")
    })

    if (autoShow) {
        dialog.show()
    }
    SensorsUtils.currentInstance.reportScreenView("Atc118")


    return dialog
}
