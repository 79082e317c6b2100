/*
 * Keeps one socket.io connection for a game room, built from a configured base address plus a
 * query of room id, token, platform and app version. Commands connect, reconnect and disconnect
 * it, and each of them first closes any earlier socket under the same lock used to open one.
 * Incoming message events are posted to a Handler, so parsing runs on that Handler's thread
 * instead of the socket's. After three connect errors or timeouts the module closes the socket and
 * moves on to the next spare address, cycling through the spare list.
 */
package com.welnotix.android.framework.modules.socket

import android.os.Handler
import android.os.Message
import com.welnotix.android.framework.ShowConfig
import com.welnotix.android.framework.base.BaseModule
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.ModuleID
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.LiveMessageParseUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import java.lang.reflect.Method
import java.net.URISyntaxException
import org.json.JSONObject

class GameSocketModule : BaseModule(), Handler.Callback {
    private val tag = GameSocketModule::class.java.simpleName

    private val socketPath = "ultraman"
    private val roomIdKey = "room_id"
    private val accessTokenKey = "access_token"
    private val platformKey = "platform"
    private val versionKey = "v"
    private val logJsonWhat = 4
    private val socketMessageWhat = 5
    private val reconnectWhat = 6
    private val errorWhat = 7
    /**
     * Set by connectWebSocket and reconnectWebSocket before any listener is registered, so the
     * fallback path in connectErrorListener can always read it.
     */
    private lateinit var mRoomId: java.lang.Long
    private var connectErrorCount: Int = 0 // 连接错误次数 超过3次备用地址
    private val connectTimeoutMs: Int = 5000  // 最大连接时间
    private val socketTimeoutMs = 10000L // 服务器断开时间
    /**
     * Points at the next spare address to try and wraps back to 0 past the end of the list.
     */
    private var spareUrlIndex = 0

    private var socket: Socket? = null
    private val messageHandler: Handler
    private var currentUrl = ""


    init {
        // Handler(callback) binds to the Looper of the thread that constructs this module;
        // handleMessage runs there.
        this.messageHandler = Handler(this)
    }

    private val connectListener = object : Emitter.Listener {
        override fun call(vararg os: Any?) {
            LogUtils.debug(tag, "onConnect")
        }
    }

    private val disconnectListener = object : Emitter.Listener {
        override fun call(vararg args: Any?) {
            LogUtils.debug(tag, "onDisconnect")
        }
    }

    private val connectErrorListener = object : Emitter.Listener {
        override fun call(vararg os: Any?) {
            // Connect timeouts are registered to this listener too, so they count toward the same
            // limit.
            connectErrorCount++
            LogUtils.debug(tag, "onConnectError+" + os[0].toString() + "   " + connectErrorCount + "次  mCurrentUrl=" + currentUrl)
            // Example with two spare addresses: the third error connects to spare[0] and sets the
            // index to 1, the next three errors use spare[1], and the three after that reset the
            // index to 0.
            if (connectErrorCount >= 3) {
                val spare = ShowConfig.getGameSocketSpareUrls()
                if (spare.isNotEmpty()) {
                    closeSocket()
                    if (spareUrlIndex > spare.size - 1) spareUrlIndex = 0
                    val url = spare[spareUrlIndex]
                    connectSocket(url, buildSocketUrl(mRoomId))
                    spareUrlIndex++
                }
                // The counter resets even when no spare address is configured, so with no spares
                // the counting simply starts over.
                connectErrorCount = 0
            }
        }
    }

    private val messageListener = object : Emitter.Listener {
        override fun call(vararg os: Any?) {
            val message = Message()
            message.what = socketMessageWhat
            // Only the first event argument is forwarded; handleMessage ignores it unless it is a
            // JSONObject.
            message.obj = os[0]
            messageHandler.sendMessage(message)
        }
    }

    // TODO 日志线上删除
    private val logJsonListener = object : Emitter.Listener {
        override fun call(vararg os: Any?) {
            val message = Message()
            message.what = logJsonWhat
            message.obj = os[0]
            messageHandler.sendMessage(message)
        }
    }

    /**
     * For room 42 this gives "ultraman?room_id=42&access_token=" followed by the token, then
     * "&platform=Android&v=" and the version name.
     */
    private fun buildSocketUrl(roomId: java.lang.Long): String {
        val socketPath = "$socketPath"
        val roomId = "$roomIdKey=$roomId"
        val accessId = "$accessTokenKey=${UserUtils.getTokenKey()}"
        val platform = "$platformKey=Android"
        val v = "$versionKey=${EnvironmentUtils.Config.getVersionName()}"
        return "$socketPath?$roomId&$accessId&$platform&$v"
    }

    /**
     * Locks on this, like closeSocket, so opening and closing a socket never interleave.
     */
    private fun connectSocket(socketUrl: String, param: String) {
        synchronized(this) {
            try {
                currentUrl = socketUrl
                // The trailing slash keeps the base address and the "ultraman" path from running
                // together.
                if (!currentUrl.endsWith("/")) {
                    currentUrl += "/"
                }

                val url = "$currentUrl$param"
                // 参数中含有access_token，日志只输出地址
                LogUtils.debug(tag, "connectWebSocket+$currentUrl")
                this.socket = IO.socket(url)
                if (null != this.socket) {
                    // This is the socket.io connection timeout; a timeout fires
                    // EVENT_CONNECT_TIMEOUT and is counted as a connect error.
                    this.socket!!.io().timeout(socketTimeoutMs)
                    this.socket!!.on(Socket.EVENT_CONNECT, this.connectListener)
                        .on(Socket.EVENT_DISCONNECT, this.disconnectListener)
                        .on(Socket.EVENT_CONNECT_ERROR, this.connectErrorListener)
                        .on(Socket.EVENT_CONNECT_TIMEOUT, this.connectErrorListener)
                        .on(Socket.EVENT_MESSAGE, this.messageListener)
                    this.socket!!.connect()
                }

            } catch (e: URISyntaxException) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Removing the listeners first stops late events from the old socket from affecting the error
     * counter or the message flow.
     */
    private fun closeSocket() {
        synchronized(this) {
            if (null != this.socket) {
                this.socket!!.off(Socket.EVENT_CONNECT, this.connectListener)
                this.socket!!.off(Socket.EVENT_DISCONNECT, this.disconnectListener)
                this.socket!!.off(Socket.EVENT_CONNECT_ERROR, this.connectErrorListener)
                this.socket!!.off(Socket.EVENT_CONNECT_TIMEOUT, this.connectErrorListener)
                this.socket!!.off(Socket.EVENT_MESSAGE, this.messageListener)
                this.socket!!.disconnect()
            }
            this.socket = null
        }
    }


    override fun getModuleID(): ModuleID {
        return ModuleID.GAME_SOCKET
    }

    /**
     * 连接链接socket
     */
    fun connectWebSocket(roomId: java.lang.Long) {
        LogUtils.debug(tag, "connectWebSocket")
        // Closing first keeps at most one live socket held by this module.
        closeSocket()
        this.mRoomId = roomId
        // A new connection always starts from the primary address, leaving any spare address
        // chosen earlier.
        val currentUrl = ShowConfig.getGameSocketUrl()
        connectSocket(currentUrl, buildSocketUrl(roomId))
    }

    /**
     * 使用当前地址重连socket
     */
    fun reconnectWebSocket(roomId: java.lang.Long) {
        LogUtils.debug(tag, "reconnectWebSocket")
        closeSocket()
        this.mRoomId = roomId
        // currentUrl may be a spare address chosen by the fallback path, so a reconnect stays on
        // the address last used.
        connectSocket(currentUrl, buildSocketUrl(roomId))
    }

    /**
     * 断开端口链接
     */
    fun disconnectWebSocket() {
        LogUtils.debug(tag, "disconnectWebSocket")
        closeSocket()
    }

    /**
     * Returning false also lets Handler's own handleMessage run after this callback.
     */
    override fun handleMessage(msg: Message): Boolean {
        return when (msg.what) {
            logJsonWhat -> {
                // 调试日志
                val json = msg.obj as JSONObject
                LogUtils.debug(tag, "json:$json")
                false
            }

            socketMessageWhat -> {
                if (msg.obj is JSONObject) {
                    val json = msg.obj as JSONObject
                    LogUtils.debug(tag, "json:$json")
                    // Parsing runs here on the Handler's thread, not on the socket's event thread.
                    LiveMessageParseUtils.parseMessage(json)
                }
                false
            }

            reconnectWhat -> {
                connectWebSocket(mRoomId)
                false
            }

            else -> {
                false
            }
        }
    }

    /**
     * The methods are given by name as strings, so those names must match the public functions
     * above.
     */
    protected override fun initCommandMap(commandMap: Map<CommandID, Method>?) {
        CommandMapBuilder.create(this, commandMap)
            .add(CommandID.CONNECT_GAME_SOCKET, "connectWebSocket")
            .add(CommandID.RECONNECT_GAME_SOCKET, "reconnectWebSocket")
            .add(CommandID.DISCONNECT_GAME_SOCKET, "disconnectWebSocket")
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
