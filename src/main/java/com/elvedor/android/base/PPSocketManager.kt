/*
 * Socket module for the pick feature. It opens one room-scoped websocket, builds its query string
 * from the room id, the cached access token, the platform and the app version, and announces each
 * successful connection on LiveEventBus. Incoming messages with what == 5 that carry a JSONObject
 * are consumed and passed to PPLiveMessageParseUtils.parseMessageObject.
 */
package com.elvedor.android.base

import android.os.Message
import android.text.TextUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.framework.ShowConfig
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.socket.SocketModule
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import org.json.JSONObject
import java.lang.reflect.Method

object PPSocketManager : SocketModule() {

    init {
        TAG = "PPSocketManager"
    }

    /**
     * Any existing socket is disconnected first, so at most one room connection is held at a time.
     * currentHost is filled from ShowConfig only when empty and is then reused on later calls.
     */
    @JvmStatic
    fun connectWebSocket(roomId: Long) {

        if (socket != null) {
            disconnectWebSocket()
        }
        this.roomId = roomId
        if (TextUtils.isEmpty(currentHost)) {
            currentHost = ShowConfig.getWebSocketUrl()
        }
        putDataPoolEntry("connectWebSocket", "currentHost: $currentHost $roomId")
        LogUtils.info(
            TAG,
            "connectWebSocket currentHost: $currentHost $roomId "
        )
        switchSocketUrlReconect(
            currentHost,
            this.roomId,
            false,
            false,
            StarRoomInfo.RoomExtraInfo()
        )
    }

    /**
     * Example: room 12 with token t gives pairs such as room_id=12, access_token=t,
     * platform=Android and version=<name>, joined by '&' after '?'. The order follows HashMap
     * iteration, not insertion order.
     */
    override fun buildQueryParams(
        roomId: Long?,
        isNearby: Boolean,
        disableVerify: Boolean,
        extraInfo: StarRoomInfo.RoomExtraInfo
    ): String {
        val params: MutableMap<String, Any?> = HashMap()
        params["room_id"] = "$roomId"
        val accessToken: String? = Cache.getAccessToken()
        if (!StringUtils.isEmpty(accessToken)) {
            params["access_token"] = accessToken
        }
        // platform is always non-empty, so at least one pair ends with '&', and the
        // trailing-character trim that follows never cuts the leading '?'.
        params["platform"] = "Android"
        params["version"] = EnvironmentUtils.Config.getVersionName()
        val builder = StringBuilder("?")
        for (key in params.keys) {
            val value: Any? = params[key]
            if (value == null || StringUtils.isEmpty(value.toString())) {
                continue
            }
            builder.append(key + "=" + value.toString() + "&")
        }
        //参数部分去掉最后的&
        val param: String = builder.substring(0, builder.toString().length - 1)
        // The access token is masked before logging
        val loggableParam = if (accessToken.isNullOrEmpty()) param else param.replace(accessToken, "***")
        LogUtils.info(TAG, "switchSocketUrlReconect,param:$loggableParam")
        putDataPoolEntry("switchSocketUrlReconect.param", param)
        return param
    }


    override fun registerCommands(commandMap: MutableMap<CommandID, Method?>?) {

    }

    override fun onConnectSucceed() {
        super.onConnectSucceed()
        // Posts null on the bus under the IssueKey's name, after the base module's own handling;
        // listeners only learn that a connection succeeded.
        LiveEventBus.get<Any>(IssueKey.PP_ISSUE_SOCKET_CONNECT_SUCCEED.name).post(null)
    }

    override fun interceptMessage(msg: Message?): Boolean {
        // Returning true marks the message as handled here; any other message, or a non-JSON
        // object, returns false.
        if (msg?.what == 5) {
            val msgObject = msg?.obj
            if (msgObject != null && msgObject is JSONObject) {
                LogUtils.info(TAG,"json:$msg")
                PPLiveMessageParseUtils.parseMessageObject(msgObject)
                return true
            }
        }
        return false
    }
}
