/*
 * Keeps one socket.io connection for private IM messages, opened on the first send with the
 * logged-in user's token and dropped on DISCONNECT_IM_SOCKET, on module destroy, or once
 * reconnection gives up. Messages sent before the link is up wait in pending, and the connect
 * listener sends them in order. Incoming "message" events are moved to the main thread and handed
 * to IMUtils. Every method that touches socket or pending, except emit, is synchronized on the
 * module, because both callers and the socket's listener callbacks reach them.
 */
package com.welnotix.android.framework.modules.socket;

import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.BaseModule;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.IMUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.core.download.Manager;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * 私信（好友 IM）长连接模块。
 * <p>
 * 第一次发送时按当前登录用户连上 {@link ShowConfig#getImSocketUrl()}；连上前发出的消息先排队，
 * 连上后依次发出。收到的消息交给 IMUtils 按 action 解析，以 IM_* 通知发出。DISCONNECT_IM_SOCKET 断开连接。
 */
public class IMSocketModule extends BaseModule {
    private static final String TAG = "IMSocketModule";
    /**
     * Used both for emitting and for listening, so outgoing and incoming messages share one event
     * name.
     */
    private static final String EVENT_MESSAGE = "message";

    /**
     * Null until connect() builds a socket, and set back to null by disconnect, by a failed build,
     * and when reconnection gives up, so the next send starts a fresh connection.
     */
    private Socket socket;
    /** 连接建立前要发出的消息（JSON 文本） */
    private final List<String> pending = new ArrayList<String>();

    @Override
    protected ModuleID getModuleId() {
        return ModuleID.IM_SOCKET;
    }

    @Override
    protected void registerCommands(Map<CommandID, Method> map) throws NoSuchMethodException {
        CommandMapBuilder.create(this, map)
                .add(CommandID.SEND_IM_MESSAGE, "sendMessage")
                .add(CommandID.DISCONNECT_IM_SOCKET, "disconnect");
    }

    /** IM 连接不因空闲被卸载 */
    @Override
    public long timeOutInMills() {
        return Long.MIN_VALUE;
    }

    @Override
    public void onDestroy() {
        // Queued messages and the connection are dropped before the base module is torn down.
        disconnect();
        super.onDestroy();
    }

    /** 发送一条 JSON 消息（如 IM.SendMessage 序列化的文本） */
    public synchronized void sendMessage(String json) {
        if (StringUtils.isEmpty(json)) {
            return;
        }
        // A socket that exists but is still connecting or reconnecting falls through: the message
        // is queued, connect() returns at once, and the EVENT_CONNECT listener sends it later.
        if (socket != null && socket.connected()) {
            emit(json);
            return;
        }
        pending.add(json);
        connect();
    }

    public synchronized void disconnect() {
        pending.clear();
        if (socket != null) {
            // off() removes this socket's listeners first, so no flush or dispatch runs for it
            // after it is dropped.
            socket.off();
            socket.disconnect();
            socket = null;
        }
    }

    private synchronized void connect() {
        // Only one socket at a time; a send made while it is being built just waits in pending.
        if (socket != null) {
            return;
        }
        String token = UserUtils.getTokenKey();
        // With no token there is nobody to connect as, so everything queued is discarded instead
        // of being kept for a later login.
        if (StringUtils.isEmpty(token)) {
            LogUtils.info(TAG, "not logged in, IM message dropped");
            pending.clear();
            return;
        }
        try {
            IO.Options opts = new IO.Options();
            // With 10 attempts starting 1 s apart and capped at 5 s, socket.io gives up after the
            // last try and fires EVENT_RECONNECT_FAILED.
            opts.forceNew = true;
            opts.reconnection = true;
            opts.reconnectionAttempts = 10;
            opts.reconnectionDelay = 1000;
            opts.reconnectionDelayMax = 5000;
            opts.transports = new String[]{"websocket"};
            opts.query = "access_token=" + token;
            socket = IO.socket(ShowConfig.getImSocketUrl(), opts);
            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Also fires after each successful reconnect, so messages queued while the
                    // link was down go out then.
                    flushPending();
                }
            });
            socket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogUtils.info(TAG, "IM socket connect error");
                }
            });
            // Captured so the reconnect-failed handler can tell whether this is still the current
            // socket; by then the field may hold a newer socket or null.
            final Socket current = socket;
            // Reconnect-failed is a Manager event, so it is registered on io(), not on the socket.
            current.io().on(io.socket.client.Manager.EVENT_RECONNECT_FAILED, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    onReconnectFailed(current);
                }
            });
            socket.on(EVENT_MESSAGE, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (args != null && args.length > 0 && args[0] != null) {
                        final String text = args[0].toString();
                        // Parsing and handling happen on the main thread, not on the socket's
                        // event thread.
                        Manager.getInstance().postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                dispatch(text);
                            }
                        });
                    }
                }
            });
            socket.connect();
        } catch (Exception e) {
            LogUtils.error(TAG, "IM socket failed: " + e);
            socket = null;
            pending.clear();
        }
    }

    private synchronized void flushPending() {
        for (String json : pending) {
            emit(json);
        }
        pending.clear();
    }

    private synchronized void onReconnectFailed(Socket failed) {
        // A late event from a socket that was already replaced or disconnected is ignored, because
        // off() on the socket does not remove this listener on its Manager.
        if (socket != failed) {
            return;
        }
        LogUtils.info(TAG, "IM socket reconnect failed");
        socket.off();
        socket = null;
        pending.clear();
    }

    private void emit(String json) {
        try {
            // The text is parsed into a JSONObject so it goes out as a JSON object, not a string;
            // text that does not parse is logged and skipped, and a flush carries on with the next
            // message.
            socket.emit(EVENT_MESSAGE, new JSONObject(json));
        } catch (Exception e) {
            LogUtils.error(TAG, "IM message is not JSON: " + e);
        }
    }

    /** 收到的消息按 action 交给 IMUtils 分发 */
    static void dispatch(String text) {
        IMUtils.dispatchMessage(text);
    }
}
