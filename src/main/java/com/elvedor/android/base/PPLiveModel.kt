/*
 * Keeps one socket.io connection per live room open, reports its state, and hands incoming
 * messages to the main thread. The connection address is either a stored default or a route picked
 * at random from a configured list, and the query string carries the room, the token and client
 * data. The Emitter listeners run on socket threads, and they post what codes to a main-looper
 * Handler. handleMessage then parses messages, tracks disconnects, retries the connection with a
 * delay that grows with errorCount, or switches route after a connect error. Network availability
 * callbacks and command IDs that map to the public methods also drive connects and disconnects.
 */
package com.elvedor.android.base

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welnotix.android.cloudapi.config.RoomType
import com.welnotix.android.cloudapi.data.EventParam
import com.welnotix.android.framework.ShowConfig
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.base.BaseModule
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.ModuleID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.NetConnectStatusManager
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.RoomLoadTimeHelper
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.okhttp.utils.IDataPoolHandleImpl
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.framework.utils.report.socket_connect
import com.welnotix.android.framework.utils.report.socket_connecterror
import com.welnotix.android.framework.utils.report.socket_disconnect
import com.welnotix.android.framework.utils.report.socket_status
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.sdk.lib.http.HttpRequest
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import io.socket.engineio.client.Transport
import org.json.JSONObject
import java.lang.reflect.Method
import java.net.URISyntaxException
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.HashMap
import java.util.Random

/**
 * 长连接模块(基于socket.io)
 */

open class PPLiveModel : BaseModule(), Handler.Callback, NetConnectStatusManager.OnNetListener {

    private val logTag = "PPLiveModel2"
    /**
     * Set at the start of each connect attempt, and the connect latency, the first-connect time
     * and the disconnect duration are all measured from it.
     */
    private var startTime = 0L
    /**
     * Cleared for each attempt in beginConnectAttempt, so socket_first_connect is tracked at most
     * once per attempt even if connect fires again.
     */
    private var firstConnectReported = false
    /**
     * Room of the latest attempt, and msgReconnect reconnects to it. Unlike ROOM_ID it takes
     * whatever switchSocketUrlReconect receives, including null.
     */
    private var currentRoomId: Long? = 9001L
    /**
     * Turns elapsed milliseconds divided by 1000 into seconds cut down to one decimal with no
     * grouping: 2370 ms gives 2.37, which prints as "2.3".
     */
    private val secondsFormat = NumberFormat.getNumberInstance().apply {
        maximumFractionDigits = 1
        isGroupingUsed = false
        roundingMode = RoundingMode.DOWN
    }

    /**
     * The socket listeners post here, and handleMessage is the callback, so parsing, tracking and
     * reconnects run on the main thread rather than on socket threads.
     */
    private val handler: Handler = Handler(Looper.getMainLooper(), this)
    private var socket: Socket? = null
    /**
     * Base address of the latest attempt with no query string. The listeners force-unwrap it, so
     * switchSocketUrlReconect sets it before connectSocket registers them.
     */
    var socketUrl: String? = null
        private set
    /**
     * Counts scheduled retries and picks the delay tier in scheduleReconnect. It is reset to 0 on
     * connect, on every incoming message and in onAvailable.
     */
    private var errorCount: Int = 0

    /**
     * Candidate addresses, loaded from the comma-separated socket point property on the first
     * connect error and kept after that.
     */
    var arrRoutes: Array<String>? = null

    /**
     * Room id written into reported events. Only non-null ids replace it.
     */
    var ROOM_ID = 9001L

    //SOCKET 地址
    private var webSocketUrl = ""

    //param
    private val roomIdParam = "room_id"
    private val accessTokenParam = "access_token"
    private val platformParam = "platform"
    private val versionParam = "version"
    private val disableVerifyParam = "disable_verify"

    //msg
    private val msgParse = 5
    /**
     * These are the Handler what codes dispatched in handleMessage. A queued msgReconnect also
     * marks that a retry is already scheduled, which onAvailable and onLost check.
     */
    private val msgReconnect = 6
    private val msgConnectError = 7
    private val msgDisconnect = 8

    /**
     * Set just before a handler-driven reconnect. On the next connect, sendStatisticsInfo uses the
     * current time as the enter time instead of the live start time, then clears it.
     */
    private var reconnectPending = false
    /**
     * Delay in milliseconds for the first ten retries. Later tiers use fixed literals.
     */
    private val retryDelay = 2000
    /**
     * Applied to the socket's manager through io().timeout. When it runs out, connect_timeout
     * reaches onErrorListener.
     */
    private val connectTimeout = 25000L

    /**
     * Built once by getOpts and reused by every socket this module creates.
     */
    private var options: IO.Options? = null

    /**
     * Runs when the connection opens: it enables parsing, reports the status and the latency,
     * saves the working route as the default, resets retries and emits client statistics.
     */
    private val onConnectListener: Emitter.Listener = Emitter.Listener {
        LiveEventBus.get<Any>(IssueKey.PP_ISSUE_SOCKET_CONNECT_SUCCEED.name).post(null)
        PPLiveMessageParseUtils.parseEnabled = true
        LogUtils.info(logTag, "onConnect url = $socketUrl")

        val eventParam = EventParam()
        eventParam.event = socket_status
        eventParam.event_type = socket_connect
        eventParam.room_id = ROOM_ID.toString()
        eventParam.content = socketUrl!!
        MemeReporter.getInstance().i(eventParam)

        val socketConnectTime = System.currentTimeMillis() - startTime
        SensorsUtils.currentInstance.reportSocketEventTime(0, socketUrl, socketConnectTime)
        //连接成功  设置默认地址
        if (webSocketUrl.isNotEmpty()) {
            // Saves a route picked after an error, or the default loaded in connectWebSocket.
            // Clearing the field makes the next connectWebSocket read the saved default again.
            ShowConfig.setWebSocketUrl(webSocketUrl)
            webSocketUrl = ""
        }
        // Restarts the backoff at the 2 s tier for any later failure.
        errorCount = 0

        sendStatisticsInfo()

        trackFirstConnect()
        //上报socket连接耗时
        RoomLoadTimeHelper.reportSocketFirstTime(true, socketUrl!!)
        //建立连接
        IDataPoolHandleImpl.getInstance().putValue("socket connect", "socket连接成功\n时间"+ TimeUtils.formatTime(System.currentTimeMillis(), TimeUtils.DateFormat.HH_MM_SS_SSS))
    }

    /**
     * Stops parsing and reports the drop. The analytics event is sent on the main thread through
     * msgDisconnect, and removing the queued copy first keeps only one pending. No retry is
     * scheduled from here.
     */
    private val onDisconnectListener: Emitter.Listener = Emitter.Listener {
        PPLiveMessageParseUtils.parseEnabled = false
        LogUtils.info(logTag, "onDisconnect")
        val eventParam = EventParam()
        eventParam.event = socket_status
        eventParam.event_type = socket_disconnect
        eventParam.room_id = ROOM_ID.toString()
        eventParam.content = socketUrl!!
        MemeReporter.getInstance().e(eventParam)
        handler?.removeMessages(msgDisconnect)
        handler?.sendEmptyMessage(msgDisconnect)
        //关闭连接
        IDataPoolHandleImpl.getInstance().putValue("socket close", "socket关闭\n时间"+ TimeUtils.formatTime(System.currentTimeMillis(), TimeUtils.DateFormat.HH_MM_SS_SSS))

    }

    /**
     * For each new transport, hooks requestHeaders so the handshake's User-Agent is replaced by a
     * fixed browser string plus the app suffix. Arguments that are not a Transport are ignored.
     */
    private val onTransportListener: Emitter.Listener = Emitter.Listener {
        val transport: Transport = it[0] as? Transport ?: return@Listener
        LogUtils.info(logTag, "headers = $transport")
        transport.on("requestHeaders", Emitter.Listener {
            // Header values are lists of strings, so the User-Agent is set as a one-element list.
            val headers = it[0] as? MutableMap<Any, Any?> ?: return@Listener
            headers["User-Agent"] =
                listOf("Mozilla/5.0 (Linux; U; Android 2.3.6; en-us; Nexus S Build/GRK39F) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1" + EnvironmentUtils.getUserAgentSuffix())
            LogUtils.info(logTag, "headers = $headers")
        })
        //添加头部信息
        IDataPoolHandleImpl.getInstance().putValue("socket header", "socket添加头部信息\n时间"+ TimeUtils.formatTime(System.currentTimeMillis(), TimeUtils.DateFormat.HH_MM_SS_SSS))
    }

    /**
     * Registered for both connect_error and connect_timeout. It logs the stack trace when the
     * argument is a Throwable, reports the failure, and posts msgConnectError so the main thread
     * switches route and retries.
     */
    private val onErrorListener: Emitter.Listener = Emitter.Listener {
        PPLiveMessageParseUtils.parseEnabled = false
        var errorInfo = "onConnectError msg is null"
        if (it[0] is Throwable) {
            errorInfo = Log.getStackTraceString(it[0] as Throwable)
        }
        LogUtils.info(logTag, "onConnectError :$errorInfo")
        reportError(errorInfo)
        RoomLoadTimeHelper.reportSocketFirstTime(false, socketUrl!!)
        handler?.removeMessages(msgConnectError)
        handler?.sendEmptyMessage(msgConnectError)

        IDataPoolHandleImpl.getInstance().putValue("socket error", "socket由于错误关闭\n时间"+ TimeUtils.formatTime(System.currentTimeMillis(), TimeUtils.DateFormat.HH_MM_SS_SSS))

    }
    /**
     * Any incoming message shows the link works, so the retry counter resets. The payload goes to
     * handleMessage, where only JSONObject payloads reach doParse.
     */
    private val onMessageListener: Emitter.Listener = Emitter.Listener {
        errorCount = 0
        val msg = Message()
        msg.what = msgParse
        msg.obj = it[0]
        handler?.sendMessage(msg)
    }

    /**
     * Registers for network changes for the module's lifetime, so onAvailable and onLost arrive.
     */
    init {
        NetConnectStatusManager.addListener(this)
    }

    /**
     * Builds "?key=value&..." from the room, the token if present, the platform and the version,
     * skipping empty values. Keys come in HashMap order. A null room is written as the text
     * "null".
     */
    private fun buildQueryParams(roomId: Long?): String {
        val paramsMap = HashMap<String, String>()
        paramsMap[roomIdParam] = roomId.toString()
        val accessToken = Cache.getAccessToken()
        if (!StringUtils.isEmpty(accessToken)) {
            paramsMap[accessTokenParam] = accessToken
        }
        paramsMap[platformParam] = "Android"
        paramsMap[versionParam] = EnvironmentUtils.Config.getVersionName()
        val params = StringBuilder()
        params.append("?")
        for (key in paramsMap.keys) {
            val value = paramsMap[key]
            if (value == null || StringUtils.isEmpty(value.toString())) {
                continue
            }
            params.append("$key=${value.toString()}&")
        }
        // Drops the last character, the trailing '&'. room_id is always added, so at least one
        // pair comes before it. For example, room 42 with no token gives
        // "?room_id=42&platform=Android&version=..." in some key order.
        val paramString = params.substring(0, params.toString().length - 1)
        // The logged copy masks the token value.
        LogUtils.info(logTag, "switchSocketUrlReconect,param:${paramString.replace(Regex("$accessTokenParam=[^&]*"), "$accessTokenParam=***")}")
        return paramString
    }

    /**
     * Synchronized with disconnectSocket, so creating the socket and swapping the field never
     * interleave with a teardown. A malformed address throws URISyntaxException, which queues a
     * retry with the same route.
     */
    private fun connectSocket(socketUrl: String?, param: String?) {
        synchronized(this) {
            try {
                socket = IO.socket(socketUrl + param, getOpts())?.run {
                    this.io()?.timeout(connectTimeout)
                    this
                }
                socket?.on("connect", onConnectListener)
                socket?.on("transport", onTransportListener)
                socket?.on("disconnect", onDisconnectListener)
                socket?.on("connect_error", onErrorListener)
                socket?.on("connect_timeout", onErrorListener)
                socket?.on("message", onMessageListener)
                socket?.connect()
            } catch (e: URISyntaxException) {
                scheduleReconnect()
                e.printStackTrace()
            }
        }
    }

    /**
     * Removes every listener before disconnecting. A deliberate teardown therefore fires no
     * onDisconnectListener, so trackDisconnect only records drops that were not asked for.
     */
    private fun disconnectSocket() {
        synchronized(this) {
            if (socket == null) {
                return
            }
            LogUtils.info(logTag, "disconnectSocket")
            socket?.off("connect", onConnectListener)
            socket?.off("transport", onTransportListener)
            socket?.off("disconnect", onDisconnectListener)
            socket?.off("connect_error", onErrorListener)
            socket?.off("connect_timeout", onErrorListener)
            socket?.off("message", onMessageListener)
            socket?.disconnect()
            socket = null
        }
    }

    /**
     * Runs on the main thread. It picks a delay from errorCount as it was before this call: 0–9
     * wait 2 s, 10–19 wait 3 s, 20–29 wait 4 s, 30–49 wait 5 s with a toast, and 50 or more stop.
     * Removing any queued msgReconnect first keeps one pending retry. For example, with errorCount
     * 12 a retry is queued for 3000 ms and the count becomes 13.
     */
    private fun scheduleReconnect() {
        LogUtils.info(logTag, "disconnectedAndReconnect  mErrorCount = $errorCount")
        Manager.getInstance().postToMainThread(Runnable {
            when {
                errorCount < 10 -> {
                    handler?.removeMessages(msgReconnect)
                    handler?.sendEmptyMessageDelayed(msgReconnect, retryDelay.toLong())
                    //前10次 每次间隔2s重连一次
                    IDataPoolHandleImpl.getInstance().putValue("socket reconnect $errorCount", "socket尝试重连 第${errorCount}次\n时间"+ TimeUtils.formatTime(System.currentTimeMillis(), TimeUtils.DateFormat.HH_MM_SS_SSS))

                }
                errorCount < 20 -> {
                    handler?.removeMessages(msgReconnect)
                    handler?.sendEmptyMessageDelayed(msgReconnect, 3000)
                    //第10-20次 每次间隔3s重连一次
                    IDataPoolHandleImpl.getInstance().putValue("socket reconnect $errorCount", "socket尝试重连 第${errorCount}次\n时间"+ TimeUtils.formatTime(System.currentTimeMillis(), TimeUtils.DateFormat.HH_MM_SS_SSS))

                }
                errorCount < 30 -> {
                    handler?.removeMessages(msgReconnect)
                    handler?.sendEmptyMessageDelayed(msgReconnect, 4000)
                    //第20-30次 每次间隔4s重连一次
                    IDataPoolHandleImpl.getInstance().putValue("socket reconnect $errorCount", "socket尝试重连 第${errorCount}次\n时间"+ TimeUtils.formatTime(System.currentTimeMillis(), TimeUtils.DateFormat.HH_MM_SS_SSS))

                }
                // No retry is queued and the count is not raised, so attempts stop until a
                // connect, a message, onAvailable or an explicit connect call starts them again.
                errorCount >= 50 -> {
                    IDataPoolHandleImpl.getInstance().putValue("socket reconnect $errorCount", "socket尝试重连 到达重连上限\n时间"+ TimeUtils.formatTime(System.currentTimeMillis(), TimeUtils.DateFormat.HH_MM_SS_SSS))
                    SensorsUtils.currentInstance
                        .reportSocketReconnect(0, "$socketUrl  重连次数$errorCount" + Log.getStackTraceString(Exception("调用堆栈")))
                    PromptUtils.showToast("网络连接出错,请检查您的网络链接")
                    reportError("到达重连上限")
                    return@Runnable
                }
                else -> {
                    // This branch covers counts 30 through 49.
                    handler?.removeMessages(msgReconnect)
                    handler?.sendEmptyMessageDelayed(msgReconnect, 5000)
                    //第30次以后 每次间隔5s重连一次
                    PromptUtils.showToast("网络连接出问题了,正在尝试重连...")
                    IDataPoolHandleImpl.getInstance().putValue("socket reconnect $errorCount", "socket尝试重连 第${errorCount}次\n时间"+ TimeUtils.formatTime(System.currentTimeMillis(), TimeUtils.DateFormat.HH_MM_SS_SSS))

                }
            }
            // Raised after the tier is chosen, so the first call uses tier 0–9 with count 0.
            errorCount++
            SensorsUtils.currentInstance
                .reportSocketReconnect(0, "$socketUrl  重连次数$errorCount" + Log.getStackTraceString(Exception("调用堆栈")))
        })

    }

    /**
     * Runs after each connect error. Routes are loaded only while arrRoutes is null, and an empty
     * property keeps it null so the load is tried on the next error. The picked route lands in
     * webSocketUrl, which connectWebSocket then uses because it is not empty.
     */
    private fun chooseRouteAndReconnect() {
        //route中取一个线路
        if (arrRoutes == null) {
            val socketFlint = PropertiesUtils.getSocketFlint()
            val socketUrl = socketFlint.getSocket_network_point_v2()
            if (!TextUtils.isEmpty(socketUrl)) {
                // Entries are split on commas only, and surrounding spaces are kept.
                arrRoutes = socketUrl.split(",").toTypedArray()
            }
        }
        chooseSocketRoute()
        scheduleReconnect()
    }

    /**
     * Picks one route uniformly at random and may pick the current one again. A one-element array
     * is used directly, and an empty array leaves webSocketUrl unchanged.
     */
    private fun chooseSocketRoute() {
        arrRoutes?.let {
            if (it.isNullOrEmpty()) {
                return
            }
            webSocketUrl = if (it.size == 1) {
                it[0]
            } else {
                it[Random().nextInt(it.size)]
            }
        }


    }

    private fun isAppInBackground(context: Context): Boolean {
        var isInBackground = false
        val am = context
            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningProcesses = am.runningAppProcesses
        for (processInfo in runningProcesses) {
            if (processInfo.processName == context.packageName) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    Log.e("yyyyyy", processInfo.processName + "后台")
                    isInBackground = true
                } else {
                    Log.e("yyyyyy", processInfo.processName + "前台")
                    isInBackground = false
                }
                break
            }
        }
        return isInBackground
    }

    fun doParse(data: JSONObject) {
    }

    /**
     * Resets the timing baseline and the first-connect flag before each connect. A null room still
     * replaces currentRoomId but leaves ROOM_ID as it was.
     */
    private fun beginConnectAttempt(roomId: Long?) {
        currentRoomId = roomId
        if (roomId != null) ROOM_ID = roomId
        startTime = System.currentTimeMillis()
        firstConnectReported = false
    }

    /**
     * Emits {"action":"statistics.info","data":{...}} on "message" right after connect. Any
     * exception while building the payload is swallowed and nothing is sent. Nothing is sent
     * either when socket is null.
     */
    private fun sendStatisticsInfo() {
        try {
            val payload = JSONObject()
            payload.put("action", "statistics.info")
            val data = JSONObject()

            // After a handler-driven reconnect, the enter time is now instead of the original live
            // start, and the flag is cleared so later connects use the start time.
            if (reconnectPending) {
                data.put(SensorsConfig.EnterTime, System.currentTimeMillis())
                reconnectPending = false
            } else {
                data.put(SensorsConfig.EnterTime, LiveCommonData.getStartTime())
            }
            data.put(SensorsConfig.DeviceId, EnvironmentUtils.GeneralParameters.getDeviceId())
            data.put("starId", currentRoomId)
            val userId = UserUtils.getUserId()
            // The user id is only included when positive.
            if (userId > 0) {
                data.put("user_memeid", userId.toString())
            }
            val application = BaseApplication.getApplication()
            val applicationContext = application.applicationContext
            data.put(
                "roomType",
                if (LiveCommonData.getRoomType() == RoomType.MOBILE) "Mobile" else "PC"
            )
            if (!TextUtils.isEmpty(SensorsConfig.VideoChannel)) {
                data.put("video_channel",SensorsConfig.VideoChannel)
            }

            data.put(SensorsConfig.Followed, if (LiveCommonData.isShown()) "true" else "false")
            // The escaped dollar puts literal "$"-prefixed keys into the JSON.
            data.put("\$screen_height", DisplayUtils.getScreenHeight())
            data.put("\$screen_width", DisplayUtils.getScreenWidth())
            data.put("\$network_type", EnvironmentUtils.Network.getNetworkType())
            data.put("\$manufacturer", if (Build.MANUFACTURER != null) Build.MANUFACTURER else "UNKNOWN")
            val tManager = applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val carrierInfo = tManager.getSimOperator()
            if (!TextUtils.isEmpty(carrierInfo)) {
                data.put("\$carrier", carrierInfo)
            }
            data.put("client_type", "Android")
            data.put("\$os_version", if (Build.VERSION.RELEASE != null) Build.VERSION.RELEASE else "UNKNOWN")
            data.put("\$os", "Android")
            data.put("\$model", if (Build.MODEL != null) Build.MODEL else "UNKNOWN")
            data.put("packageName", EnvironmentUtils.getPackageName())
            data.put("channel", EnvironmentUtils.Config.getChannel())
            val sensorAnalytics = SensorsDataAPI.sharedInstance()
            // Copies the analytics app id from the super properties only when it is set.
            val appId = sensorAnalytics.superProperties.opt("\$app_id")
            if (appId != null) {
                data.put("\$app_id", appId)
            }
            data.put(
                "\$app_version",
                applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0).versionName
            )
            payload.put("data", data)
            val message = payload.toString()
            socket?.emit("message", message)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Logs every connect's duration. The tracked event carries the duration as a formatted string,
     * such as "2.3" for 2370 ms.
     */
    private fun trackFirstConnect() {
        LogUtils.error("tags",
            "socket连接时间：${secondsFormat.format((System.currentTimeMillis() - startTime) / 1_000.0)}秒"
        )

        // Only the first connect after beginConnectAttempt is tracked, and later connects on the
        // same attempt are skipped.
        if (!firstConnectReported) {

            firstConnectReported = true
            val props = JSONObject()
            try {
                props.put(
                    "first_connect_time",
                    secondsFormat.format((System.currentTimeMillis() - startTime) / 1_000.0)
                )
                    .put("room_id", currentRoomId)
                    .put("platform", "Android")
            } catch (_: Exception) {
            }
            SensorsDataAPI.sharedInstance(BaseApplication.appContext).track("socket_first_connect", props)
        }
    }

    /**
     * Sends the seconds since the attempt began, not since the connect, together with the room and
     * the platform.
     */
    private fun trackDisconnect() {
        val props = JSONObject()
        try {
            props.put(
                "sec",
                secondsFormat.format((System.currentTimeMillis() - startTime) / 1_000.0)
            ).put("room_id", currentRoomId)
                .put("platform", "Android")
        } catch (_: Exception) {
        }
        SensorsDataAPI.sharedInstance(BaseApplication.appContext).track("socket_disconnect_ts", props)
    }

//连接
    fun connectWebSocket(roomId: Long?) {
        // A null room shows a toast and reports the error, and no retry is queued.
        if (roomId == null) {
            PromptUtils.showToast("房间号为空")
            LogUtils.info(logTag, "roomId ==null")
            reportError("房间号为空")
            return
        }
        LogUtils.info(logTag, "connectWebSocket")
        // Empty means no route is pending, so the saved default is used. A route picked after an
        // error stays here until a connect succeeds.
        if (TextUtils.isEmpty(webSocketUrl)) {
            webSocketUrl = ShowConfig.getWebSocketUrl()
        }
        this.switchSocketUrlReconect(webSocketUrl, roomId)
    }

    /**
     * Delegates to onAvailable: unless a retry is already queued, it resets the counter and queues
     * an immediate msgReconnect, which does nothing if the socket is connected.
     */
    fun checkWebSocketStatus() {
        onAvailable()
    }

    /**
     * Tears down the old socket, records the address, resets the timing and connects. socketUrl is
     * set before the new listeners can fire. Any exception queues a retry and is reported.
     */
    fun switchSocketUrlReconect(socketUrl: String?, roomId: Long?) {
        LogUtils.info(logTag, "switchSocketUrlReconect:" + socketUrl + "  roomId=" + roomId)
        try {
            disconnectSocket()
            this.socketUrl = socketUrl
            beginConnectAttempt(roomId)
            connectSocket(socketUrl, buildQueryParams(roomId))
        } catch (e: Exception) {
            scheduleReconnect()
            LogUtils.error("switchSocketUrlReconect", Log.getStackTraceString(e))
            reportError("错误堆栈：" + Log.getStackTraceString(e))
        }
    }

    /**
     * Clears queued reconnect, parse and error messages so no pending retry revives the link. A
     * queued msgDisconnect is left in place. A later onAvailable can still reconnect to
     * currentRoomId.
     */
    fun disconnectWebSocket() {
        LogUtils.info(logTag, "disconnectWebSocket")
        //清除消息，断开socket
        handler?.removeMessages(msgReconnect)
        handler?.removeMessages(msgParse)
        handler?.removeMessages(msgConnectError)
        this.disconnectSocket()

    }

    /**
     * A full teardown followed by a fresh connect to the given room, with the same null-room check
     * as connectWebSocket.
     */
    fun reconnectWebSocket(roomId: Long?) {
        LogUtils.info(logTag, "reconnectWebSocket")
        this.disconnectWebSocket()
        this.connectWebSocket(roomId)
    }

    /**
     * Created on first use. A single OkHttp client serves as both the call factory and the
     * WebSocket factory, and only the websocket transport is allowed.
     */
    fun getOpts(): IO.Options? {
        if (options == null) {
            val okHttpClient = HttpRequest.getClient()
            options = IO.Options().apply {
                //默认的协议为websocket
                callFactory = okHttpClient
                webSocketFactory = okHttpClient
                transports = arrayOf("websocket")
            }
        }
        return options
    }

    override fun getModuleId(): ModuleID? {
        return ModuleID.PP_LIVE_SOCKET
    }

    /**
     * Commands are bound to methods by name, so renaming any of these four public methods breaks
     * command dispatch.
     */
    override fun registerCommands(commandMap: Map<CommandID, Method>?) {
        CommandMapBuilder.create(this, commandMap)
            .add(CommandID.PP_CONNECT_SOCKET, "connectWebSocket")
            .add(CommandID.PP_RECONNECT_SOCKET, "reconnectWebSocket")
            .add(CommandID.PP_DISCONNECT_SOCKET, "disconnectWebSocket")
            .add(CommandID.PP_CHECK_WEB_SOCKET_STATUS, "checkWebSocketStatus")
    }

    /**
     * When the network returns, the counter resets and a reconnect is queued at once, unless a
     * retry is already pending.
     */
    override fun onAvailable() {

        if (!handler?.hasMessages(msgReconnect)!!) {
            errorCount = 0
            handler?.sendEmptyMessage(msgReconnect)
        }
    }

    /**
     * Cancels the queued retry while offline. errorCount is kept.
     */
    override fun onLost() {
        if (handler?.hasMessages(msgReconnect)!!) {
            handler?.removeMessages(msgReconnect)
        }
    }

    /**
     * Returns false for every message.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            msgParse -> {
                if (msg?.obj != null && (msg.obj is JSONObject)) {
                    var json: JSONObject = msg.obj as JSONObject
                    LogUtils.debug(logTag, "json:$json")
                    doParse(json)
                }
            }
            msgDisconnect -> {
                trackDisconnect()
            }
            msgReconnect -> {
                //如果socket连接着状态，就不用去处理了
                if (socket != null && socket!!.connected()) {
                    return false
                }
                // Past 30 failures, each retry is also reported along with the app's foreground or
                // background state.
                if (errorCount > 30) {
                    reportError("${if (ActivityBackgroundManager.instance.isInBackground()) "后台" else "前台"}socket断开连接，进行重连")
                }
                // Marks the attempt so the next statistics payload uses the current time as the
                // enter time.
                reconnectPending = true
                connectWebSocket(currentRoomId)
            }
            // A connect error does not retry directly: a new route is picked first, and then
            // scheduleReconnect queues msgReconnect.
            msgConnectError -> {
                //网络连接异常的时候，切换线路并重连
                chooseRouteAndReconnect()
            }
        }
        return false
    }

    /**
     * Sends an error-level socket_status event carrying the current address, the retry count and
     * the given text.
     */
    fun reportError(errorData: String) {
        val eventParam = EventParam()
        eventParam.room_id = ROOM_ID.toString()
        eventParam.event = socket_status
        eventParam.event_type = socket_connecterror
        eventParam.content = "当前地址：$socketUrl   errorCount=$errorCount     errorInfo:$errorData"
        MemeReporter.getInstance().e(eventParam)
    }

    override fun onCapabilitiesChanged(type: NetConnectStatusManager.NetConnectType) {
    }


}
