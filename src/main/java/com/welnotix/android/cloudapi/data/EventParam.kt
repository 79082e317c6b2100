/*
 * Holds one loggable event as a mutable, serializable record: app and device details, CPU and
 * memory readings, network rates, room and stream data, and gift playback metrics. Every field has
 * a default, so callers set only the fields an event needs. The liveEvent factory fills the common
 * live-video fields. toString turns the whole record into JSON through JSONUtils.
 */
package com.welnotix.android.cloudapi.data

import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.JSONUtils
import java.io.Serializable

class EventParam : Serializable {
    var memoryAppUsed = 0.0
    var cpuAppUsage = 0.0
    var app = "welnotix_android"
    var app_version: String = ""
    var env = "test"
    var level = "debug"
    /**
     * The user id is read once, when each instance is built, so an object made before the user
     * changes keeps the old id.
     */
    var user_id = UserUtils.getUserId().toString()
    var event = ""
    var event_type = ""
    var timeStamp = ""
    var androidVersion = ""
    var androidModel = ""
    var deviceBrand = ""
    var screenSize = ""
    var content = ""
    var socketType = ""
    var room_id = ""

    var channel: String = ""

    var bugly_version = ""
    var memoryRate: Float? = null
    var cpuRate: Float? = null
    var downloadKbs: String? = "0L"
    var uploadKbs: String? = "0L"
    var netWork_type: String? = "NULL"
    var user_digital_level = 1

    var room_type: Int = -1

    var platfrom = "android"
    var gift_url_type = ""
    var gift_url = ""

    var gift_id = 0L

    var frameTimeInterval = 0L
    var gift_count = 0L
    var gift_star_ids: Array<Long>? = null

    var gift_valid_fps: Boolean = true

    var gift_fps = 0

    var gift_frames = 0

    var gift_width = 0
    var gift_height = 0

    var gift_decode_duration = 0L

    var gift_name: String = ""

    var push_anchor_id: String = ""
    var push_rtmp_url: String = ""
    var pull_anchor_id: String = ""
    var pull_rtmp_url: String = ""

    var im_connnect_time = 0L

    var pickId: String? = null

    var fps : Double  = 0.0
    var akbps: Double  = 0.0
    var kbps: Double = 0.0
    var afps: Double  = 0.0
    var isPeiPei:Boolean = false
    var streamId:String? = null
    var supportH265:Boolean = false
    var pushH265:Boolean = false
    var gift_playing_percentage:Double = 0.0
    var quality:Int = 0

    var sophixCode = 0

    var doublePk = 0


    /**
     * Returns the JSON text that JSONUtils.toJson makes from this object, so logging or string
     * concatenation gives JSON rather than the default object description.
     */
    override fun toString(): String {
        return JSONUtils.toJson(this)
    }

    companion object {

        /**
         * Sets event and content from the arguments, fixes the type to PPLiveVideo and copies the
         * current pickId from LiveCommonData; all other fields keep their defaults.
         */
        fun liveEvent(event: String, content: String): EventParam {
            val param = EventParam()
            param.event = event
            param.event_type = "PPLiveVideo"
            param.content = content
            param.pickId = LiveCommonData.pickId
            return param
        }
    }



}
