/*
 * Answers the page's room info request by putting the data of LiveCommonData's current room star
 * result into the call data and returning it.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData

/**
 * 房间信息
 */
class RoomInfoAction : BaseAction {

    override fun getActionName(): String {
        return "meme.room.getInfo"
    }

    override fun call(callData: CallData<*>): CallData<*> {
        val roomStarResult = LiveCommonData.getRoomStarResult()
        (callData as CallData<Any?>).setData(roomStarResult.getData())
        return callData
    }
}
