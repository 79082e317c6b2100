/*
 * Routes incoming socket messages about linked-mic sessions and timed PK rounds to in-app
 * observers. The action string picks a branch, and each branch parses either the whole message or
 * just its "data" object with JSONUtils. The result is then published through
 * DataChangeNotification under one IssueKey per action. For the lian_mai_v2 invite, cancel, agree,
 * all_refuse, start and stop actions, a report event carrying the raw message text is sent to
 * MemeReporter before parsing. The method returns true for every action it recognises, whether or
 * not parsing produced anything, and false for any other action.
 */
package com.welnotix.android.utils.parse

import com.google.gson.reflect.TypeToken
import com.welnotix.android.cloudapi.data.EventParam
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.cloudapi.data.PKAdditionData
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.utils.report.invite_pk_socket
import com.welnotix.android.framework.utils.report.lianmai
import com.welnotix.android.framework.utils.report.lianmai_agree_socket
import com.welnotix.android.framework.utils.report.lianmai_cancel_socket
import com.welnotix.android.framework.utils.report.lianmai_refuse_socket
import com.welnotix.android.framework.utils.report.lianmai_start_socket
import com.welnotix.android.framework.utils.report.lianmai_stop_socket
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.sdk.lib.util.JSONUtils
import org.json.JSONObject
import kotlin.jvm.JvmStatic

/**
 * Holds no state, so calls need no setup and no particular order.
 */
object RoomPKParseHelper {
    @JvmStatic
    fun dispatchSocketMessage(action: String, msgObject: JSONObject): Boolean {
        // Serialised once and shared: most branches parse this full text, and the reporting
        // branches send it as the report content.
        val msgStr = msgObject.toString()
        // Only the else branch clears this flag, so a known action with an unparsable body still
        // returns true.
        var notify = true
        when (action) {
            "lian_mai_v2.timing_pk.stage_change" -> {
                // A null parse result means nothing is published for this message.
                val msgTimePkStage = JSONUtils.fromJson(msgStr, Message.LianMaiTimePkStage::class.java)
                if (msgTimePkStage != null) {
                    DataChangeNotification.getInstance()
                        .notifyDataChanged(IssueKey.ISSUE_LIANMAI_TIMEING_PK_STAGE, msgTimePkStage)
                }
            }
            "lian_mai_v2.timing_pk.crit_monment" -> {
                //紧要时刻 倒计时
                val mData = msgObject.optJSONObject("data")
                // Default countdown of 30 when the message has no "data" object.
                var crit_time: Long = 30
                if (mData != null) {
                    // optLong falls back to 30 when "time" is missing or not numeric. For example,
                    // {"data":{"time":12}} publishes 12, while {"data":{}} publishes 30.
                    crit_time = mData.optLong("time", 30)
                }
                // The payload here is a bare Long rather than a parsed message object.
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CRIT_MONMENT, crit_time)
            }
            "lian_mai_v2.timing_pk_rank.pking" -> {
                var pkRank: Message.LianMaiPkRank? = null
                pkRank = JSONUtils.fromJson(msgStr, Message.LianMaiPkRank::class.java)
                if (pkRank != null) {
                    DataChangeNotification.getInstance()
                        .notifyDataChanged(IssueKey.ISSUE_LIANMAI_TIMEPK_PK_RANK_NOTIFY, pkRank)
                }
            }
            "lian_mai_v2.timing_pk.pking" -> {
                var sndGift: Message.LianMaiTimePkSndGift? = null
                sndGift = JSONUtils.fromJson(msgStr, Message.LianMaiTimePkSndGift::class.java)
                if (sndGift != null) {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LIANMAI_TIMEPK_NUMBER_NOTIFY, sndGift)
                }
            }
            "lian_mai_v2.timing_pk.addition" -> {
                // Only the "data" value is parsed here, read as JSON text, instead of the whole
                // message.
                val msgStr1 = msgObject.optString("data")
                if (msgStr1 != null) {
                    val pkAdditionData =
                        JSONUtils.fromJson(msgStr1, PKAdditionData::class.java)
                    if (pkAdditionData != null) {
                        DataChangeNotification.getInstance()
                            .notifyDataChanged(IssueKey.ISSUE_PK_ADDITION, pkAdditionData)
                    }
                }
            }
            "lian_mai_v2.timing_pk_emergency.start" -> {
                // The data object is parsed into DeHead and published without a null check, unlike
                // the v2 branches.
                val deJson = msgObject.optJSONObject("data").toString()
                var deHead = JSONUtils.fromJson(deJson, Message.DeHead::class.java)
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_PK_DEHEAD_START, deHead)
            }
            "lian_mai_v2.timing_pk_emergency.end" -> {
                // Same shape as the start branch; only the IssueKey differs.
                val deJson = msgObject.optJSONObject("data").toString()
                val deHead = JSONUtils.fromJson(deJson, Message.DeHead::class.java)
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_PK_DEHEAD_END, deHead)
            }
            "lian_mai_v2.timing_pk_emergency.success" -> {
                val deJson = msgObject.optJSONObject("data").toString()
                val deHead = JSONUtils.fromJson(deJson, Message.DeHead::class.java)
                // The same data is read a second time as a plain map. The loop looks for entries
                // whose value is a number of zero or less. For each one, the key becomes fall_behind
                // if it reads as a Long, and 0 otherwise.
                var tempDataAll = JSONUtils.fromJson(deJson, HashMap::class.java)
                if (tempDataAll != null) {
                    for (entry in tempDataAll.entries) {
                        val key = entry.key
                        val value = entry.value
                        // The safe cast accepts whichever numeric type the map parser produced,
                        // and skips non-numeric values such as strings or nested objects.
                        val temLong = (value as? Number)?.toLong()
                        if (temLong != null) {
                            if (temLong <= 0) {
                                // Worked example: for data {"1001": 0, "count": 3}, only "1001"
                                // has a value of zero or less, so fall_behind becomes 1001. For
                                // {"abc": -1}, the key is not numeric, so fall_behind becomes 0.
                                // If several entries qualify, the last one iterated wins, and
                                // HashMap order is unspecified. If none qualify, fall_behind keeps
                                // whatever the DeHead parse gave it.
                                deHead.fall_behind = (key as? String)?.toLongOrNull() ?: 0L
                            }
                        }
                    }

                }
                // Published after the scan so that subscribers see the adjusted fall_behind.
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_PK_DEHEAD_SUCCESS, deHead)
            }
            "lian_mai_v2.invite" -> {
                // The report is built and sent before parsing, so the raw text is reported even
                // when the body fails to parse.
                val inviteRegReport = EventParam()
                inviteRegReport.event = lianmai
                inviteRegReport.event_type = invite_pk_socket
                inviteRegReport.content = msgStr
                MemeReporter.instance.i(inviteRegReport)
                //发送邀请
                val msgPkInvite = JSONUtils.fromJson(msgStr, Message.LianMaiInvite::class.java)
                // Only a non-null parse is published; the report above has already gone out either
                // way.
                if (msgPkInvite != null) {
                    DataChangeNotification.getInstance()
                        .notifyDataChanged(IssueKey.ISSUE_NOTIFY_LIANMAI_INVITE, msgPkInvite)
                }
            }
            "lian_mai_v2.cancel" -> {
                // Same report-then-parse order as invite, tagged as a cancel.
                val lianmaiCancelVideoReport = EventParam()
                lianmaiCancelVideoReport.event = lianmai
                lianmaiCancelVideoReport.event_type = lianmai_cancel_socket
                lianmaiCancelVideoReport.content = msgStr
                MemeReporter.instance.i(lianmaiCancelVideoReport)
                //取消邀请
                val msgCancle = JSONUtils.fromJson(msgStr, Message.LianMaiCancel::class.java)
                if (msgCancle != null) {
                    DataChangeNotification.getInstance()
                        .notifyDataChanged(IssueKey.ISSUE_NOTIFY_LIANMAI_CANCEL, msgCancle)
                }
            }
            "lian_mai_v2.agree" -> {
                // Same report-then-parse order, tagged as an agree.
                val lianmaiVideoAgreeReport = EventParam()
                lianmaiVideoAgreeReport.event = lianmai
                lianmaiVideoAgreeReport.event_type = lianmai_agree_socket
                lianmaiVideoAgreeReport.content = msgStr
                MemeReporter.instance.i(lianmaiVideoAgreeReport)
                val msgAgree = JSONUtils.fromJson(msgStr, Message.LianMaiAgree::class.java)
                if (msgAgree != null) {
                    DataChangeNotification.getInstance()
                        .notifyDataChanged(IssueKey.ISSUE_NOTIFY_LIANMAI_AGREE, msgAgree)
                }
            }
            "lian_mai_v2.all_refuse" -> {
                // Same report-then-parse order, tagged as a refuse.
                val lianmaiVideoRefuseReport = EventParam()
                lianmaiVideoRefuseReport.event = lianmai
                lianmaiVideoRefuseReport.event_type = lianmai_refuse_socket
                lianmaiVideoRefuseReport.content = msgStr
                MemeReporter.instance.i(lianmaiVideoRefuseReport)
                val msgRefuse = JSONUtils.fromJson(msgStr, Message.LianMaiRefuse::class.java)
                if (msgRefuse != null) {
                    DataChangeNotification.getInstance()
                        .notifyDataChanged(IssueKey.ISSUE_NOTIFY_LIANMAI_REFUSE, msgRefuse)
                }
            }
            "lian_mai_v2.start" -> {
                // Same report-then-parse order, tagged as a start.
                val lianmaiStartVideoReport = EventParam()
                lianmaiStartVideoReport.event = lianmai
                lianmaiStartVideoReport.event_type = lianmai_start_socket
                lianmaiStartVideoReport.content = msgStr
                MemeReporter.instance.i(lianmaiStartVideoReport)
                //开始 视频
                val msgStart = JSONUtils.fromJson(msgStr, Message.LianMaiStart::class.java)
                if (msgStart != null) {
                    // The start is published only when the parsed data carries a non-null
                    // lian_mai_id. Otherwise it is dropped, though the method still returns true.
                    if (msgStart.getmData()?.lian_mai_id != null) {
                        DataChangeNotification.getInstance()
                            .notifyDataChanged(IssueKey.ISSUE_NOTIFY_LIANMAI_START_VIDEO, msgStart)
                    }
                }
            }
            "lian_mai_v2.stop" -> {
                // Same report-then-parse order, tagged as a stop.
                val lianmaiStopVideoReport = EventParam()
                lianmaiStopVideoReport.event = lianmai
                lianmaiStopVideoReport.event_type = lianmai_stop_socket
                lianmaiStopVideoReport.content = msgStr
                MemeReporter.instance.i(lianmaiStopVideoReport)
                //停止视频 拆台
                val msgStop = JSONUtils.fromJson(msgStr, Message.LianMaiStop::class.java)
                if (msgStop != null) {
                    DataChangeNotification.getInstance()
                        .notifyDataChanged(IssueKey.ISSUE_NOTIFY_LIANMAI_STOP, msgStop)
                }
            }
            "lian_mai_v3.invite" -> {
                //邀请连麦
                val msgV3: Message.BaseMessage<Message.LianMaiInviteV3> =
                    JSONUtils.fromJson(msgStr, object : TypeToken<Message.BaseMessage<Message.LianMaiInviteV3>>() {}.type)
                // The anonymous TypeToken subclass keeps the generic argument at runtime, so data
                // is deserialised as LianMaiInviteV3 and not as a generic map. Only the inner data
                // is published, with no null check.
                val data = msgV3.data
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LIANMAI_INVITE_V3, data)
            }
            "lian_mai_v3.star_agree" -> {
                //接受连麦
                val msgV3: Message.BaseMessage<Message.LianMaiResultV3> = JSONUtils.fromJson(
                    msgStr,
                    object : TypeToken<Message.BaseMessage<Message.LianMaiResultV3>>() {}.type
                )
                // Agree and refuse both parse LianMaiResultV3 and differ only in the IssueKey they
                // publish under.
                val data = msgV3.data
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LIANMAI_AGREE_V3, data)
            }
            "lian_mai_v3.star_refuse" -> {
                //拒绝连麦
                val msgV3: Message.BaseMessage<Message.LianMaiResultV3> = JSONUtils.fromJson(
                    msgStr,
                    object : TypeToken<Message.BaseMessage<Message.LianMaiResultV3>>() {}.type
                )
                // Same payload type as the agree branch, published under the disagree key.
                val data = msgV3.data
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LIANMAI_DISAGREE_V3, data)
            }
            "lian_mai_v3.end" -> {
                //拆台
                val msgV3: Message.BaseMessage<Message.LianMaiMixFlowV3> = JSONUtils.fromJson(
                    msgStr,
                    object :
                        TypeToken<Message.BaseMessage<Message.LianMaiMixFlowV3>>() {}.type
                )
                // End and mixed_flow share the LianMaiMixFlowV3 payload.
                val data = msgV3.data
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LIANMAI_END_V3, data)
            }
            "lian_mai_v3.mic_mute" -> {
                //静音操作
                val msgV3: Message.BaseMessage<Message.LianMaiInviteV3> = JSONUtils.fromJson(
                    msgStr,
                    object :
                        TypeToken<Message.BaseMessage<Message.LianMaiInviteV3>>() {}.type
                )
                // mic_mute reuses the invite payload type LianMaiInviteV3.
                val data = msgV3.data
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LIANMAI_MIC_MUTE_V3, data)
            }
            "lian_mai_v3.mixed_flow" -> {
                //混流变更
                val msgV3: Message.BaseMessage<Message.LianMaiMixFlowV3> = JSONUtils.fromJson(
                    msgStr,
                    object :
                        TypeToken<Message.BaseMessage<Message.LianMaiMixFlowV3>>() {}.type
                )
                // Same payload type as the end branch, published under the mixed-flow key.
                val data = msgV3.data
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LIANMAI_MIXFlow_V3, data)
            }
            "lian_mai_v3.broke_wheat" -> {
                //拆台
                val msgV3: Message.BaseMessage<Message.LianMaiInviteV3> = JSONUtils.fromJson(
                    msgStr,
                    object :
                        TypeToken<Message.BaseMessage<Message.LianMaiInviteV3>>() {}.type
                )
                // broke_wheat also reuses LianMaiInviteV3, published under its own key.
                val data = msgV3.data
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LIANMAI_BROKE_V3, data)
            }
            else -> {
                // For an unknown action nothing is reported or published, and false tells the
                // caller this method did not handle it.
                notify = false
            }
        }
        // True for every matched branch, including ones whose parse returned null.
        return notify
    }
}
