/*
 * Routes the pick/call feature's socket messages, which are JSON strings tagged with a
 * business_type, to observers and the runway queue. parseMessageObject accepts only the "mm-pick"
 * action and passes its data string to dispatchPPAction. dispatchPPAction records the raw string
 * under "pp-pick", handles three business types itself and hands every other type to
 * dispatchIMPPAction. dispatchPPMessage records the string the same way but calls
 * dispatchIMPPAction directly, so those three types are ignored on that path. Each branch
 * deserializes with Gson into PPMessageData of a type-specific payload and posts through
 * DataChangeNotification under its own IssueKey; SYSTEM_APPOINT_PICK first waits for a server
 * check.
 */
package com.elvedor.android.base

import com.google.gson.reflect.TypeToken
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.EventParam
import com.welnotix.android.cloudapi.data.LiveMessageCheckResult
import com.welnotix.android.cloudapi.data.PPBalanceNotEnough
import com.welnotix.android.cloudapi.data.PPChatInfo
import com.welnotix.android.cloudapi.data.PPEnablePickTimeInfo
import com.welnotix.android.cloudapi.data.PPMessageData
import com.welnotix.android.cloudapi.data.PPPEndData
import com.welnotix.android.cloudapi.data.PPPickIllegalInfo
import com.welnotix.android.cloudapi.data.PPPlayingStreamData
import com.welnotix.android.cloudapi.data.PPPushStreamData
import com.welnotix.android.cloudapi.data.PPReNew
import com.welnotix.android.cloudapi.data.PPRejectData
import com.welnotix.android.cloudapi.data.PPRunWayMessage
import com.welnotix.android.cloudapi.data.PPSpeedData
import com.welnotix.android.cloudapi.data.PPStatusUpdate
import com.welnotix.android.cloudapi.data.PPVideoWallMessage
import com.welnotix.android.cloudapi.data.PickInviteData
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.utils.okhttp.utils.IDataPoolHandleImpl
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.Type

object PPLiveMessageParseUtils {

    var parseEnabled = false

    //私聊消息记录
    private val PAY_CHAT_CALL_BACK = "PAY_CHAT_CALL_BACK"
    //跑道消息
    private val GLOBAL_XXL = "GLOBAL_XXL"
    //视频墙飘槽消息
    private val VIDEO_WALL_XXL = "VIDEO_WALL_XXL"
    //匹配成功
    private val MATCHING_PUSH_STREAM = "MATCHING_PUSH_STREAM"
    //pp pick
    private val MESSAGE_ACTION_NEW_PP_PICK = "mm-pick"

    /**
     * Like the other private strings here except MESSAGE_ACTION_NEW_PP_PICK, this is matched
     * against the payload's business_type field, not against the socket action.
     */
    private val BALANCE_NOT_ENOUGH = "BALANCE_NOT_ENOUGH"
    //系统呼叫
    private val SYSTEM_APPOINT_PICK = "SYSTEM_APPOINT_PICK"

    //速配结果
    private val SPEED_MATCH_RESULT = "SPEED_MATCH_RESULT"

    private val ENABLE_PICK_TIME = "ENABLE_PICK_TIME"

    private val PICK_INVITE = "PICK_INVITE"

    private val PICK_INVITE_REJECT = "PICK_INVITE_REJECT"

    private val PICK_PULL_STREAM = "PICK_PULL_STREAM"

    private val PICK_PUSH_STREAM = "PICK_PUSH_STREAM"

    private val PICK_RENEW = "PICK_RENEW"

    private val PICK_END = "PICK_END"

    private val PICK_ILLEGAL = "PICK_ILLEGAL"

    private val CALL_STATUS_UPDATE = "CALL_STATUS_UPDATE"

    /**
     * The anonymous TypeToken subclass keeps the full generic type
     * PPMessageData<PPPushStreamData?> at runtime despite erasure, so Gson builds the concrete
     * payload class rather than a generic map. The same pattern repeats below; pickPushStreamType
     * returns an identical type, and pickInviteType matches systemAppointPickType.
     */
    private fun matchingPushStreamType(): Type {
        return object : TypeToken<PPMessageData<PPPushStreamData?>?>() {}.type as Type
    }

    private fun pickInviteType(): Type {
        return object : TypeToken<PPMessageData<PickInviteData?>?>() {}.type as Type
    }

    private fun pickPullStreamType(): Type {
        return object : TypeToken<PPMessageData<PPPlayingStreamData?>?>() {}.type as Type
    }

    private fun systemAppointPickType(): Type {
        return object : TypeToken<PPMessageData<PickInviteData?>?>() {}.type as Type
    }

    private fun balanceNotEnoughType(): Type {
        return object : TypeToken<PPMessageData<PPBalanceNotEnough?>?>() {}.type as Type
    }

    private fun speedMatchResultType(): Type {
        return object : TypeToken<PPMessageData<PPSpeedData?>?>() {}.type as Type
    }

    private fun pickRenewType(): Type {
        return object : TypeToken<PPMessageData<PPReNew?>?>() {}.type as Type
    }

    private fun pickEndType(): Type {
        return object : TypeToken<PPMessageData<PPPEndData?>?>() {}.type as Type
    }

    private fun pickPushStreamType(): Type {
        return object : TypeToken<PPMessageData<PPPushStreamData?>?>() {}.type as Type
    }

    private fun callStatusUpdateType(): Type {
        return object : TypeToken<PPMessageData<PPStatusUpdate?>?>() {}.type as Type
    }

    private fun pickIllegalType(): Type {
        return object : TypeToken<PPMessageData<PPPickIllegalInfo?>?>() {}.type as Type
    }

    private fun enablePickTimeType(): Type {
        return object : TypeToken<PPMessageData<PPEnablePickTimeInfo?>?>() {}.type as Type
    }

    private fun pickInviteRejectType(): Type {
        return object : TypeToken<PPMessageData<PPRejectData?>?>() {}.type as Type
    }

    private fun globalXxlType(): Type {
        return object : TypeToken<PPMessageData<PPRunWayMessage?>?>() {}.type as Type
    }

    private fun payChatCallBackType(): Type {
        return object : TypeToken<PPMessageData<PPChatInfo?>?>() {}.type as Type
    }

    private fun videoWallXxlType(): Type {
        return object : TypeToken<PPMessageData<PPVideoWallMessage?>?>() {}.type as Type
    }

    /**
     * Handles a "mm-pick" payload. If data is not JSON or lacks business_type, getString throws
     * JSONException, which is caught below, so nothing is dispatched beyond the raw-data entry.
     */
    private fun dispatchPPAction(data: String) {
        // Stored before parsing, so malformed payloads are recorded as well.
        IDataPoolHandleImpl.instance.putValue("pp-pick", data)
        LogUtils.info("PPLiveMessageParseUtils", "dispatchPPAction$data")
        try {
            val `object` = JSONObject(data)
            // For example, {"business_type":"PICK_END",...} matches none of the three cases and
            // goes to dispatchIMPPAction, which parses the same string a second time.
            when (`object`.getString("business_type")) {
                GLOBAL_XXL -> {
                    val runWayMessage = JSONUtils.fromJson<PPMessageData<PPRunWayMessage?>>(
                        data, globalXxlType()
                    ) ?: return
                    // A missing body ends handling without queueing anything for PPDataManager.
                    val body: PPRunWayMessage = runWayMessage.body ?: return
                    body?.let { PPDataManager.offerRunWayMessage(it) }
                }
                VIDEO_WALL_XXL -> {
                    val messageData = JSONUtils.fromJson<PPMessageData<PPVideoWallMessage?>>(
                        data, videoWallXxlType()
                    ) ?: return

                    // Same rule as the runway branch: nothing is posted when the payload has no
                    // body.
                    val body: PPVideoWallMessage = messageData.body ?: return
                    if (body != null) {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.PP_VIDEO_WALL_MESSAGE, body)
                    }
                }
                PAY_CHAT_CALL_BACK -> {
                    val ppChatInfoData = JSONUtils.fromJson<PPMessageData<PPChatInfo?>>(
                        data,
                        payChatCallBackType()
                    ) ?: return
                    // Unlike the two branches above, this value is posted even when it is null, so
                    // observers of PAY_CHAT_CALL_BACK must accept null.
                    val ppChatInfo: PPChatInfo? = ppChatInfoData.component1()
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.PAY_CHAT_CALL_BACK, ppChatInfo)
                }
                // The call's messages (invite, streams, end ...) come over the same socket action.
                else -> dispatchIMPPAction(data)
            }
        } catch (e: JSONException) {
            // Only JSONException is caught here; other exceptions, such as ones from
            // deserialization or observers, propagate to the caller.
            e.printStackTrace()
            LogUtils.error("PPLiveMessageParseUtils", "$data     ${e.message}")
        }
    }

    /**
     * Second-level dispatcher shared by dispatchPPAction and dispatchPPMessage. Most branches post
     * the component1() value of the envelope. MATCHING_PUSH_STREAM, PICK_RENEW and PICK_ILLEGAL
     * post the whole PPMessageData instead, so observers of those keys receive a different shape.
     * Types not listed fall into the empty else and are dropped.
     */
    private fun dispatchIMPPAction(data: String) {
        LogUtils.info("PPLiveMessageParseUtils", "dispatchPPAction$data")
        try {
            val `object` = JSONObject(data)
            val businessType : String = `object`.getString("business_type")
            when (businessType) {
                // The whole envelope is posted here, not its payload.
                MATCHING_PUSH_STREAM -> {
                    val streamInfo =
                        JSONUtils.fromJson<PPMessageData<PPPushStreamData?>>(data, matchingPushStreamType())
                            ?: return
                    DataChangeNotification.getInstance()
                        .notifyDataChanged(IssueKey.MATCHING_PUSH_STREAM, streamInfo)
                }
                BALANCE_NOT_ENOUGH -> {
                    val ppBalanceNotEnought =
                        JSONUtils.fromJson<PPMessageData<PPBalanceNotEnough?>>(data, balanceNotEnoughType())
                            ?: return
                    val body: PPBalanceNotEnough? = ppBalanceNotEnought.component1()
                    DataChangeNotification.getInstance()
                        .notifyDataChanged(IssueKey.PP_ISSUE_BALANCE_NOT_ENOUGH, body)
                }

                // The report is sent before deserialization, so it happens even when parsing
                // yields null. A null body suppresses only the notification.
                PICK_INVITE -> {
                    reportInviteEvent(data, businessType)
                    val pickInviteData =
                        JSONUtils.fromJson<PPMessageData<PickInviteData?>>(data, pickInviteType()) ?: return
                    val body: PickInviteData? = pickInviteData.body
                    if (body != null) {
                        LogUtils.info("PPLiveMessageParseUtils", "PICK_INVITE:body:$body")
                        DataChangeNotification.getInstance()
                            .notifyDataChanged(IssueKey.ISSUE_RECIVE_PP_PICK, body)
                    }
                }
                PICK_PULL_STREAM -> {
                    val playStreamInfo =
                        JSONUtils.fromJson<PPMessageData<PPPlayingStreamData?>>(data, pickPullStreamType()) ?: return
                    val body = playStreamInfo.component1()
                    DataChangeNotification.getInstance().notifyDataChanged(
                        IssueKey.ISSUE_RECIVE_PP_PULL_STREAM,
                        body
                    )
                }
                // Needs a non-null payload and a non-null id. The notification then waits for the
                // server check, arrives asynchronously, and is dropped unless the server marks the
                // message for display.
                SYSTEM_APPOINT_PICK -> {
                    reportInviteEvent(data, businessType)
                    val ppInviteData =
                        JSONUtils.fromJson<PPMessageData<PickInviteData?>>(data, systemAppointPickType()) ?: return
                    val body: PickInviteData = ppInviteData.component1() ?: return

                    val msgID = body.id ?: return
                    checkLiveMessageValid(msgID) {
                        DataChangeNotification.getInstance().notifyDataChanged(
                            IssueKey.ISSUE_RECIVE_PP_SYSTEM_PICK,
                            body
                        )
                    }
                }
                SPEED_MATCH_RESULT -> {
                    val ppSpeedData = JSONUtils.fromJson<PPMessageData<PPSpeedData?>>(data, speedMatchResultType()) ?: return
                    val body: PPSpeedData? = ppSpeedData.component1()
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SPEED_MATCH_RESULT, body)
                }
                PICK_RENEW -> {
                    val ppReNewdData = JSONUtils.fromJson<PPMessageData<PPReNew?>>(data, pickRenewType()) ?: return
                    // Posts the full PPMessageData, not the PPReNew payload.
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.PP_ISSUE_PICK_RENEW, ppReNewdData)
                }
                PICK_END -> {
                    val ppPEndData = JSONUtils.fromJson<PPMessageData<PPPEndData?>>(data, pickEndType()) ?: return
                    val body = ppPEndData.component1()

                    DataChangeNotification.getInstance()
                        .notifyDataChanged(IssueKey.ISSUE_RECIVE_PP_PICK_END, body)
                }
                PICK_PUSH_STREAM -> {
                    val pushStreamInfo =
                        JSONUtils.fromJson<PPMessageData<PPPushStreamData?>>(data, pickPushStreamType())
                            ?: return
                    val body = pushStreamInfo.component1()
                    DataChangeNotification.getInstance().notifyDataChanged(
                        IssueKey.ISSUE_RECIVE_PP_PUSH_STREAM,
                        body
                    )
                }
                CALL_STATUS_UPDATE -> {
                    val ppReNewdData1 = JSONUtils.fromJson<PPMessageData<PPStatusUpdate?>>(
                        data,
                        callStatusUpdateType()
                    ) ?: return
                    val body: PPStatusUpdate ?= ppReNewdData1.component1()
                    DataChangeNotification.getInstance()
                        .notifyDataChanged(IssueKey.PP_ISSUE_PICK_CALL_STATUS_UPDATE, body)
                }
                PICK_ILLEGAL -> {
                    val ppIllegalInfo = JSONUtils.fromJson<PPMessageData<PPPickIllegalInfo?>>(data, pickIllegalType()) ?: return
                    // Posts the full envelope, including its PPPickIllegalInfo payload.
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.PICK_ILLEGAL, ppIllegalInfo)
                }
                ENABLE_PICK_TIME -> {
                    val data1 = JSONUtils.fromJson<PPMessageData<PPEnablePickTimeInfo?>>(data, enablePickTimeType())
                        ?: return

                    val timeInfo: PPEnablePickTimeInfo? = data1.component1()
                    DataChangeNotification.getInstance()
                        .notifyDataChanged(IssueKey.PP_ENABLE_PICK_TIME, timeInfo)

                }
                PICK_INVITE_REJECT -> {
                    val ppRejectData = JSONUtils.fromJson<PPMessageData<PPRejectData?>>(
                        data,
                        pickInviteRejectType()
                    ) ?: return
                    DataChangeNotification.getInstance().notifyDataChanged(
                        IssueKey.ISSUE_RECIVE_PP_REJECT,
                        ppRejectData.component1()
                    )
                }
                else -> {
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            LogUtils.error("PPLiveMessageParseUtils", "$data     ${e.printStackTrace()}")
        }
    }


    /**
     * Builds content as the raw JSON followed by "&activity=" and the current activity's string
     * form. For example, a PICK_INVITE payload P becomes "P&activity=<activity>" with event_type
     * "PICK_INVITE". The report is flushed at once instead of waiting for a batch.
     */
    private fun reportInviteEvent(event: String, eventType: String) {
        var page = ActivityManager.getInstance().getCurrentActivity()
        val eventParam = EventParam()
        eventParam.content = event + "&activity=" + page
        eventParam.event = "SOCKET_VIDEO_INVITE"
        eventParam.event_type = eventType
        MemeReporter.getInstance().i(eventParam)
        MemeReporter.getInstance().flush()
    }

    /**
     * Entry point used by PPSocketManager for intercepted socket messages. optString returns ""
     * for a missing key, so a missing action returns at the empty check. A missing data field
     * reaches dispatchPPAction as "", which is recorded and then fails JSON parsing there.
     */
    fun parseMessageObject(msgObject: JSONObject) {
        try {
            val action = msgObject.optString("action")
            if (StringUtils.isEmpty(action) || action == null) {
                return
            }
            val data = msgObject.optString("data")
            // Only the "mm-pick" action is handled; every other action is silently ignored.
            when (action) {
                MESSAGE_ACTION_NEW_PP_PICK -> {
                    dispatchPPAction(data)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.error("PPLiveMessageParseUtils", "doParse    ${e.printStackTrace()}")
        }
    }


    /**
     * Public entry for payloads that already hold a call-related business_type. It skips the
     * GLOBAL_XXL, VIDEO_WALL_XXL and PAY_CHAT_CALL_BACK handling of dispatchPPAction.
     */
    fun dispatchPPMessage(data: String) {
        IDataPoolHandleImpl.instance.putValue("pp-pick", data)
        dispatchIMPPAction(data)
    }


    /**
     * Asks the pebble v1 API whether messageID should still be shown. The request is enqueued, so
     * the listener runs later, or never. It is not invoked on failure, on a null result or data,
     * or when isDisplay is false.
     */
    private fun checkLiveMessageValid(messageID: String, listener: () -> Unit) {
        val url = APIConfig.getPebbleApiV1Url()
        RetrofitManager.getApiService(url, ApiHostService::class.java)
            .checkLiveMessageValid(messageID)
            .setClass(LiveMessageCheckResult::class.java).enqueue(object : RequestCallback<LiveMessageCheckResult>{
                override fun onRequestSuccess(result: LiveMessageCheckResult?) {
                    // status is a nullable Boolean; comparing with true treats null the same as
                    // false.
                    val status = result?.getData()?.isDisplay()
                    if (status == true) {
                        listener.invoke()
                    }
                }

                override fun onRequestFailure(result: LiveMessageCheckResult?) {
                }
            })
    }
}
