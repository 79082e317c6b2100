/*
 * Moves the user from a banner into another live room. enterRoom saves the target room id, room
 * type and video channel in this object's fields. It then registers updateRoomType by name for
 * REQUEST_ROOM_TYPE_SUCCESS, asks for the room type for STAR or MOBILE rooms, hides the keyboard
 * and calls jump. jump stops early if a feature check is on, if the target is the current room or
 * if a countdown is on. Otherwise it fetches the room star summary and opens BroadCastRoomActivity
 * with a StarRoomInfo built from the reply. All calls share these fields, so a later enterRoom
 * overwrites what a pending request will read.
 */
package com.welnotix.android.utils

import android.app.Activity
import android.content.Context
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.cloudapi.LiveAPI
import com.welnotix.android.cloudapi.config.RoomType
import com.welnotix.android.cloudapi.result.RoomStarResult
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.zallevan.android.R

/** 横幅跳转房间 **/
object RunBannerJumpHelper {
    // 房间内部跳转时的临时变量
    private var roomId = 0L
    /**
     * Set by enterRoom and replaced by updateRoomType only when the reported room id matches
     * roomId.
     */
    private var roomType: RoomType? = null
    /**
     * Read with !! in the success callback, so enterRoom must set it before the summary request
     * returns.
     */
    private var videoChannelType: SensorsConfig.VideoChannelType? = null

    private fun jump(context: Context, data: Any) {
        // When isFeatureEnabled returns true, the jump is dropped without any prompt.
        if (UserUtils.isFeatureEnabled()) {
            return
        }
        // For example, if the banner targets room 1001 and getStarId returns 1001, a toast is
        // shown and no request is made.
        if (roomId == LiveCommonData.getStarId()) {
            PromptUtils.showToast("您正在该直播间")
            return
        }
        // While a countdown is on, an information dialog with only a confirm button is shown and
        // no navigation happens.
        if (LiveCommonData.isCountdownOn()) {
            val dialog = StandardPromptDialog(context, null)
            dialog.setSureButtonVisible(true)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setBuyingPromptText(context.resources.getString(R.string.hint_is_on_line_now))
            dialog.setSureButtonText(context.resources.getString(R.string.just_know_about_text))
            dialog.show()
            return
        }
        // The callback reads roomId and videoChannelType when the reply arrives, not when the
        // request is sent.
        LiveAPI.getRoomStarSummary(roomId).execute(object : RequestCallback<RoomStarResult> {
            override fun onRequestSuccess(result: RoomStarResult?) {
                if (result == null) {
                    PromptUtils.showToast("获取房间信息失败")
                    return
                }
                // The global video channel is set before the activity starts, so the new room sees
                // this banner's channel.
                val channelValue = videoChannelType!!.getValue()
                SensorsConfig.videoChannel = channelValue
                // Only the room id, user id, avatar, cover, nickname and extension type come from
                // the reply; the other arguments are fixed defaults.
                val data = StarRoomInfo(
                    true,
                    roomId,
                    result.data.user.id,
                    result.data.user.picUrl,
                    result.data.room.appPicUrl,
                    result.data.user.nickName,
                    0,
                    0,
                    "",
                    0,
                    0,
                    0L,
                    0,
                    0,
                    null,
                    result.data.room.extension_type
                )
                // previewId records the room the user is leaving.
                data.previewId = LiveCommonData.getStarId()
                ShowUtils.startLiveActivity(context, data, BroadCastRoomActivity::class.java)
            }

            override fun onRequestFailure(result: RoomStarResult?) {
                PromptUtils.showToast("获取信息异常，跳转失败")
            }
        })
    }

    /**
     * Entry point for a banner tap; each call replaces the saved target of any earlier call.
     */
    fun enterRoom(
        context: Context,
        roomId: Long,
        roomType: RoomType,
        data: Any,
        videoChannelType: SensorsConfig.VideoChannelType
    ) {
        this.roomId = roomId
        this.roomType = roomType
        this.videoChannelType = videoChannelType
        if (this.roomType == null) {
            this.roomType = RoomType.STAR
        }
        // The command is registered again on every call.
        CommandMapBuilder.create(this).add(
            CommandID.REQUEST_ROOM_TYPE_SUCCESS, "updateRoomType"
        ).register()
        // Only STAR and MOBILE rooms request their type; the reply comes back through
        // REQUEST_ROOM_TYPE_SUCCESS into updateRoomType.
        if (this.roomType == RoomType.STAR || this.roomType == RoomType.MOBILE) {
            CommandCenter.getInstance().execute(Command(CommandID.REQUEST_ROOM_TYPE, this.roomId))
        }
        // The context must be an Activity, or this cast throws ClassCastException.
        InputMethodUtils.hideSoftInputForActivity(context as Activity)
        jump(context, data)
    }

    /**
     * A reply for any room other than the latest target is ignored, so a late reply cannot
     * overwrite the current roomType.
     */
    fun updateRoomType(roomId: Long, roomType: RoomType, isLive: Boolean?) {
        if (this.roomId == roomId) {
            this.roomType = roomType
        }
    }
}
