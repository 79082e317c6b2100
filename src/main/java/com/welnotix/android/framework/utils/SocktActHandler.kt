/*
 * Dispatches socket actions for the monster event: a coming monster is broadcast through
 * DataChangeNotification, and a fight result is parsed from the message's data string and shown as
 * a single-button dialog on the current activity. handleAction returns false only for unknown
 * actions, so callers can pass those on.
 */
package com.welnotix.android.framework.utils

import android.graphics.Color
import com.welnotix.android.cloudapi.data.BeatMonsterResult
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.widget.baseUi.UiAlertDialog
import com.welnotix.android.sdk.lib.util.JSONUtils
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object SocktActHandler {
    @JvmStatic
    fun handleAction(action: String, msgObject: JSONObject): Boolean {
        when (action) {
            // 怪兽出现
            "monster_is_coming" -> {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MONSTER_IS_COMING)
            }
            // 主播打怪结果
            "beat_monster_result" -> {
                // A missing data field gives an empty string; if parsing yields null, no dialog is
                // shown but the action still counts as handled.
                val data = msgObject.optString("data")
                val result = JSONUtils.fromJson(data, BeatMonsterResult::class.java)
                if (result != null) {
                    // Success shows the monster level and box name; failure shows a fixed penalty
                    // text.
                    if (result.isSuccess) {
                        ActivityManager.getInstance().let {
                            UiAlertDialog(it.getCurrentActivity()).setTitleText("成功击退").setMessage("主播已成功击退${result.level}级怪兽，掉落${result.boxName}").setNegativeButton("放入直播间").showNegativeButtonOnly().setNegativeButtonTextColor(Color.parseColor("#FFF22355")).show()
                        }
                    } else {
                        ActivityManager.getInstance().let {
                            UiAlertDialog(it.getCurrentActivity()).setTitleText("遗憾落败").setMessage("主播未能击退愚人节怪兽，将受到下列惩罚。下一轮击退时间减少60秒，怪兽等级降级1次。").setNegativeButton("我知道了").showNegativeButtonOnly().setNegativeButtonTextColor(Color.parseColor("#FF333333")).show()
                        }
                    }
                }
            }
            else -> {
                return false
            }
        }
        // Both known actions reach here, including one whose result failed to parse.
        return true
    }
}
