/*
 * Maps three star_notify_* action strings onto DataChangeNotification issues and returns whether
 * the action was recognised; any other action returns false without touching the message.
 */
package com.welnotix.android.framework.utils.parse

import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey

import kotlin.jvm.JvmStatic

import org.json.JSONException
import org.json.JSONObject

object StarTipParseHelper {

    /**
     * star_notify_charge_box, star_notify_new_user_task, star_notify_game_gift
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun handleStarTipAction(action: String, msgObject: JSONObject): Boolean {
        return when (action) {
            "star_notify_charge_box" -> {
                // Sent without a payload, so listeners only learn that the event occurred; the
                // game-gift branch below works the same way.
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_STAR_NOTIFY_CHARGE_BOX)
                true
            }
            "star_notify_new_user_task" -> {
                // Only this branch reads the payload; getJSONObject and getString throw
                // JSONException when "data" or "pic_url" is missing, and that exception reaches
                // the caller as declared.
                val picUrl = msgObject.getJSONObject("data").getString("pic_url")
                DataChangeNotification.getInstance()
                    .notifyDataChanged(IssueKey.ISSUE_STAR_NOTIFY_NEWUSER_TASK, picUrl)
                true
            }
            "star_notify_game_gift" -> {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_STAR_NOTIFY_GAME_BAG)
                true
            }
            else -> false
        }
    }
}
