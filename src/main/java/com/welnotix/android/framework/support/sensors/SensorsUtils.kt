/*
 * Collects app, live-stream, payment, login, push and patch events into JSON property sets and
 * hands each one to the SensorsData analytics SDK under a fixed event name. Reporters either build
 * a JSONObject and pass it straight to SensorsDataAPI.track, send it through track2 (which first
 * adds package name, channel and client type), or chain puts on a SensorsReportHelper and end with
 * track. Many reporters then call flush so the SDK uploads its queue at once instead of batching.
 * Shared state is small: pendingStreamIds pairs screen start and end events by id, breakUniqueIds
 * supplies a per-stream break id, and locationReportPending limits the location event to one
 * attempt per process. Many methods wrap building and sending in a try block that prints the
 * exception rather than passing it to the caller.
 */
package com.welnotix.android.framework.support.sensors

import android.text.TextUtils
import android.util.Log
import com.alibaba.fastjson.JSON
import com.welnotix.android.cloudapi.config.RoomType
import com.welnotix.android.cloudapi.data.EventParam
import com.welnotix.android.cloudapi.data.VideoQualityRepBean
import com.welnotix.android.cloudapi.result.GiftListResult
import com.welnotix.android.cloudapi.result.PPGiftItem
import com.welnotix.android.cloudapi.result.UserInfoResult
import com.welnotix.android.framework.ShowConfig
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.modules.live.playLiveTag
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.storage.environment.SecretFileUtil
import com.welnotix.android.framework.utils.NetConnectStatusManager
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.framework.utils.report.socket_reconnect
import com.welnotix.android.framework.utils.report.socket_status
import com.welnotix.android.sdk.lib.util.DateUtils
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.zego.zegoliveroom.constants.ZegoAvConfig
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality
import java.math.BigDecimal
import java.util.LinkedList
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

/**
 * A Kotlin object, so the maps and the flag below are one process-wide copy shared by every
 * caller.
 */
public object SensorsUtils {


    // Per-key queues of in/out ids that pair a screen's start event with its end event
    private val pendingStreamIds = HashMap<String?, LinkedList<String>>()


    /**
     * Starts true and is cleared by the first reportLocationAcquired call before that call checks
     * the login. That first call therefore uses up the one report even when no user is logged in
     * and nothing is sent.
     */
    private var locationReportPending = true

    /**
     * Maps a stream-and-user key, as built by getStreamUserKey, to the id sent as
     * cumulativeBreakUniqueId. Within this object it is only read, and a missing or empty entry
     * falls back to the client id.
     */
    var breakUniqueIds = HashMap<String, String>()

    /**
     * Returned by getSharedInstance. It starts as the object itself, but as a var it can be
     * reassigned, and later lookups then return the new value.
     */
    @JvmStatic
    var currentInstance: SensorsUtils = SensorsUtils


    /**
     * Sends im_give_gifts through SensorsReportHelper. isfrom_bag is true only when the gift's tab
     * name equals the fixed bag-tab literal. gift_value_number is the coin price,
     * gift_count_number is giftCount, and receiverid is targetId, which may be null.
     */
    fun reportGiveGift(gift: GiftListResult.Gift, giftCount: Long, targetId: String?
    ) {
        try {
            SensorsReportHelper().put("isfrom_bag", gift.getTabName() == "背包").put("giftname", gift.getName()).put("giftid", gift.getId()).put("gift_value_number", gift.getCoinPrice()).put("gift_count_number", giftCount).put("receiverid", targetId).put("user_memeid", UserUtils.getUserId()).track("im_give_gifts")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same im_give_gifts event for a PPGiftItem. isfrom_bag is true only when localGiftType is
     * exactly 1; a null localGiftType counts as false. The price and count are taken from the item
     * itself rather than from parameters.
     */
    fun reportGiveGiftItem(gift: PPGiftItem, targtId: String?) {
        try {
            val localGiftType = gift.localGiftType
            SensorsReportHelper().put("isfrom_bag", localGiftType != null && localGiftType == 1).put("giftname", gift.name).put("giftid", gift.id).put("gift_value_number", gift.price).put("gift_count_number", gift.number).put("receiverid", targtId).put("user_memeid", UserUtils.getUserId()).track("im_give_gifts")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reports a stall while pulling a stream: the Zego quality figures plus room, stream, mode,
     * network speeds and room type go into client_pull_break_time. Frame rates, bitrates and the
     * two plain break rates are truncated with toInt, so a vnetFps of 14.8 is sent as 14. statTime
     * and stuck_time only gate the call and are not put in the payload.
     */
    @JvmStatic
    fun reportPullBreakTime(streamId: String?, statTime: Long, stuck_time: Long,
                            zegoStreamQuality: ZegoPlayStreamQuality, videoQualityRepBean: VideoQualityRepBean?, zegoId: String?) {
        // An equal or earlier stuck time means no measurable stall, so nothing is sent. For
        // example, statTime 5000 with stuck_time 5000 returns here.
        if (stuck_time <= statTime) return
        try {
            val jsonObject = JSONObject()
            jsonObject.put("room_id", LiveCommonData.getStarId()).put("stream_id", streamId).put("player", "zego").put("cdn", LiveCommonData.getLiveMode()).put("platform", "Android").put("is_lianmain", LiveCommonData.isPrivate()).put("fps", zegoStreamQuality.vnetFps.toInt()).put("kbps", zegoStreamQuality.vkbps.toInt()).put("afps", zegoStreamQuality.anetFps.toInt()).put("akbps", zegoStreamQuality.akbps.toInt()).put("pktLostRate", zegoStreamQuality.pktLostRate).put("peertopeerdelay", zegoStreamQuality.peerToPeerPktLostRate).put("rtt", zegoStreamQuality.rtt).put("arndFps", zegoStreamQuality.arndFps.toInt()).put("audioCumulativeDecodeTime", zegoStreamQuality.audioCumulativeDecodeTime).put("audioCumulativeBreakRate", zegoStreamQuality.audioCumulativeBreakRate).put("audioBreakRate", zegoStreamQuality.audioBreakRate.toInt()).put("audioCumulativeBreakCount", zegoStreamQuality.audioCumulativeBreakCount).put("videoBreakRate", zegoStreamQuality.videoBreakRate.toInt()).put("videoCumulativeBreakCount", zegoStreamQuality.videoCumulativeBreakCount).put("videoCumulativeDecodeTime", zegoStreamQuality.videoCumulativeDecodeTime).put("videoCumulativeBreakRate", zegoStreamQuality.videoCumulativeBreakRate).put("videoCumulativeBreakTime", zegoStreamQuality.videoCumulativeBreakTime).put("audioCumulativeBreakTime", zegoStreamQuality.audioCumulativeBreakTime).put("avTimestampDiff", zegoStreamQuality.avTimestampDiff).put("vrndFps", zegoStreamQuality.vrndFps.toInt()).put("quality", zegoStreamQuality.quality).put("downloadKbs", NetConnectStatusManager.rxSpeed).put("uploadKbs", NetConnectStatusManager.txSpeed).put("plugflowunit_type", "Android").put("room_type", LiveCommonData.getRoomType().getValue()).put("zego_id", zegoId)
            // The key is the stream id plus the user id, or plus the client id when the user id is
            // 0. A null streamId becomes the empty string, so the key is then just the user or
            // client id.
            val cumulativeBreakUniqueId: String? = breakUniqueIds[getStreamUserKey(streamId ?: "")]
            // Falls back to the client id when no break id is stored for this key or the stored
            // one is empty.
            jsonObject.put("cumulativeBreakUniqueId", if (cumulativeBreakUniqueId.isNullOrEmpty()) Cache.getClientId() else cumulativeBreakUniqueId)
            SensorsDataAPI.sharedInstance(BaseApplication.getApplication()).track("client_pull_break_time", jsonObject)
            // After tracking, an upload is forced only when the optional quality bean asks for it
            // through isFlush. A null bean leaves the event in the SDK's queue.
            if (videoQualityRepBean != null) {
                if (videoQualityRepBean.isFlush()) flush()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends livingEnd for the logged-in streamer and then flushes. With no logged-in user (id 0 or
     * below) nothing is built or sent. The user id serves as both distinct_id and starId, and time
     * is the current wall-clock milliseconds.
     */
    fun reportLivingEnd(income: Int, event_duration: String?) {
        try {
            val jsonObject = JSONObject()
            if (UserUtils.getUserId() > 0) {
                jsonObject.put("distinct_id", UserUtils.getUserId())
                jsonObject.put("time", System.currentTimeMillis())
                jsonObject.put("income", "asdf")
                jsonObject.put("starId", UserUtils.getUserId())
                jsonObject.put("brokerId", LiveCommonData.getBrokerId())
                jsonObject.put("level", LiveCommonData.getStarLevel())
                jsonObject.put("income", income)
                jsonObject.put("roomType", "手机")
                jsonObject.put("roomType", "手机")
                jsonObject.put("event_duration", event_duration)
                jsonObject.put(SensorsConfig.DeviceId, EnvironmentUtils.GeneralParameters.getDeviceId())
                jsonObject.put(SensorsConfig.AppVersion, EnvironmentUtils.Config.getVersionName())
                jsonObject.put("OS", "Android")
                track2("livingEnd", jsonObject)
                flush()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends livingStart with device, version, streamer, broker and level fields, then flushes so
     * the event uploads right away. It is skipped when no user is logged in.
     */
    fun reportLivingStart() {
        try {
            val jsonObject = JSONObject()
            if (UserUtils.getUserId() > 0) {
                jsonObject.put(SensorsConfig.DeviceId, EnvironmentUtils.GeneralParameters.getDeviceId())
                jsonObject.put(SensorsConfig.AppVersion, EnvironmentUtils.Config.getVersionName())
                jsonObject.put("client_type", "Android")
                jsonObject.put("OS", "Android")
                jsonObject.put("starId", UserUtils.getUserId())
                jsonObject.put("brokerId", LiveCommonData.getBrokerId())
                jsonObject.put("level", LiveCommonData.getStarLevel())
                jsonObject.put("roomType", "手机")
                jsonObject.put("distinct_id", UserUtils.getUserId())
                track2("livingStart", jsonObject)
                flush()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the last stored longitude and latitude strings, which default to empty when absent,
     * and sends them as longitude_x and longitude_y. The event goes directly to the SDK, so
     * track2's common fields are not added and no login check is made.
     */
    fun reportLongitudeLatitude() {
        try {
            val jsonObject = JSONObject()
            val longitude = SecretFileUtil.getInstance().getString("last_longitude", "")
            val latitude = SecretFileUtil.getInstance().getString("last_latitude", "")
            jsonObject.put("longitude_x", longitude)
            jsonObject.put("longitude_y", latitude)
            SensorsDataAPI.sharedInstance(BaseApplication.getApplication()).track("longitude_latitude_log", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reports whether a location was obtained, sending the user id and device id under
     * location_acquirement.
     */
    fun reportLocationAcquired(isSuccess: Boolean) {
        if (locationReportPending) {
            locationReportPending = false
            try {
                val jsonObject = JSONObject()
                if (UserUtils.getUserId() > 0) {
                    jsonObject.put("user_memeid", UserUtils.getUserId().toString())
                    jsonObject.put(SensorsConfig.DeviceId, EnvironmentUtils.GeneralParameters.getDeviceId())
                    jsonObject.put("client_type", "Android")
                    jsonObject.put("if_success", isSuccess)
                    track2("location_acquirement", jsonObject)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sends recharge and flushes. Only JSONException is caught here, unlike the reporters that
     * catch Exception. amount is sent as text, so 6.0 becomes "6.0", while the lemon counts stay
     * numeric. to_id and user_memeid both carry the current user id. The event sequence value is
     * sent as a string.
     */
    fun reportRecharge(amount: Double, lemon_amount: Long, lemon_return: Long, payType: String?) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put(SensorsConfig.EventSeqId, "" + SensorsConfig.EventSeq)
            jsonObject.put(SensorsConfig.DeviceId, EnvironmentUtils.GeneralParameters.getDeviceId())
            jsonObject.put("user_memeid", UserUtils.getUserId())
            jsonObject.put("timestamps", System.currentTimeMillis())
            jsonObject.put("client_type", "Android")
            jsonObject.put("package_version", "Android")
            jsonObject.put("OS", "Android")
            jsonObject.put("to_id", UserUtils.getUserId())
            jsonObject.put("nick_name", UserUtils.getUserInfoResult().data.userName)
            jsonObject.put("amount", "" + amount.toString())
            jsonObject.put("lemon_amount", lemon_amount)
            jsonObject.put("lemon_return", lemon_return)
            jsonObject.put("via", payType)
            jsonObject.put("qd", EnvironmentUtils.Config.getChannel())
            jsonObject.put("is_first_recharge", SensorsConfig.isFirstRecharge)
            track2("recharge", jsonObject)
            flush()
        } catch (jsonException: JSONException) {
            jsonException.printStackTrace()
        }
    }

    /**
     * Sent only for a logged-in user, and the payload is also written to the error log. credit is
     * the amount converted to float and formatted to two decimals, so 6.5 becomes "6.50".
     * String.format uses the default locale, so the decimal separator follows it. pay_time is the
     * current time in the year-to-seconds format.
     */
    fun reportPaySuccess(is_first_user: Boolean, amount: BigDecimal, pop_up_name: String?, pop_id: String?) {
        try {
            val jsonObject = JSONObject()
            if (UserUtils.getUserId() > 0) {
                jsonObject.put("user_memeid", UserUtils.getUserId().toString())
                jsonObject.put("starid", LiveCommonData.getOwnerId())
                jsonObject.put("client_type", "Android")
                jsonObject.put("credit", String.format("%.2f", amount.toFloat()))
                jsonObject.put("is_first_user", is_first_user)
                jsonObject.put("pop_up_name", pop_up_name)
                jsonObject.put("pop_id", pop_id)
                jsonObject.put("pay_time", TimeUtils.formatTime(System.currentTimeMillis(), TimeUtils.DateFormat.YYYYMMDDHHMMSS))
                track2("multi_channel_pay_success", jsonObject)
                LogUtils.error("zfn_pay", "=$jsonObject")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Lighter multi_channel_pay_success. Whenever it sends, it sets pay_success to 1 and
     * is_first_user to true, and it puts credit as the raw float instead of formatted text. Only
     * JSONException is caught.
     */
    fun reportPaySuccessLite(popName: String?, popId: String?, money: Float) {
        try {
            val jsonObject = JSONObject()
            if (UserUtils.getUserId() > 0) {
                jsonObject.put("user_memeid", UserUtils.getUserId())
                jsonObject.put("starid", LiveCommonData.getOwnerId())
                jsonObject.put("pop_id", popId)
                jsonObject.put("pop_up_name", popName)
                jsonObject.put("pay_success", 1)
                jsonObject.put("is_first_user", true)
                jsonObject.put("credit", money)
                jsonObject.put("pay_time", TimeUtils.formatTime(System.currentTimeMillis(), TimeUtils.DateFormat.YYYYMMDDHHMMSS))
                track2("multi_channel_pay_success", jsonObject)
            }
        } catch (jsonException: JSONException) {
            jsonException.printStackTrace()
        }
    }

    /**
     * Sends popup_recharge for a logged-in user. date and t are two formats of the current time,
     * each taken in its own call.
     */
    fun reportRechargePopup(starId: Long, amount: Int, via: String?) {
        try {
            val jsonObject = JSONObject()
            if (UserUtils.getUserId() > 0) {
                jsonObject.put("user_memeid", UserUtils.getUserId().toString())
                jsonObject.put("starid", starId)
                jsonObject.put("client_type", "Android")
                jsonObject.put("amount", amount)
                jsonObject.put("via", via)
                jsonObject.put("date", TimeUtils.formatTime(System.currentTimeMillis(), TimeUtils.DateFormat.YYYY_MM_DD))
                jsonObject.put("t", TimeUtils.formatTime(System.currentTimeMillis(), TimeUtils.DateFormat.YYYYMMDDHHMMSS))
                track2("popup_recharge", jsonObject)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Turns three milestone timestamps into seconds since statTime and sends video_first_load only
     * when all of them are within bounds. For example, statTime 1000, login_time 2500, state_time
     * 3000 and frame_time 4234 give "1.5", "2.0" and "3.2340". Login and state times keep one
     * decimal and frame time keeps four. Any exception is ignored without logging.
     */
    fun reportVideoFirstLoad(player: String, statTime: Long, login_time: Long, state_time: Long, frame_time: Long, state_code: Long) {
        LogUtils.error(playLiveTag, "trackRoomFirstLoadTime,player=${player}  statTime=${statTime}  login_time=${login_time}  state_time=${state_time}   frame_time=${frame_time}  state_code=${state_code}")
        try {
            val json = JSONObject()
            val login_timeTemp = (login_time - statTime) / 1000.0
            val loginTime = String.format("%.1f", login_timeTemp)//保留1位小数点
            val stateTime = (state_time - statTime) / 1000.0
            val stateTimeString = String.format("%.1f", stateTime)
            val frameTime = (frame_time - statTime) / 1000.0
            val frameTimeString = String.format("%.4f", frameTime)
            LogUtils.error(playLiveTag, "video_first_load,jsonObject=${json}")
            LogUtils.error(playLiveTag, "FirstTime  logintime1=${login_timeTemp}  statetime1=${stateTime}  frame_time1=${frameTime}")
            // A negative value drops the sample. For example, login_time 0 with statTime 1000
            // gives -1.0.
            if (loginTime.toFloat() < 0 || stateTimeString.toFloat() < 0 || frameTimeString.toFloat() < 0) {
                return
            } else if (loginTime.toFloat() > 20 || stateTimeString.toFloat() > 20 || frameTimeString.toFloat() > 90) {
                return
            }
            // The formatted strings, not the raw doubles, are sent as the times, together with the
            // room, live mode and private flag.
            json.put("login_time", loginTime).put("state_time", stateTimeString).put("state_code", state_code).put("frame_time", frameTimeString).put("player", player).put("room_id", LiveCommonData.getStarId()).put("cdn", LiveCommonData.getLiveMode()).put("platform", "Android").put("is_lianmain", LiveCommonData.isPrivate())
            LogUtils.error(playLiveTag, "video_first_load,jsonObject=${json}")
            SensorsDataAPI.sharedInstance(BaseApplication.getApplication()).track("video_first_load", json)
        } catch (e: Exception) {

        }
    }

    /**
     * Sends video_stuck_ts with the stall length in seconds to one decimal. For example, statTime
     * 10000 and stuck_time 12340 give "2.3". Exceptions are ignored without logging.
     */
    fun reportVideoStuck(statTime: Long, stuck_time: Long) {
        if (stuck_time <= statTime) return
        try {
            val stucktime1 = (stuck_time - statTime) / 1000.0
            val stucktime = String.format("%.1f", stucktime1) //保留1位小数点
            LogUtils.error("zfn_sensor", "video_stuck_ts,stucktime=$stucktime,vtype=${LiveCommonData.getLiveMode()}")

            val jsonObject = JSONObject()
            // Requires a non-zero live mode, a positive start time and a positive rounded
            // duration. A 40 ms stall rounds to "0.0" and is not sent.
            if (LiveCommonData.getLiveMode() != 0 && statTime > 0 && stucktime.toFloat() > 0) {
                jsonObject.put("sec", stucktime).put("room_id", LiveCommonData.getStarId()).put("player", "zego").put("cdn", LiveCommonData.getLiveMode()).put("platform", "Android").put("is_lianmain", LiveCommonData.isPrivate())
                SensorsDataAPI.sharedInstance(BaseApplication.getApplication()).track("video_stuck_ts", jsonObject)
            }
        } catch (e: Exception) {

        }
    }


    /** A player failed to play the stream: the error code and the player that reported it. */
    fun trackPlayError(streamId: String?, errorCode: Int, player: String?) {
        try {
            val jsonObject = JSONObject()
            // Goes directly to the SDK, so packageName and channel from track2 are not added.
            jsonObject.put("room_id", LiveCommonData.getStarId()).put("stream_id", streamId).put("error_code", errorCode).put("player", player).put("cdn", LiveCommonData.getLiveMode()).put("platform", "Android")
            SensorsDataAPI.sharedInstance(BaseApplication.getApplication()).track("video_play_error", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends startWatching and then flushes, but only when a positive star id is set. The user id
     * and video channel are included only when present. roomType is "Mobile" for the mobile room
     * type and "PC" for every other type.
     */
    fun reportStartWatching() {
        try {
            LogUtils.error("enter_report", "TEMP_VIDEO_CHANNEL=" + SensorsConfig.TempVideoChannel)
            val jsonObject = JSONObject()
            if (LiveCommonData.getStarId() <= 0) return
            jsonObject.put("starId", LiveCommonData.getStarId().toString())
            jsonObject.put("client_type", "Android")
            if (UserUtils.getUserId() > 0) jsonObject.put("user_memeid", UserUtils.getUserId().toString())
            if (!TextUtils.isEmpty(SensorsConfig.TempVideoChannel)) jsonObject.put("video_channel", SensorsConfig.TempVideoChannel)
            jsonObject.put(SensorsConfig.EnterTime, LiveCommonData.getStartTime())
            jsonObject.put(SensorsConfig.DeviceId, EnvironmentUtils.GeneralParameters.getDeviceId())
            jsonObject.put("roomType", if (LiveCommonData.getRoomType() == RoomType.MOBILE) "Mobile" else "PC")
            jsonObject.put(SensorsConfig.Level, UserUtils.getUserLevel())
            jsonObject.put(SensorsConfig.AppVersion, EnvironmentUtils.Config.getVersionName())
            jsonObject.put(SensorsConfig.NetworkType, EnvironmentUtils.Network.getNetworkType())
            jsonObject.put(SensorsConfig.Followed, if (LiveCommonData.isShown()) "true" else "false")
            // The source room tag is attached to the first startWatching after
            // SensorsConfig.Reported is set. Clearing the flag keeps later watches from repeating
            // that tag.
            if (SensorsConfig.Reported) {
                jsonObject.put(SensorsConfig.SourceRoomName, SensorsConfig.SourceRoomTag)
                SensorsConfig.Reported = false
            }
            track2("startWatching", jsonObject)
            flush()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends ppthirdloginstate with the login type and result code, both passed as given.
     */
    fun reportThirdLoginState(loginType: String?, resultCode: String?) {
        try {
            SensorsReportHelper().put("login_type", loginType).put("result_code", resultCode).track("ppthirdloginstate")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends small_program_pop_up with an optional user id. Unlike the two variants below, it has
     * no empty-name check and adds no device id.
     */
    fun reportSmallProgramPopup(popid: String?, popname: String?) {
        try {
            val jsonObject = JSONObject()
            if (UserUtils.getUserId() > 0) jsonObject.put("user_memeid", UserUtils.getUserId().toString())
            jsonObject.put("pop_id", popid)
            jsonObject.put("pop_up_name", popname)
            track2("small_program_pop_up", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Skips null or empty names. Otherwise it sends the pop-up name with the client type, the
     * device id and the user id when logged in.
     */
    fun reportSmallProgramPopupSimple(name: String?) {
        if (TextUtils.isEmpty(name)) return
        try {
            val jsonObject = JSONObject()
            jsonObject.put("client_type", "Android")
            if (UserUtils.getUserId() > 0) jsonObject.put("user_memeid", UserUtils.getUserId().toString())
            jsonObject.put(SensorsConfig.DeviceId, EnvironmentUtils.GeneralParameters.getDeviceId())
            jsonObject.put("pop_up_name", name)
            track2("small_program_pop_up", jsonObject)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same as reportSmallProgramPopupSimple plus pop_id. On Android, JSONObject.put with a null
     * value removes the key, so a null popId is simply left out.
     */
    fun reportSmallProgramPopupWithId(name: String?, popId: String?) {
        if (TextUtils.isEmpty(name)) return
        try {
            val jsonObject = JSONObject()
            jsonObject.put("client_type", "Android")
            if (UserUtils.getUserId() > 0) jsonObject.put("user_memeid", UserUtils.getUserId().toString())
            jsonObject.put(SensorsConfig.DeviceId, EnvironmentUtils.GeneralParameters.getDeviceId())
            jsonObject.put("pop_up_name", name)
            jsonObject.put("pop_id", popId)
            track2("small_program_pop_up", jsonObject)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the verification event named by SensorsConfig.VerificationBindingPhoneNumber and
     * flushes, only when where is non-empty. where goes out as type.
     */
    fun reportPhoneBindingStart(where: String?) {
        if (TextUtils.isEmpty(where)) return
        try {
            val jsonObject = JSONObject()
            jsonObject.put("client_type", "Android")
            if (UserUtils.getUserId() > 0) jsonObject.put("user_memeid", UserUtils.getUserId().toString())
            jsonObject.put(SensorsConfig.DeviceId, EnvironmentUtils.GeneralParameters.getDeviceId())
            jsonObject.put("type", where)
            track2(SensorsConfig.VerificationBindingPhoneNumber, jsonObject)
            flush()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same payload and guard as reportPhoneBindingStart, sent under the fixed name
     * Mobile_phone_binding_initiating.
     */
    fun reportPhoneBindingCode(where: String?) {
        if (TextUtils.isEmpty(where)) return
        try {
            val jsonObject = JSONObject()
            jsonObject.put("client_type", "Android")
            if (UserUtils.getUserId() > 0) jsonObject.put("user_memeid", UserUtils.getUserId().toString())
            jsonObject.put(SensorsConfig.DeviceId, EnvironmentUtils.GeneralParameters.getDeviceId())
            jsonObject.put("type", where)
            track2("Mobile_phone_binding_initiating", jsonObject)
            flush()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Needs both where and number to be non-empty. They are sent as type and mobile under
     * SensorsConfig.VerifySuccessEvent, and the queue is then flushed.
     */
    fun reportNewCellBindingCode(where: String?, number: String?) {
        if (TextUtils.isEmpty(where) || TextUtils.isEmpty(number)) return
        try {
            val jsonObject = JSONObject()
            jsonObject.put("client_type", "Android")
            if (UserUtils.getUserId() > 0) jsonObject.put("user_memeid", UserUtils.getUserId().toString())
            jsonObject.put(SensorsConfig.DeviceId, EnvironmentUtils.GeneralParameters.getDeviceId())
            jsonObject.put("type", where)
            jsonObject.put("mobile", number)
            track2(SensorsConfig.VerifySuccessEvent, jsonObject)
            flush()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same guard and payload as reportNewCellBindingCode, sent under New_Cell_phone_binding.
     */
    fun reportNewCellBinding(where: String?, number: String?) {
        if (TextUtils.isEmpty(where) || TextUtils.isEmpty(number)) return
        try {
            val jsonObject = JSONObject()
            jsonObject.put("client_type", "Android")
            if (UserUtils.getUserId() > 0) jsonObject.put("user_memeid", UserUtils.getUserId().toString())
            jsonObject.put(SensorsConfig.DeviceId, EnvironmentUtils.GeneralParameters.getDeviceId())
            jsonObject.put("type", where)
            jsonObject.put("mobile", number)
            track2("New_Cell_phone_binding", jsonObject)
            flush()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Only the put is inside the try. The log line and the track call run after it whether or not
     * the put succeeded, so the event is sent even with an empty object.
     */
    fun reportLoginChannel(channel: String?) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("qdid", channel)
        } catch (jsonException: JSONException) {
            jsonException.printStackTrace()
        }
        Log.i("Screen", "Start->$jsonObject")
        SensorsDataAPI.sharedInstance(BaseApplication.getApplication()).track("login_channel", jsonObject)
    }

    /**
     * Sends ppimpush_want_reply carrying only the message id.
     */
    fun reportPushWantReply(message_id: String?) {
        try {
            SensorsReportHelper().put("message_id", message_id).track("ppimpush_want_reply")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends red_packet_home_btn_click for a logged-in user only, with device id and app version.
     */
    fun reportRedPacketHomeClick() {
        try {
            val jsonObject = JSONObject()
            if (UserUtils.getUserId() > 0) {
                jsonObject.put("user_memeid", UserUtils.getUserId().toString())
                jsonObject.put(SensorsConfig.DeviceId, EnvironmentUtils.GeneralParameters.getDeviceId())
                jsonObject.put("client_type", "Android")
                jsonObject.put(SensorsConfig.AppVersion, EnvironmentUtils.Config.getVersionName())
                track2("red_packet_home_btn_click", jsonObject)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Records the encoder and capture settings of a publish: bitrate, both resolutions, frame
     * rate, publish flag, room type, stream id and push code. The queue is then flushed.
     */
    fun reportPushStreamSettings(config: ZegoAvConfig, publishFlag: Int, streamId: String?, pushCode: String?, zego_id: String?) {
        try {
            SensorsReportHelper().put("mVideoBitrate", config.getVideoBitrate()).put("mVideoCaptureResolutionHeight", config.getVideoCaptureResolutionHeight()).put("mVideoCaptureResolutionWidth", config.getVideoCaptureResolutionWidth()).put("mVideoEncodeResolutionHeight", config.getVideoEncodeResolutionHeight()).put("mVideoEncodeResolutionWidth", config.getVideoEncodeResolutionWidth()).put("mVideoFPS", config.getVideoFPS()).put("PublishFlag", publishFlag).put("roomType", LiveCommonData.getRoomType().getValue()).put("streamId", streamId).put("user_memeid", UserUtils.getUserId()).put("pushCode", pushCode).put("zego_id", zego_id).track("push_stream_settings")
            flush()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends ppimpush_message_seen carrying only the message id.
     */
    fun reportPushMessageSeen(message_id: String?) {
        try {
            SensorsReportHelper().put("message_id", message_id).track("ppimpush_message_seen")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks the SDK to start its tracking thread, using the context-free sharedInstance. Any error
     * is printed.
     */
    fun startTracking() {
        try {
            SensorsDataAPI.sharedInstance().startTrackThread()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Counterpart of startTracking that asks the SDK to stop its tracking thread.
     */
    fun stopTracking() {
        try {
            SensorsDataAPI.sharedInstance().stopTrackThread()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Sends wy_register with no properties of its own.
     */
    fun reportRegisterStart() {
        try {
            SensorsReportHelper().track("wy_register")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends third_login when isThird is true and sign otherwise, with the same payload, then
     * flushes. Only JSONException is caught. Because of the if/else without braces, flush runs
     * after either branch.
     */
    fun reportLoginEvent(loginType: String?, isThird: Boolean) {
        val jsonObject: JSONObject = JSONObject()
        try {
            jsonObject.put(SensorsConfig.EventSeqId, "" + SensorsConfig.EventSeq)
            jsonObject.put(SensorsConfig.DeviceId, EnvironmentUtils.GeneralParameters.getDeviceId())
            jsonObject.put("user_memeid", UserUtils.getUserId())
            jsonObject.put(SensorsConfig.AppVersion, EnvironmentUtils.Config.getVersionName())
            jsonObject.put("client_type", "Android")
            jsonObject.put("logintype", loginType)
            jsonObject.put("package_version", "Android")
            jsonObject.put("timestamps", System.currentTimeMillis())
            jsonObject.put("qdname", EnvironmentUtils.Config.getChannel())
            if (isThird) track2("third_login", jsonObject) else  //第三方登录事件名
                track2("sign", jsonObject)
            flush()
        } catch (jsonException: JSONException) {
            jsonException.printStackTrace()
        }
    }

    /**
     * Sends wy_request_first_open with no properties of its own.
     */
    fun reportFirstOpen() {
        try {
            SensorsReportHelper().track("wy_request_first_open")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends wy_active with the given channel.
     */
    fun reportActive(channel: String?) {
        try {
            SensorsReportHelper().put("channel", channel).track("wy_active")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Serializes the whole map with fastjson into one pay_data string rather than one property per
     * entry. For example, a map {a=1} is sent as the text {"a":"1"}.
     */
    fun reportPay(map: HashMap<String, String>) {
        try {
            SensorsReportHelper().put("pay_data", JSON.toJSONString(map)).track("wy_pay")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Null coupon_id, extentions, bisType and bisParams become empty strings. amount and
     * bisTraceId are passed through unchanged. The user id is added and the queue is flushed.
     */
    fun reportFinanceLog(amount: String?, coupon_id: String?, extentions: String?, bisType: String?, bisParams: String?, bisTraceId: String?) {
        try {
            SensorsReportHelper().put("amount", amount).put("coupon_id", coupon_id ?: "").put("extentions", extentions ?: "").put("bisType", bisType ?: "").put("bisParams", bisParams ?: "").put("bisTraceId", bisTraceId).put("user_memeid", UserUtils.getUserId()).track("finance_log_event")
            flush()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends submit_red_envelope_form. pop_up_name and pop_id are fixed literals. praise_obj_id is
     * added only for a non-zero id. give_time comes from DateUtils.formatNow with its own format
     * arguments.
     */
    fun reportRedEnvelopeSubmit(count: Int, type: Boolean, id: Long) {
        try {
            val jsonObject = JSONObject()
            if (UserUtils.getUserId() > 0) jsonObject.put("user_memeid", UserUtils.getUserId().toString())
            jsonObject.put("starId", LiveCommonData.getStarId().toString())
            jsonObject.put(SensorsConfig.DeviceId, EnvironmentUtils.GeneralParameters.getDeviceId())
            jsonObject.put("pop_up_name", "红包弹窗显示")
            jsonObject.put("is_praise", type)
            jsonObject.put("red_num", count)
            jsonObject.put("pop_id", "Atc052")
            if (id != 0L) jsonObject.put("praise_obj_id", id)
            jsonObject.put("give_time", DateUtils.formatNow(7, "-"))
            track2("submit_red_envelope_form", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * $url is the SDK's preset page property; the dollar sign is escaped so Kotlin does not read
     * it as a string template. The event goes directly to the SDK without track2's fields.
     */
    fun reportScreenView(url: String?) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("\$url", url)
        } catch (jsonException: JSONException) {
            jsonException.printStackTrace()
        }
        SensorsDataAPI.sharedInstance(BaseApplication.getApplication()).track("appviewscreen", jsonObject)
    }

    /**
     * Same appviewscreen event with $dep_title added. A failed put still leaves the track call to
     * run.
     */
    fun reportScreenViewWithTitle(url: String?, dep_title: String?) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("\$url", url)
            jsonObject.put("\$dep_title", dep_title)
        } catch (jsonException: JSONException) {
            jsonException.printStackTrace()
        }
        SensorsDataAPI.sharedInstance(BaseApplication.getApplication()).track("appviewscreen", jsonObject)
    }

    /**
     * Sends ppimpush_accepted_success with the message id, the send and receive times as given,
     * and the sender id.
     */
    fun reportPushAccepted(message_id: String?, send_time: Long, receive_time: Long, send_id: String?) {
        try {
            SensorsReportHelper().put("message_id", message_id).put("send_time", send_time).put("receive_time", receive_time).put("send_id", send_id).track("ppimpush_accepted_success")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends login_scenarios with the two codes. The track call runs outside the try.
     */
    fun reportLoginScenarios(scenarios: Int, loginSuccess: Int) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("scenarios", scenarios)
            jsonObject.put("login_success", loginSuccess)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        SensorsDataAPI.sharedInstance(BaseApplication.getApplication()).track("login_scenarios", jsonObject)
    }

    /**
     * Marks an entry with in_out_type 1 and a fresh id from pushUniqueId keyed by url.
     * reportScreenEnd with the same url takes that id back. When more than 16 ids are already
     * pending for the url, pushUniqueId returns null and the put leaves in_out_id out.
     */
    fun reportScreenStart(url: String) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("\$url", url)
            jsonObject.put("in_out_type", 1)
            jsonObject.put("in_out_id", pushUniqueId(url))
        } catch (jsonException: JSONException) {
            jsonException.printStackTrace()
        }

        Log.i("Screen+$url", "Start->$jsonObject")
        SensorsDataAPI.sharedInstance(BaseApplication.getApplication()).track("appviewscreen", jsonObject)
    }

    /**
     * Marks an exit with in_out_type 0 and takes the most recently pushed id for the url. After
     * two starts S1 then S2 on the same url, the first end gets S2 and the second gets S1. With
     * nothing pending, in_out_id is absent.
     */
    fun reportScreenEnd(url: String) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("\$url", url)
            jsonObject.put("in_out_type", 0)
            jsonObject.put("in_out_id", pollPendingStreamId(url))
        } catch (jsonException: JSONException) {
            jsonException.printStackTrace()
        }

        Log.i("Screen+$url", "End->$jsonObject")
        SensorsDataAPI.sharedInstance(BaseApplication.getApplication()).track("appviewscreen", jsonObject)
    }

    /**
     * Sends click_float_layer with the layer id and event name. Only the user id depends on being
     * logged in.
     */
    fun reportFloatLayerEvent(float_layer_id: String?, event_name: String?) {
        try {
            val jsonObject = JSONObject()
            if (UserUtils.getUserId() > 0) jsonObject.put("user_memeid", UserUtils.getUserId().toString())
            jsonObject.put("float_layer_id", float_layer_id)
            jsonObject.put("event_name", event_name)
            track2("click_float_layer", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * For a logged-out user, the event is still tracked but without any of the three fields, so
     * only track2's common fields go out. Only JSONException is caught.
     */
    fun reportFloatLayerEventStrict(float_layer_id: String?, event_name: String?) {
        val jsonObject = JSONObject()
        try {
            if (UserUtils.getUserId() > 0) {
                jsonObject.put("user_memeid", UserUtils.getUserId())
                jsonObject.put("float_layer_id", float_layer_id)
                jsonObject.put("event_name", event_name)
            }
            track2("click_float_layer", jsonObject)
        } catch (jsonException: JSONException) {
            jsonException.printStackTrace()
        }

    }

    /**
     * Sends oneLogin_preGetToken_failed with the error code and message.
     */
    fun reportPreGetTokenFailed(errorCode: Int, errorMessage: String?) {
        try {
            SensorsReportHelper().put("errorCode", errorCode).put("errorMessage", errorMessage).track("oneLogin_preGetToken_failed")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends oneLogin_requestToken_failed with the error code and message.
     */
    fun reportRequestTokenFailed(errorCode: Int, errorMessage: String?) {
        try {
            SensorsReportHelper().put("errorCode", errorCode).put("errorMessage", errorMessage).track("oneLogin_requestToken_failed")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the given udid together with the oaid held by BaseApplication.
     */
    fun reportOpenUdid(udid: String?) {
        try {
            SensorsReportHelper().put("udid", udid).put("oaid", BaseApplication.getOaid()).track("wy_report_openudid")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends register and flushes. qdname and qdid both carry the channel. mobile is always an
     * empty string, and sex comes from the data of the passed user result.
     */
    fun reportRegister(via: String?, userResult: UserInfoResult) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put(SensorsConfig.EventSeqId, "" + SensorsConfig.EventSeq)
            jsonObject.put(SensorsConfig.DeviceId, EnvironmentUtils.GeneralParameters.getDeviceId())
            jsonObject.put("user_memeid", UserUtils.getUserId())
            jsonObject.put(SensorsConfig.AppVersion, EnvironmentUtils.Config.getVersionName())
            jsonObject.put("client_type", "Android")
            jsonObject.put("package_version", "Android")
            jsonObject.put("timestamps", System.currentTimeMillis())
            jsonObject.put("qdname", EnvironmentUtils.Config.getChannel())
            jsonObject.put("qdid", EnvironmentUtils.Config.getChannel())
            jsonObject.put("via", via)
            jsonObject.put("sex", userResult.data.sex)
            jsonObject.put("mobile", "")
            track2("register", jsonObject) //注册事件名
            flush()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    /**
     * Sends im_rong_connect with the error type, code, content and current user id.
     */
    fun reportRongConnectError(connectErrorType: String?, errorCode: Int, errorContent: String?) {
        try {
            SensorsReportHelper().put("connectErrorType", connectErrorType).put("errorCode", errorCode).put("errorContent", errorContent).put("user_memeid", UserUtils.getUserId()).track("im_rong_connect")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * firstOpen may be null and is passed to the helper unchanged.
     */
    fun reportFirstOpenResult(firstOpen: Boolean?) {
        try {
            SensorsReportHelper().put("result", firstOpen).track("wy_first_open_result")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends custom_view with the given id as its $url.
     */
    fun reportCustomView(id: String?) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("\$url", id)
            track2("custom_view", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends appviewscreen with the page and its $referrer_host, directly to the SDK.
     */
    fun reportScreenReferrer(url: String?, referrer_host: String?) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("\$url", url)
            jsonObject.put("\$referrer_host", referrer_host)
        } catch (jsonException: JSONException) {
            jsonException.printStackTrace()
        }
        SensorsDataAPI.sharedInstance(BaseApplication.getApplication()).track("appviewscreen", jsonObject)
    }

    /**
     * Unlike reportVideoFirstLoad, each duration is measured from its own start: login from
     * login_start to login_end, state from pull_start to pull_end, and frame from pull_start to
     * frame_arrive. For example, login 1000 to 1800, pull 2000 to 2600 and frame at 3050 give
     * "0.8", "0.6" and "1.0500".
     */
    fun reportRoomFirstLoad(player: String?, streamId: String?, zego_id: String?, login_start: Long, login_end: Long, pull_start: Long, pull_end: Long, frame_arrive: Long, state_code: Int) {
        LogUtils.error(playLiveTag, "trackRoomFirstLoadTime,player=${player}  login_start=${login_start}  login_end=${login_end}  pull_start=${pull_start}   pull_end=${pull_end}  frame_arrive=${frame_arrive}")
        try {
            val json = JSONObject()
            val login_timeTemp = (login_end - login_start) / 1000.0
            val loginTime = String.format("%.1f", login_timeTemp)//保留1位小数点
            val stateTime = (pull_end - pull_start) / 1000.0
            val stateTimeString = String.format("%.1f", stateTime)
            val frameTime = (frame_arrive - pull_start) / 1000.0
            val frameTimeString = String.format("%.4f", frameTime)
            // A zero login_end or pull_end stops the report. Unlike reportVideoFirstLoad, there
            // are no range checks, so negative durations are still sent.
            if (login_end == 0L || pull_end == 0L) return
            LogUtils.error(playLiveTag, "video_first_load,jsonObject=${json}")
            LogUtils.error(playLiveTag, "FirstTime  streamId=${streamId}  logintime1=${login_timeTemp}  statetime1=${stateTime}  frame_time1=${frameTime}")
            // login_flag joins the login start, the user id and the star id with underscores. For
            // example, 1000, 42 and 7 give "1000_42_7".
            json.put("login_time", loginTime).put("state_time", stateTimeString).put("streamId", streamId).put("zego_id", zego_id).put("login_flag", "${login_start}_${UserUtils.getUserId()}_${LiveCommonData.getStarId()}").put("state_code", state_code).put("frame_time", frameTimeString).put("player", player).put("room_id", LiveCommonData.getStarId()).put("cdn", LiveCommonData.getLiveMode()).put("platform", "Android").put("is_lianmain", LiveCommonData.isPrivate())
            LogUtils.error(playLiveTag, "video_first_load,jsonObject=${json}")
            SensorsDataAPI.sharedInstance(BaseApplication.getApplication()).track("video_first_load", json)
        } catch (e: Exception) {

        }
    }

    /**
     * Builds timestamp_event_number. The number is Math.random in [0,1), scaled to [1,10) and
     * multiplied by 10000, then truncated, so it falls between 10000 and 99999. A random value of
     * 0.5 gives 55000, and event "tap" yields T_tap_55000, where T is the current milliseconds.
     */
    fun buildEventId(event: String): String {
        val timestamp: Long = System.currentTimeMillis()
        var uniqueNumber: Int = 10000
        try {
            uniqueNumber = ((Math.random() * 9 + 1) * 10000).toInt()
        } catch (e: Exception) {
        }
        return "${timestamp}_${event}_${uniqueNumber}"
    }

    /**
     * Sends custom_view with a fixed $url literal.
     */
    fun reportCustomViewDefault() {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("\$url", "Atc061")
            track2("custom_view", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun reportCodeEvent(code: Int) {}

    fun reportTimeEvent(time: Long) {}

    /**
     * Same fields as reportPushAccepted, sent under impush_accepted_success.
     */
    fun reportImPushAccepted(message_id: String?, send_time: Long, receive_time: Long, send_id: String?) {
        try {
            SensorsReportHelper()
                    .put("message_id", message_id)
                    .put("send_time", send_time)
                    .put("receive_time", receive_time)
                    .put("send_id", send_id)
                    .track("impush_accepted_success")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Concatenates without a separator. For example, stream "s1" with user 42 gives "s142". When
     * the user id is 0, the client id is appended instead.
     */
    fun getStreamUserKey(streamID: String): String {
        if (UserUtils.getUserId() == 0L) {
            return streamID + Cache.getClientId()
        } else {
            return streamID + UserUtils.getUserId()
        }
    }

    /** A click event by its id, through the auto-track reporter. */
    fun trackEvent(eventId: String?) {
        SensorsAutoTrackUtils.getInstance().trackEvent(eventId)
    }

    /**
     * Sends net_request_retry_event with the URL, the retry count as text, and network type,
     * device and version.
     */
    fun reportNetRequestRetry(requestUrl: String?, count: Int) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("client_type", "Android")
            jsonObject.put("requestUrl", requestUrl)
            jsonObject.put("count", "" + count.toString())
            if (UserUtils.getUserId() > 0) jsonObject.put("user_memeid", UserUtils.getUserId().toString())
            jsonObject.put(SensorsConfig.DeviceId, EnvironmentUtils.GeneralParameters.getDeviceId())
            jsonObject.put(SensorsConfig.AppVersion, EnvironmentUtils.Config.getVersionName())
            jsonObject.put(SensorsConfig.NetworkType, EnvironmentUtils.Network.getNetworkType())
            track2("net_request_retry_event", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Java callers see this method as getInstance1. It returns currentInstance, which is the
     * object itself unless that property has been reassigned.
     */
    @JvmName("getInstance1")
    fun getSharedInstance(): SensorsUtils {
        return currentInstance
    }

    /**
     * Creates the list on a key's first use; HashMap accepts a null key too. It then pushes a
     * random UUID onto the head of the list and returns it. Once the list already holds more than
     * 16 ids, it returns null and stores nothing.
     */
    fun pushUniqueId(key: String?): String? {
        var linkedList = pendingStreamIds[key]
        if (linkedList == null) {
            linkedList = LinkedList()
            pendingStreamIds[key] = linkedList
        }
        // at most 17 ids are queued per key
        if (linkedList.size > 16) {
            return null
        }
        var uuid = UUID.randomUUID().toString()
        linkedList.push(uuid)
        return uuid
    }

    /**
     * Removes and returns the head of the list, which is the id most recently pushed by
     * pushUniqueId. An unknown key or an empty list gives null.
     */
    fun pollPendingStreamId(key: String?): String? {
        var linkedList = pendingStreamIds[key]
        if (linkedList != null && linkedList.isNotEmpty()) {
            return linkedList.poll()
        }
        return null
    }


    /**
     * Common sender used by many reporters. It ignores a null object or an empty name, then adds
     * packageName, channel and client_type to the caller's own object before tracking with the app
     * context. These puts replace any same-named keys set earlier, so a caller's client_type is
     * overwritten with the same value.
     */
    @JvmStatic
    fun track2(eventName: String?, jsonObject: JSONObject?) {
        if (jsonObject == null || StringUtils.isEmpty(eventName)) return
        try {
            jsonObject.put("packageName", EnvironmentUtils.getPackageName())
            jsonObject.put("channel", EnvironmentUtils.Config.getChannel())
            jsonObject.put("client_type", "Android")
            SensorsDataAPI.sharedInstance(BaseApplication.getAppContext()).track(eventName, jsonObject)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }


    }

    /**
     * Adds only the device id, and does so on the caller's own object. A null object is ignored.
     */
    @JvmStatic
    fun putDeviceInfo(jsonObject: JSONObject?) {
        if (null != jsonObject) {
            try {
                jsonObject.put(SensorsConfig.DeviceId, EnvironmentUtils.GeneralParameters.getDeviceId())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Asks the SDK to upload its queued events now instead of waiting for its own batching.
     */
    fun flush() {
        SensorsDataAPI.sharedInstance(BaseApplication.getAppContext()).flush()
    }

    /**
     * Goes through MemeReporter rather than the analytics SDK. Type 1 is labelled im and any other
     * value ws. content joins the server type and the socket URL after fixed labels.
     */
    fun reportSocketReconnect(type: Int, socketUrl: String) {
        val eventParam = EventParam()
        eventParam.event = socket_status
        eventParam.event_type = socket_reconnect
        eventParam.socketType = if (type == 1) "im" else "ws"
        eventParam.content = "服务器类型：" + ShowConfig.getServerType() + "  url:" + socketUrl
        MemeReporter.getInstance().e(eventParam)
    }


    fun reportSocketEventTime(type: Int, socketUrl: String?, time: Long) {}


    fun reportSocketDelayTime(type: Int, socketUrl: String?, delayTime: Long) {}


    /**
     * Sends tinker_patch_error with the code, message, base id as tinkerID and update id.
     */
    fun reportTinkerPatchError(errorCode: Int, msg: String?, baseID: String?, updateID: String?) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("errorCode", errorCode)
            jsonObject.put("errorMessage", msg)
            jsonObject.put("tinkerID", baseID)
            jsonObject.put("updateID", updateID)
            track2("tinker_patch_error", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the update result as "succeed" or "failed", together with the error code and both ids.
     * The user id is added only when logged in.
     */
    fun reportTinkerPatchUpdate(isSucceed: Boolean, errorCode: Int, baseID: String?, updateID: String?) {
        try {
            val jsonObject = JSONObject()
            if (UserUtils.getUserId() > 0) jsonObject.put("user_memeid", UserUtils.getUserId().toString())
            val updateRes: String = if (isSucceed) {
                "succeed"
            } else {
                "failed"
            }
            jsonObject.put("errorCode", errorCode)
            jsonObject.put("update", updateRes)
            jsonObject.put("tinkerID", baseID)
            jsonObject.put("updateID", updateID)
            track2("tinker_patch_update", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the download result as "succeed" or "failed". downModel chooses one of two fixed
     * labels, one for true and one for false. The download URL is included.
     */
    fun reportTinkerPatchDown(isSucceed: Boolean, downModel: Boolean, baseID: String?, updateID: String?, url: String?) {
        try {
            val jsonObject = JSONObject()
            if (UserUtils.getUserId() > 0) jsonObject.put("user_memeid", UserUtils.getUserId().toString())
            val updateRes: String = if (isSucceed) {
                "succeed"
            } else {
                "failed"
            }
            jsonObject.put("down", updateRes)
            if (downModel) {
                jsonObject.put("downModel", "前台下载")
            } else {
                jsonObject.put("downModel", "后台下载")
            }
            jsonObject.put("tinkerID", baseID)
            jsonObject.put("updateID", updateID)
            jsonObject.put("downUrl", url)
            track2("tinker_patch_down", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only the puts are guarded. The track call runs after the try even if a put failed.
     */
    fun reportPullFlowFailure(pull_flow_url: String?, errorCode: Int, callBackFrom: String?) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("pull_flow_url", pull_flow_url)
            jsonObject.put("error_code", errorCode)
            jsonObject.put("roomid", LiveCommonData.getStarId())
            jsonObject.put("callbackFrom", callBackFrom)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        SensorsDataAPI.sharedInstance(BaseApplication.getApplication()).track("pull_flow_failure", jsonObject)
    }

    @JvmStatic
    fun initialize() {}
}
