/*
 * Turns the web page's PK gift fields into a DrawPkGiftData object and sends it to observers of
 * ISSUE_DRAW_PK_GIFT. When the call has no data, nothing is sent. The call data is returned
 * unchanged.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import com.google.gson.internal.LinkedTreeMap
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData
import com.welnotix.android.hybrid.dsbridge.data.DrawPkGiftData

/**
 * Web通知移动端显示PK礼物
 */
class DrawPkGiftAction : BaseAction {

    override fun call(callData: CallData<*>): CallData<*> {
        val dataOfMap: LinkedTreeMap<String, Any>? = callData.getData() as LinkedTreeMap<String, Any>?
        if (dataOfMap != null) {
            // name and pic use toString without a null check, so a missing field becomes the text
            // "null". title and desc fall back to "" instead.
            val name:String = dataOfMap["name"].toString()
            val pic:String = dataOfMap["pic"].toString()
            // Any Number is accepted, so a count of 3.0 becomes 3. A missing or non-numeric count
            // gives 0.
            val count:Int = (dataOfMap["count"] as? Number)?.toInt() ?: 0
            val title:String = dataOfMap["title"]?.toString() ?: ""
            val desc:String = dataOfMap["desc"]?.toString() ?: ""
            val drawPkGiftData = DrawPkGiftData()
            drawPkGiftData.name = name
            drawPkGiftData.pic = pic
            drawPkGiftData.count = count
            drawPkGiftData.title = title
            drawPkGiftData.desc = desc

            notifyDataChanged(IssueKey.ISSUE_DRAW_PK_GIFT, drawPkGiftData)

        }
        return callData
    }

    override fun getActionName(): String {
        return "custom.liveEntry.drawPkGift"
    }

}
