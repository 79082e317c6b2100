package com.elvedor.android.factory

import com.welnotix.android.cloudapi.data.EventParam
import com.welnotix.android.framework.utils.report.MemeReporter
import com.elvedor.android.base.ActivityBackgroundManager

/**
 * Records which source stopped publishing and whether the app was in the background at that
 * moment. No flush follows the log.
 */
fun reportStopPublish(soure: String) {
    val isBackGround = if (ActivityBackgroundManager.getInstance().isOnBackGround) "后台" else "前台"
    val eventParam = EventParam()
    eventParam.setEvent("PP_STOP_PUBLISH_STREAM")
    eventParam.setEvent_type(soure)
    eventParam.setTimeStamp(System.currentTimeMillis().toString())
    eventParam.setContent("停止推流  background = $isBackGround")
    MemeReporter.getInstance().logInfo(eventParam)
}
