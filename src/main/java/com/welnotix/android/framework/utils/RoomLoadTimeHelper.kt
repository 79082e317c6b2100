/*
 * Reports room loading timings to the sensors tracker. The startTime field is shared by the three
 * reports and should be set when loading begins; each event carries it with the current time as
 * end_time, plus room, live mode and private flags. buildLogId joins user id, star id and
 * startTime, so events from one load share a log id. Any exception while building or tracking an
 * event is printed and swallowed.
 */
package com.welnotix.android.framework.utils

import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsReportHelper

object RoomLoadTimeHelper {
    /**
     * Epoch milliseconds; stays 0 until a caller sets it, which makes every report start from 0.
     */
    var startTime = 0L

    /**
     * Example: user 12, star 34, start 1000 give "12_34_1000".
     */
    fun buildLogId(): String {
        return "${UserUtils.getUserId()}_${LiveCommonData.getStarId()}_$startTime"
    }

    /**
     * 首帧加载时长
     */
    fun reportFirstFrameLoad() {
        try {
            SensorsReportHelper()
                    .put("log_id", buildLogId())
                    .put("star_time", startTime)
                    .put("end_time", System.currentTimeMillis())
                    .put("room_id", LiveCommonData.getStarId())
                    .put("cdn", LiveCommonData.getLiveMode())
                    .put("is_lianmai", LiveCommonData.isPrivate())
                    .track("first_frame_load")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 直播间接口加载
     */
    fun reportRoomMessageLoad() {
        try {
            SensorsReportHelper()
                    .put("log_id", buildLogId())
                    .put("star_time", startTime)
                    .put("end_time", System.currentTimeMillis())
                    .put("room_id", LiveCommonData.getStarId())
                    .put("cdn", LiveCommonData.getLiveMode())
                    .put("is_lianmai", LiveCommonData.isPrivate())
                    .track("get_room_message")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Socket首次连接上报
     */
    fun reportSocketFirstTime(isSocket: Boolean, socketUrl: String) {
        try {
            SensorsReportHelper()
                    .put("log_id", buildLogId())
                    .put("star_time", startTime)
                    .put("end_time", System.currentTimeMillis())
                    .put("room_id", LiveCommonData.getStarId())
                    .put("cdn", LiveCommonData.getLiveMode())
                    .put("is_lianmai", LiveCommonData.isPrivate())
                    .put("is_socket", isSocket)
                    .put("socket_url", socketUrl)
                    .track("socket_first_time")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
