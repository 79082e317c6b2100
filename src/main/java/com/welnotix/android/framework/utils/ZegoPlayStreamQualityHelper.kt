package com.welnotix.android.framework.utils

import com.welnotix.android.framework.support.sensors.SensorsReportHelper
import com.welnotix.android.sdk.lib.util.LogUtils
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality
import kotlin.jvm.JvmStatic

/**
 * Collects a ZEGO play-stream quality sample into sensor properties keyed by descriptive labels,
 * then logs them under the onPlayQualityUpdate tag.
 */
object ZegoPlayStreamQualityHelper {

    /**
     * Quality当前的网络质量0 - 优; 1 - 良; 2 - 中; 3 - 差
     */
    @JvmStatic
    fun reportPlayQuality(streamID: String?, sq: ZegoPlayStreamQuality?) {
        // With a null sq, numeric fields are put as null and the three cumulative break fields as
        // empty strings; rates are cast to Int, dropping fractions, e.g. 24.7 fps becomes 24.
        SensorsReportHelper()
                .put("房间id", streamID)
                .put("afps 实际的音频帧率（fps）", sq?.anetFps?.toInt())
                .put("videoBreakRate 视频卡顿次数", sq?.videoBreakRate)
                .put("videoCumulativeBreakCount 累计视频卡顿次数", sq?.videoCumulativeBreakCount?.toString()
                        ?: "")
                .put("videoCumulativeBreakRate 累计视频卡顿比例(%)", sq?.videoCumulativeBreakRate?.toString()
                        ?: "")
                .put("videoCumulativeBreakTime 累计视频卡顿时长(ms)", sq?.videoCumulativeBreakTime?.toString()
                        ?: "")
                .put("akbps 实际的音频发送码率（Kbps", sq?.akbps?.toInt())
                .put("fps 实际的视频发送帧率（fps）", sq?.vnetFps?.toInt())
                .put("kbps 实际的视频发送码率（Kbps）", sq?.vkbps?.toInt())
                .put("quality 当前的网络质量，0-优，1-良，2-中，3-差", sq?.quality)
                .put("rtt 设备到 ZEGO Server 的往返延时（ms", sq?.rtt)
                .put("pktlostrate 设备上行丢包率", sq?.pktLostRate)
                .let {
                    LogUtils.info("onPlayQualityUpdate", it.getProperties().toString())
                }
    }
}
