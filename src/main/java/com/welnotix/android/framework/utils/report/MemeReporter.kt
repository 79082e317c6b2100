/*
 * Builds log events as EventParam records, stamps each one with app, device, user, room and
 * network properties, and buffers them in a DataQueueCollector. The collector hands batches back
 * through onTake, which serialises them to JSON and posts them to the configured Kibana URL. The
 * lazily built singleton reads KibanaConfig once in init; that config sets the take interval, the
 * queue threshold and whether reporting runs at all. The report* methods fill an event, set its
 * level through d/i/w/e, and queue it. flush makes the queue hand over buffered events early.
 */
package com.welnotix.android.framework.utils.report

import android.content.Context
import android.os.Build

import com.welnotix.android.cloudapi.data.EventParam
import com.welnotix.android.cloudapi.data.KibanaConfig
import com.welnotix.android.cloudapi.result.GiftListResult
import com.welnotix.android.framework.ShowConfig
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.DataQueueCollector
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.NetConnectStatusManager
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality

import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

/**
 * As the queue's OnTakeListener, this instance receives each batch of events through onTake.
 */
class MemeReporter private constructor() : DataQueueCollector.OnTakeListener<EventParam, Any> {

    val TAG = "MemeReporter"

    /**
     * These level strings are written into EventParam.level by d, i, w and e.
     */
    val debug = "debug"
    val info = "info"
    val warn = "warn"
    val error = "error"

    /**
     * This is the buffer between addQueue and onTake; all of its settings are applied in init.
     */
    var mDataQueue: DataQueueCollector<EventParam, Any>

    val kibanaConfig: KibanaConfig

    // 日志开关
    var openReport: Boolean = true

    /**
     * The config is read first because openReport and every queue setting below come from it.
     */
    init {
        kibanaConfig = PropertiesUtils.getKibanaConfig()
        LogUtils.info(TAG, kibanaConfig.toString())
        // 日志开关
        openReport = kibanaConfig.isOpen

        mDataQueue = DataQueueCollector(1)
        mDataQueue.listener = this
        // The interval comes from reportInterval and the threshold from cacheMaxLength, so both
        // can be tuned without code changes.
        mDataQueue.takeIntervalMs = kibanaConfig.reportInterval
        mDataQueue.initialDelayMs = 0
        mDataQueue.queueThreshold = kibanaConfig.cacheMaxLength
        if (kibanaConfig.cacheMaxLength <= 1) {
            mDataQueue.takeMode = DataQueueCollector.MODE_SINGLE
        } else {
            mDataQueue.takeMode = DataQueueCollector.MODE_ALL
        }
        // 达到预期的次数再一起上报
        mDataQueue.takeMode = DataQueueCollector.MODE_ALL

        // When reporting is off, the take service is never started, and addQueue also skips
        // adding, so nothing builds up.
        if (openReport) {
            mDataQueue.startTakeService()
        }
    }

    companion object {

        /**
         * SYNCHRONIZED makes concurrent first calls create one instance, so the config read and
         * service start in init run only once.
         */
        private val INSTANCE: MemeReporter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            MemeReporter()
        }

        /**
         * instance and getInstance return the same object; the JvmName lets Java callers use
         * instance() as well.
         */
        @JvmStatic
        val instance: MemeReporter
            @JvmName("instance") get() = INSTANCE

        @JvmStatic
        fun getInstance(): MemeReporter = INSTANCE
    }

    /**
     * Preset properties are stamped before the switch is checked, but the event reaches the queue
     * only when openReport is true.
     */
    private fun addQueue(obj: EventParam) {
        addPresetProperties(obj)
        if (openReport) {
            LogUtils.debug(TAG, obj.toString())
            mDataQueue.addData(obj)
        }
    }

    private val baseUrl: String
        get() = kibanaConfig.androidUrl

    private val env: String
        get() {
            // Maps the environment code: 1 is production, 2 custom, 3 grey and 4 dev; any other
            // value, for example 0, is reported as "test".
            when (ShowConfig.getEnvironment()) {
                1 -> return "production"

                3 -> return "grey"

                4 -> return "dev"

                2 -> return "custom"

                else -> return "test"
            }
        }
/**
 * Falls back to "NULL" when the network type lookup throws, so an event never fails because of
 * this field.
 */
private val netType: String
    get() {
        var net = "NULL"
        try {
            net = EnvironmentUtils.Network.getNetworkType().toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return net
    }

/**
 * Posts the batch as an application/json body through retry(3); the call is asynchronous, and its
 * outcome goes to MemeReporterTakeJsonCallback.
 */
private fun takeJsonToReport(json: String) {
    LogUtils.debug(TAG, "上报接口参数：" + json)
    val type = "application/json".toMediaTypeOrNull()
    val body = RequestBody.create(type, json)
    val request = RetrofitManager.getApiService(baseUrl, ApiHostService::class.java)
        .malog(body)
    request.retry(3).enqueue(MemeReporterTakeJsonCallback())
}

/**
 * Called from addQueue, so the timestamp and network figures record when the event was queued, not
 * when the batch is sent; any value a caller set in these fields is overwritten.
 */
fun addPresetProperties(obj: EventParam) {
    obj.app = "welnotix_android"
    obj.app_version = getAppVersionName(BaseApplication.appContext)
    obj.env = env
    obj.user_id = UserUtils.getUserId().toString()
    obj.timeStamp =
        TimeUtils.formatTime(System.currentTimeMillis(), TimeUtils.DateFormat.YYYYMMDDHHMMSS)
    obj.androidVersion = Build.VERSION.RELEASE
    obj.androidModel = Build.MODEL
    obj.deviceBrand = Build.BRAND
    // Width comes first, e.g. a 1080 by 2340 screen gives "1080x2340".
    obj.screenSize = DisplayUtils.getScreenWidth().toString() + "x" + DisplayUtils.getScreenHeight()
    obj.room_id = LiveCommonData.getStarId().toString()
    obj.channel = EnvironmentUtils.getBusinessChannel()
    obj.bugly_version = EnvironmentUtils.Config.getBuglyVersion()
    obj.downloadKbs = NetConnectStatusManager.rxSpeed
    obj.uploadKbs = NetConnectStatusManager.txSpeed
    obj.netWork_type = netType
    obj.supportH265 = EnvironmentUtils.supportH265
    obj.room_type = LiveCommonData.getRoomMode()
    obj.platfrom = "android"
    obj.user_digital_level = UserUtils.getUserLevelBase()
}

/**
 * d, i, w and e differ only in the level string they set before queuing.
 */
fun d(obj: EventParam) {
    obj.level = debug
    addQueue(obj)
}

fun e(obj: EventParam) {
    obj.level = error
    addQueue(obj)
}

/**
 * flushData(null) asks the queue to hand over its buffered events now instead of waiting for the
 * interval; it does nothing when reporting is off.
 */
fun flush() {
    if (openReport)
        mDataQueue.flushData(null)
}

/**
 * Uses longVersionCode from API 28 (P) on and the int versionCode before that; the result stays 0
 * if the lookup throws.
 */
fun getAppVersionCode(context: Context): Long {
    var versionCode: Long = 0
    try {
        // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            versionCode = context.getApplicationContext().getPackageManager()
                .getPackageInfo(context.getPackageName(), 0).longVersionCode
        } else {
            versionCode = context.getApplicationContext().getPackageManager()
                .getPackageInfo(context.getPackageName(), 0).versionCode.toLong()
        }
    } catch (e: Exception) {

    }

    return versionCode
}

/**
 * The result stays empty if the package lookup throws.
 */
fun getAppVersionName(context: Context): String {
    var versionName = ""
    try {
        // 获取软件版本名，对应AndroidManifest.xml下android:versionName
        versionName = context.getApplicationContext().getPackageManager()
            .getPackageInfo(context.getPackageName(), 0).versionName
    } catch (e: Exception) {

    }

    return versionName
}

fun i(obj: EventParam) {
    obj.level = info
    addQueue(obj)
}

/**
 * An empty batch sends no request; otherwise the whole batch becomes one JSON string in a single
 * request.
 */
override fun onTake(list: List<EventParam>, subscriber: DataQueueCollector.OnSubScribe<Any>?) {
    if (!list.isEmpty()) {
        LogUtils.info(TAG, "上报条数：" + list.size)
        val itemStr = JSONUtils.toJson(list)
        takeJsonToReport(itemStr)
    }
}

/**
 * @param eventType 事件类型
 * @param content   事件详细内容
 */
fun reportEvent(event: String, eventType: String, content: String?) {
    val eventParam = EventParam()
    eventParam.event = (event)
    eventParam.event_type = (eventType)
    // A null content is stored as an empty string, so the field is always set.
    eventParam.content = (content ?: "")
    i(eventParam)
}

/**
 * 直播拉流质量信息
 */
fun reportPullZegoStream(
    zegoPublishStreamQuality: ZegoPlayStreamQuality,
    pull_rtmp_url: String,
    star_id: String
) {
    val eventParam = EventParam()
    eventParam.event = "pullZegoStream"
    // For stream reports, event_type carries the room type label instead of a caller-supplied
    // type.
    eventParam.event_type = translateRoomType()
    eventParam.fps = zegoPublishStreamQuality.vnetFps
    eventParam.kbps = zegoPublishStreamQuality.vkbps
    eventParam.afps = zegoPublishStreamQuality.anetFps
    eventParam.akbps = zegoPublishStreamQuality.akbps
    eventParam.quality = zegoPublishStreamQuality.quality
    eventParam.cpuAppUsage = zegoPublishStreamQuality.cpuAppUsage
    eventParam.memoryAppUsed = zegoPublishStreamQuality.memoryAppUsed
    eventParam.pull_anchor_id = star_id
    eventParam.pull_rtmp_url = pull_rtmp_url
    // doublePk is 1 in a private room and 0 otherwise; the push report takes this value from its
    // caller instead.
    eventParam.doublePk = if (LiveCommonData.isPrivate()) 1 else 0
    i(eventParam)
}

/**
 * 推流的质量信息
 */
fun reportPushZegoStream(
    zegoPublishStreamQuality: ZegoPublishStreamQuality,
    push_rtmp_url: String,
    doublePk: Int
) {
    val eventParam = EventParam()
    eventParam.event = "pushZegoStream"
    eventParam.event_type = translateRoomType()
    eventParam.fps = zegoPublishStreamQuality.vnetFps
    eventParam.kbps = zegoPublishStreamQuality.vkbps
    eventParam.afps = zegoPublishStreamQuality.anetFps
    eventParam.akbps = zegoPublishStreamQuality.akbps
    eventParam.quality = zegoPublishStreamQuality.quality
    eventParam.cpuAppUsage = zegoPublishStreamQuality.cpuAppUsage
    eventParam.memoryAppUsed = zegoPublishStreamQuality.memoryAppUsed
    // The pushing anchor is the current user, because this device publishes the stream.
    eventParam.push_anchor_id = UserUtils.getUserId().toString()
    eventParam.push_rtmp_url = push_rtmp_url
    eventParam.doublePk = doublePk
    i(eventParam)
    // Flushing right after queuing sends this quality sample without waiting for the take
    // interval.
    flush()
}

/**
 * 取消连麦
 */
fun reportRequestLianMaiCancel(result: BaseResult?) {
    val eventParam = EventParam()
    eventParam.event = lianmai
    eventParam.event_type = requestLianMai_cancel
    eventParam.content = result.toString()
    i(eventParam)
}

fun reportRequestLianMaiStop(result: BaseResult?) {
    val eventParam = EventParam()
    eventParam.event = lianmai
    eventParam.event_type = requestLianMai_stop
    // A null result is stored as empty content.
    eventParam.content = if (result != null) result.toString() else ""
    i(eventParam)
}

/**
 * 首帧耗时
 */
fun reportFirstFrameCostTime(pull_rtmp_url: String, frameTimeInterval: Long) {
    val eventParam = EventParam()
    eventParam.event = "firstFrameCostTime"
    eventParam.event_type = translateRoomType()
    eventParam.frameTimeInterval = frameTimeInterval
    eventParam.pull_anchor_id = LiveCommonData.getOwnerId().toString()
    eventParam.pull_rtmp_url = pull_rtmp_url
    eventParam.doublePk = if (LiveCommonData.isPrivate()) 1 else 0
    i(eventParam)
    // The first-frame time is flushed at once, like push quality.
    flush()
}

/**
 * Labels the room for reports: MODE_UNSET and any mode not listed below keep "singleRoomType".
 */
fun translateRoomType(): String {
    var roomType = "singleRoomType" // 单人房
    if (LiveCommonData.getRoomMode() != LiveCommonData.MODE_UNSET) {
        if (LiveCommonData.getRoomMode() == LiveCommonData.MODE_SPECIAL) {
            roomType = "bigRRoomType" // 大R房
        } else if (LiveCommonData.getRoomMode() == LiveCommonData.MODE_STANDARD) {
            roomType = "stageRoomType" // 普通房
        } else if (LiveCommonData.getRoomMode() == LiveCommonData.MODE_LINK_MIC) {
            roomType = "multiPkRoomType" // pk房
        } else if (LiveCommonData.getRoomMode() == LiveCommonData.MODE_FULL_SCREEN) {
            roomType = "anchorRoomType" // 全屏直播房
        }
    }
    return roomType
}

/**
 * trace_send_gift.

 * @param eventType
 * *
 * @param content
 * *
 * @param gift_id
 * *
 * @param gift_name
 * *
 * @param gift_count
 */
fun reportTraceSendGift(
    eventType: String, content: String, gift_id: Long, gift_name: String, gift_count: Long,
    gift_star_ids: Array<Long?>
) {
    val eventParam = EventParam()
    eventParam.event = trace_send_gift
    eventParam.event_type = eventType
    eventParam.content = content
    // Null ids are dropped, e.g. [1, null, 3] becomes [1, 3].
    eventParam.gift_star_ids = gift_star_ids.filterNotNull().toTypedArray()
    eventParam.gift_id = gift_id
    eventParam.gift_name = gift_name
    eventParam.gift_count = gift_count
    // instance is this same singleton, so this behaves like calling i directly.
    instance.i(eventParam)
}

/**

 * 礼物播放

 * @param eventType
 * *
 * @param content
 * *
 * @param gift
 * *
 * @param gift_url
 */
fun reportTraceGiftPlay(
    eventType: String,
    content: String,
    gift: GiftListResult.Gift?,
    gift_url: String,
    gift_url_type: String
) {
    val eventParam = EventParam()
    eventParam.event = trace_gift_play
    eventParam.event_type = eventType
    eventParam.content = content
    // A null gift leaves gift_id and gift_name unset, while the URL fields are still recorded.
    if (gift != null) {
        eventParam.gift_id = gift.id
        eventParam.gift_name = gift.name
    }
    eventParam.gift_url = gift_url
    eventParam.gift_url_type = gift_url_type
    instance.i(eventParam)
}

/**

 * @param eventType
 * *
 * @param data
 */
fun tinekrReport(data: String, eventType: String) {
    val eventParam = EventParam()
    eventParam.event = tinker
    eventParam.event_type = eventType
    eventParam.content = data
    i(eventParam)
}

/**
 * Marks the event as warn before it goes through the same addQueue path.
 */
fun w(obj: EventParam) {
    obj.level = warn
    addQueue(obj)
}

}
