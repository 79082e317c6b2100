/*
 * BaseResult subclass adding a nullable list of nullable wall messages.
 */
package com.welnotix.android.cloudapi.data

import com.welnotix.android.sdk.lib.request.BaseResult

/**
 * 礼物视频墙的历史消息
 */
class PPVideoWallData : BaseResult() {
    var data: List<PPVideoWallMessage?>? = null
}
