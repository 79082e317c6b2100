/*
 * Handles the two noble push actions. The message's "data" field is parsed into a
 * NobleDetailResult and broadcast through DataChangeNotification under ISSUE_NOBLE_LEVELUP. When
 * the parsed uid is the logged-in user, it also sends a nobleNotice request for the current star
 * id and runs a REQUEST_NOBLE_INFO command. The Boolean result says whether the action was
 * recognised; any other action returns false without reading the message.
 */
package com.welnotix.android.framework.utils.parse

import com.alibaba.security.common.utils.JsonUtils
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.NobleDetailResult
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice

import kotlin.jvm.JvmStatic

import org.json.JSONException
import org.json.JSONObject

object NobleParseHelper {

    /**
     * 处理贵族相关消息
     * "noble_levelup", "noble_join"
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun handleNobleAction(action: String, msgObject: JSONObject): Boolean {
        // Both action strings share one branch, and it returns true even when parsing yields null,
        // so a recognised action counts as handled whatever its payload.
        return when (action) {
            "noble_levelup", "noble_join" -> {
                // The message is serialised and parsed again before "data" is read; optString does
                // not throw when the key is absent.
                val data: NobleDetailResult? = JsonUtils.parseObject(
                    JSONObject(msgObject.toString()).optString("data"),
                    NobleDetailResult::class.java
                )
                data?.let {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOBLE_LEVELUP, it)
                    // Only the user's own level-up or join sends the notice request and refreshes
                    // noble info; other users' events are only broadcast.
                    if (it.uid == UserUtils.getUserId()) {
                        requstNobleNotice()
                        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_NOBLE_INFO))
                    }
                }
                true
            }
            else -> false
        }
    }

    /**
     * The request is asynchronous, and its response is handled by NobleNoticeCallback.
     */
    private fun requstNobleNotice() {
        RetrofitManager.getApiService<ApiV1SerVice>(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java)
            .nobleNotice(LiveCommonData.getStarId())
            .enqueue(NobleNoticeCallback())
    }
}
