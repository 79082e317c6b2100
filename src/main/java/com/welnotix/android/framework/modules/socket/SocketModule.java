/*
 * Keeps one socket.io connection per live room and routes its traffic through a main-thread
 * Handler. switchSocketUrlReconect does the work for connectWebSocket and reconnectWebSocket: it
 * closes any old socket, records the host, room, near-by flag and extra info, builds a query
 * string and opens a websocket-only socket with the module's listeners. Incoming "message" events
 * are posted to the handler, which passes JSON payloads to LiveMessageParseUtils; reconnects, host
 * retries and disconnect reports go through the same handler. On connect, the module sends a
 * statistics packet, flushes queued outgoing messages and reports timings. Connect errors may
 * retry with a random configured host, and scheduleReconnect backs off linearly up to a configured
 * cap. The socket field is guarded by locking on the module; mErrorCount, the static currentHost
 * and the pending queue are shared between socket callbacks and the handler.
 */
package com.welnotix.android.framework.modules.socket;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.EventParam;
import com.welnotix.android.cloudapi.data.SocketFlint;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.framework.R;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.base.BaseModule;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.LiveMessageParseUtils;
import com.welnotix.android.framework.utils.RoomLoadTimeHelper;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.utils.okhttp.utils.IDataPoolHandleImpl;
import com.welnotix.android.framework.utils.report.MemeReportEventKt;
import com.welnotix.android.framework.utils.report.MemeReporter;
import com.welnotix.android.sdk.core.download.Manager;
import com.welnotix.android.sdk.lib.http.HttpRequest;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.PropertiesUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.util.SensorsDataUtils;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter.Listener;
import io.socket.engineio.client.Transport;

import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Command module and data-change observer; subclasses can hook in through interceptMessage and
 * onConnectSucceed.
 */
public class SocketModule extends BaseModule implements OnDataChangeObserver {
    public static final String PARAM_ROOM_ID = "room_id";
    public static final String PARAM_ACCESS_TOKEN = "access_token";
    public static final String CLIENT_ID = "client_id";
    public static final String PARAM_DISABLE_VERIFY = "disable_verify";
    public static final String PARAM_IS_NEARBY = "is_nearby";
    public static final String PARAM_PLATFORM = "platform";
    public static final String PARAM_VERSION = "version";
    public static final String PARAM_ENTER_FROM = "enter_from";
    /**
     * The MSG_* codes are the what-values handled by handler; MSG_RECONNECT_INTERVAL is instead a
     * millisecond step, not a message code.
     */
    public static final int MSG_RECEIVE = 5;

    public static final int MSG_RECONNECT = 6;
    public static final int MSG_ERROR_RECONNECT = 7;
    /**
     * The reconnect delay is max(1, mErrorCount) times this step: a count of 0 or 1 waits 5000 ms,
     * and a count of 3 waits 15000 ms.
     */
    public static final int MSG_RECONNECT_INTERVAL = 5000;
    public static final int MSG_DISCONNECT_TRACT = 8;
    public static NumberFormat upToOneEffectiveDecimalFormat;

    static {
        // Keeps at most one fraction digit, with no grouping, and truncates rather than rounds:
        // 12.37 becomes "12.3", and 1234.99 becomes "1234.9" (the separator follows the default
        // locale).
        upToOneEffectiveDecimalFormat = NumberFormat.getNumberInstance();
        upToOneEffectiveDecimalFormat.setMaximumFractionDigits(1);
        upToOneEffectiveDecimalFormat.setGroupingUsed(false);
        upToOneEffectiveDecimalFormat.setRoundingMode(RoundingMode.DOWN);
    }


    /**
     * Static, so every instance shares it; the constructor overwrites it from the
     * "connection_timeout" preference and openSocket applies it as the manager timeout.
     */
    public static long CONNECTION_TIMEOUT = 20 * 1000;

    /**
     * Holds the bare host of the latest connect attempt, without the query string; static, so
     * getSocketUrl and the reports see the last attempt of any instance.
     */
    public static String mSocketUrl;

    public static String TAG = "SocketModule";
    protected Socket socket = null;
    public IO.Options opts = null;
    /**
     * Lets socket_first_connect be tracked once per connect attempt; resetConnectTiming clears it
     * again.
     */
    public boolean isCurrentRoomLoadTimeReported = false;

    /**
     * Set only by the MSG_RECONNECT path; sendStatisticsInfo reads it to choose the enter time and
     * then clears it.
     */
    public boolean isReconnect;
    public boolean mIsNearBy;

    /**
     * Start time of the latest connect attempt, used for the connect, first-connect and disconnect
     * durations.
     */
    public long mStartTime;
    //重连接次数
    public int mErrorCount;
    protected long roomId;

    /**
     * Host for the next connect; when empty, connectWebSocket reads it from ShowConfig, and a
     * successful connect saves it back and clears it.
     */
    protected static String currentHost = "";
    public StarRoomInfo.RoomExtraInfo mExtraInfo;
    /**
     * Built without a Looper argument, so it runs on the creating thread's looper; socket
     * callbacks post here rather than handling work themselves.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (interceptMessage(msg)) {
                return;
            }
            switch (msg.what) {
                case MSG_RECEIVE:
                    // Payloads that are not JSONObject are dropped without logging.
                    if (msg.obj != null && msg.obj instanceof JSONObject) {
                        final JSONObject json = (JSONObject) msg.obj;
                        if (json != null) {
                            LogUtils.debug(TAG, "json:" + json.toString());
                            LiveMessageParseUtils.parseMessage(json);
                        }
                    }
                    break;
                case MSG_RECONNECT:
                    // A reconnect that arrives while already connected does nothing, so duplicate
                    // or late MSG_RECONNECT messages are harmless.
                    if (socket != null && socket.connected()) {
                        return;
                    }
                    // Reuses the room, near-by flag and extra info saved by the last
                    // switchSocketUrlReconect.
                    isReconnect = true;
                    connectWebSocket(roomId, mIsNearBy, mExtraInfo);
                    break;

                case MSG_ERROR_RECONNECT:
                    retryWithNextHost();
                    break;
                case MSG_DISCONNECT_TRACT:
                    reportDisconnect();
                    break;
            }
        }
    };

    /**
     * 待发送的消息队列
     */
    private ConcurrentLinkedQueue<String> pendingMessages = new ConcurrentLinkedQueue<>();

    /**
     * Runs on a socket.io thread; the null check skips a connect event that lands after
     * closeSocket cleared the field.
     */
    private Listener connectListener = new Listener() {
        @Override
        public void call(Object... args) {
            LogUtils.info(TAG, "onConnect" + " url = " + mSocketUrl);
            if (socket == null) {
                return;
            }
            onConnectSucceed();
            // Elapsed time since resetConnectTiming, in milliseconds.
            long time = System.currentTimeMillis() - mStartTime;
            EventParam param = new EventParam();
            param.setEvent(MemeReportEventKt.getSocket_status());
            param.setEvent_type(MemeReportEventKt.getSocket_connect());
            param.setIm_connnect_time(time);
            param.setContent(mSocketUrl);
            MemeReporter.Companion.getInstance().i(param);
            SensorsUtils.getCurrentInstance().reportSocketEventTime(0, mSocketUrl, time);
            // The success notification is delivered on the main thread.
            Manager.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    DataChangeNotification.getInstance().notifyDataChanged(
                            IssueKey.ISSUE_MOBILE_SOCKET_CONNECT_SUCCESS);
                }
            });

            // Saves the host that worked, whether it came from ShowConfig or from
            // retryWithNextHost, so later connects start from it.
            if (!currentHost.isEmpty()) {
                ShowConfig.setSocketHost(currentHost);
                currentHost = "";
            }
            // The statistics packet is emitted first, so it goes out ahead of the queued messages
            // flushed below.
            sendStatisticsInfo();
            requestNewUserGifts();
            reportFirstConnect();
            RoomLoadTimeHelper.INSTANCE.reportSocketFirstTime(true, mSocketUrl);
            // The loop is bounded by the size taken at the start: with 3 queued it polls 3 times,
            // so a message that sendMessage re-queues because the socket dropped is not retried
            // again inside this loop.
            if (pendingMessages.size() > 0) {
                for (int i = pendingMessages.size(); i > 0; i--) {
                    String message = pendingMessages.poll();
                    if (message == null) {
                        break;
                    }
                    sendMessage(message);
                }
            }
        }
    };

    /**
     * Reports the drop, then keeps at most one MSG_DISCONNECT_TRACT queued so each burst of
     * disconnects yields one duration report.
     */
    private Listener disconnectListener = new Listener() {
        @Override
        public void call(Object... args) {
            LogUtils.info(TAG, "onDisconnect");
            EventParam param = new EventParam();
            param.setEvent(MemeReportEventKt.getSocket_status());
            param.setEvent_type(MemeReportEventKt.getSocket_disconnect());
            param.setContent(mSocketUrl);
            MemeReporter.Companion.getInstance().e(param);
            handler.removeMessages(MSG_DISCONNECT_TRACT);
            handler.sendEmptyMessage(MSG_DISCONNECT_TRACT);
        }
    };
    /**
     * Filled lazily by retryWithNextHost from a comma-separated list; it stays null when that list
     * is empty, and then chooseSocketHost leaves currentHost alone.
     */
    String[] socketHosts = null;

    /**
     * Hook called from connectListener before any reporting; it does nothing here.
     */
    public void onConnectSucceed() {
    }

    /**
     * For each transport socket.io creates, replaces the User-Agent header of its requests with
     * the system user agent.
     */
    private Listener transportListener = new Listener() {
        @Override
        public void call(final Object... args) {
            if (args[0] != null && args[0] instanceof Transport) {
                final Transport transport = (Transport) args[0];
                LogUtils.info(TAG, "headers = " + transport.toString());
                transport.on(Transport.EVENT_REQUEST_HEADERS, new Listener() {

                    @Override
                    public void call(Object... args) {
                        if (args[0] != null && args[0] instanceof Map) {
                            final Map<String, List<String>> headers = (Map<String, List<String>>) args[0];
                            headers.put("User-Agent", Arrays.asList(EnvironmentUtils.getSystemUserAgent()));
                            LogUtils.info(TAG, "headers = " + headers.toString());
                        }
                    }
                });
            }
        }
    };
    /**
     * Also registered for connect timeouts; only an Exception payload is reported, with its
     * message, stack and the timeout in seconds.
     */
    private Listener connectErrorListener = new Listener() {
        @Override
        public void call(Object... args) {
            if (args[0] != null && args[0] instanceof Exception) {
                final Exception e = (Exception) args[0];
                StringBuilder builder = new StringBuilder();
                builder.append(e.getMessage()).append("\n");
                for (StackTraceElement element : e.getStackTrace()) {
                    builder.append(element.toString()).append("\n");
                }
                // Integer division, so 20000 ms becomes "20".
                String errorInfo = builder.toString() + "  超时时间:" + CONNECTION_TIMEOUT / 1000l;
                LogUtils.info(TAG, "onConnectError :" + errorInfo);
                reportError(errorInfo);
            }
            RoomLoadTimeHelper.INSTANCE.reportSocketFirstTime(false, mSocketUrl);
            //存在BroadCastRoomActivity时才延迟重连
            handler.removeMessages(MSG_ERROR_RECONNECT);
            for (Activity activity : ActivityManager.getInstance().getActivities()) {
                if (activity.getClass().getSimpleName().contains("BroadCastRoomActivity")) {
                    handler.removeMessages(MSG_ERROR_RECONNECT);
                    handler.sendEmptyMessageDelayed(MSG_ERROR_RECONNECT, 30000l);
                    break;
                }
            }
        }
    };
    /**
     * Any incoming message proves the link works, so the backoff count restarts; the raw payload
     * is handed to the handler for parsing on its thread.
     */
    private Listener messageListener = new Listener() {
        @Override
        public void call(Object... args) {
            mErrorCount = 0;
            Message message = new Message();
            message.what = MSG_RECEIVE;
            message.obj = args[0];
            handler.sendMessage(message);
        }
    };

    /**
     * Loads the saved timeout, routes java.util.logging from io.socket at every level through
     * AndroidLoggingHandler, and registers for the login-failed-dialog-close key.
     */
    public SocketModule() {
        Long orignalValue = CONNECTION_TIMEOUT;
        CONNECTION_TIMEOUT = Preferences.getLong("connection_timeout", orignalValue);

        AndroidLoggingHandler.install();
        Logger.getLogger("io.socket").setLevel(Level.ALL);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LOGINDFAILED_DIALOG_CLOSE,
                this);
    }

    public static String getSocketUrl() {
        return mSocketUrl;
    }

    /**
     * Locks on the module, like closeSocket, so open and close do not interleave; param already
     * begins with "?".
     */
    private void openSocket(String url, String param) {
        synchronized (SocketModule.this) {
            try {
                socket = IO.socket(url.concat(param), getOpts());
                socket.io().timeout(CONNECTION_TIMEOUT);
                // Listeners are attached before connect() so the first events are not missed; the
                // same connectErrorListener serves both error and timeout.
                socket.on(Socket.EVENT_CONNECT, connectListener);
                socket.on("transport", transportListener);
                socket.on(Socket.EVENT_DISCONNECT, disconnectListener);
                socket.on(Socket.EVENT_CONNECT_ERROR, connectErrorListener);
                socket.on(Socket.EVENT_CONNECT_TIMEOUT, connectErrorListener);
                socket.on("message", messageListener);
                socket.connect();
                // Each connect attempt clears the action data held by IDataPoolHandleImpl.
                IDataPoolHandleImpl.clearActionData();
                MemeReporter.getInstance().reportEvent(MemeReportEventKt.getSocket_status(),
                        MemeReportEventKt.getSocket_connect_start(), "");
            } catch (Exception e) {
                // Any failure while creating or connecting the socket goes into the module's own
                // backoff.
                scheduleReconnect();
                e.printStackTrace();
                reportError(Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Listeners are removed before disconnect(), so a deliberate close raises no disconnect
     * report; nulling the field makes later callbacks and sends see no socket.
     */
    private void closeSocket() {
        synchronized (SocketModule.this) {
            if (socket != null) {
                LogUtils.info(TAG, "disconnectSocket");

                socket.off(Socket.EVENT_CONNECT, connectListener);
                socket.off("transport", transportListener);
                socket.off(Socket.EVENT_DISCONNECT, disconnectListener);
                socket.off(Socket.EVENT_CONNECT_ERROR, connectErrorListener);
                socket.off(Socket.EVENT_CONNECT_TIMEOUT, connectErrorListener);
                socket.off("message", messageListener);
                socket.disconnect();
                socket = null;
            }
        }
    }

    /**
     * Records the caller's stack with the attempt count, then decides on the main thread. Nothing
     * is scheduled if roomId no longer matches LiveCommonData's star id. With a cap of 3, counts 0
     * to 3 schedule retries at 5, 5, 10 and 15 s; count 4 shows the limit message and reports an
     * error instead.
     */
    private void scheduleReconnect() {
        String stackInfo = "调用堆栈";
        SensorsUtils.getCurrentInstance().reportSocketReconnect(0,
                mSocketUrl + "  重连次数" + mErrorCount + "\n" + Log.getStackTraceString(new Exception(stackInfo)));
        LogUtils.info(TAG, "disconnectedAndReconnect  mErrorCount = " + mErrorCount);
        Manager.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (roomId != LiveCommonData.getStarId()) {
                    return;
                }
                SocketFlint socketFlint = PropertiesUtils.getSocketFlint();
                if (mErrorCount <= socketFlint.getReconnectMaxCount()) {
                    int reconnectInterval = Math.max(1, mErrorCount) * MSG_RECONNECT_INTERVAL;
                    // The user-facing notice gives the delay in whole seconds.
                    String content = BaseApplication.appContext
                            .getString(R.string.disconnected_reconnect_after_seconds, reconnectInterval / 1000);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.WEB_SOCKET_RECONNECT, content);
                    handler.removeMessages(MSG_RECONNECT);
                    handler.sendEmptyMessageDelayed(MSG_RECONNECT, reconnectInterval);
                    mErrorCount++;
                } else {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.WEB_SOCKET_RECONNECT, "重新连接次数超过上限，请退出重试");
                    reportError("到达重连上限");
                }
            }
        });
    }

    /**
     * Picks a host first, so the reconnect that scheduleReconnect queues connects to it through
     * connectWebSocket.
     */
    private void retryWithNextHost() {
        if (socketHosts == null) {
            //多个地址，用于切换
            String socketHostList = PropertiesUtils.getSocketFlint().getSocket_network_point_v2();
            if (!TextUtils.isEmpty(socketHostList)) {
                socketHosts = socketHostList.split(",");
            }
        }
        chooseSocketHost();
        scheduleReconnect();
    }

    /**
     * A list such as "," splits into an empty array, which is why the length guard exists; a
     * single host is taken directly, otherwise one is drawn uniformly and may repeat the previous
     * host.
     */
    private void chooseSocketHost() {
        if (socketHosts != null) {
            if (socketHosts.length < 1) {
                return;
            }
            if (socketHosts.length == 1) {
                currentHost = socketHosts[0];
                return;
            }
            //提供随机数策略
            Random random = new Random();
            int index = random.nextInt(socketHosts.length);
            currentHost = socketHosts[index];

        }
    }

    /**
     * Called on every switch, so durations and the first-connect report always refer to the latest
     * attempt.
     */
    private void resetConnectTiming(Long roomId) {
        this.roomId = roomId;
        mStartTime = System.currentTimeMillis();
        isCurrentRoomLoadTimeReported = false;
    }

    /**
     * Runs on the main thread and requests the gifts only while the camera-on flag is set; it
     * clears the flag, so one camera-on leads to one request.
     */
    private void requestNewUserGifts() {
        Manager.getInstance().postToMainThread(new Runnable() {

            @Override
            public void run() {
                if (LiveCommonData.isCameraOn()) {
                    // 请求新手礼包数据
                    CommandCenter
                            .getInstance()
                            .execute(new Command(
                                    CommandID.REQUEST_NEW_USER_GET_GIFTS,
                                    roomId, Cache.getAccessToken()));

                    LiveCommonData.setCameraOn(false);
                }
            }
        });
    }

    /**
     * Skipped while the owner id is 0. It builds an "action":"statistics.info" packet of device,
     * app and room properties and emits it straight on the socket, bypassing the pending queue.
     * JSON or package-lookup exceptions are printed and the packet is dropped.
     */
    private void sendStatisticsInfo() {
        try {
            if (LiveCommonData.getOwnerId() == 0) {
                return;
            }
            JSONObject result = new JSONObject();
            result.put("action", "statistics.info");
            JSONObject jsonData = new JSONObject();
            // After a module-driven reconnect the enter time is now; otherwise it is the room
            // start time from LiveCommonData.
            if (isReconnect) {
                jsonData.put(SensorsConfig.EnterTime, System.currentTimeMillis());
                isReconnect = false;
            } else {
                jsonData.put(SensorsConfig.EnterTime, LiveCommonData.getStartTime());
            }
            jsonData.put(SensorsConfig.DeviceId, EnvironmentUtils.GeneralParameters.getDeviceId());
            if (LiveCommonData.getStarId() > 0) {
                jsonData.put("starId", String.valueOf(LiveCommonData.getStarId()));
            }
            if (UserUtils.getUserId() > 0) {
                jsonData.put("user_memeid", String.valueOf(UserUtils.getUserId()));
            }
            jsonData.put("client_id", AppUtils.getClientId());
            Context context = BaseApplication.getApplication().getApplicationContext();
            jsonData.put("roomType", LiveCommonData.getRoomType() == RoomType.MOBILE ? "Mobile" : "PC");
            if (!TextUtils.isEmpty(SensorsConfig.CurrentVideoChannel)) { // 渠道参数
                jsonData.put("video_channel", SensorsConfig.CurrentVideoChannel);
            }
            jsonData.put(SensorsConfig.Followed, LiveCommonData.isShown() ? "true" : "false");
            jsonData.put("$screen_height", DisplayUtils.getScreenHeight());
            jsonData.put("$screen_width", DisplayUtils.getScreenWidth());
            jsonData.put("$network_type", EnvironmentUtils.Network.getNetworkType());
            jsonData.put("$manufacturer", Build.MANUFACTURER == null ? "UNKNOWN" : Build.MANUFACTURER); // 制造商
            // Carrier is added only when the SIM reports a non-empty operator.
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simOperator = manager.getSimOperator();
            if (!TextUtils.isEmpty(simOperator)) {
                jsonData.put("$carrier", SensorsDataUtils.getCarrier(BaseApplication.appContext));
            }
            jsonData.put("client_type", "Android");
            jsonData.put("$os_version", Build.VERSION.RELEASE == null ? "UNKNOWN" : Build.VERSION.RELEASE);
            jsonData.put("$os", "Android");
            jsonData.put("$model", Build.MODEL == null ? "UNKNOWN" : Build.MODEL);
            jsonData.put("packageName", EnvironmentUtils.getPackageName());
            jsonData.put("channel", EnvironmentUtils.Config.getChannel());
            // Copied only when the analytics super properties contain $app_id.
            Object app_id = SensorsDataAPI.sharedInstance().getSuperProperties().opt("$app_id");
            if (app_id != null) {
                jsonData.put("$app_id", app_id);
            }
            jsonData.put("$app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            result.put("data", jsonData);
            String statisticsInfo = result.toString();
            if (socket != null) {
                socket.emit("message", statisticsInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always logs the elapsed seconds but tracks the event once per attempt; 2370 ms is reported
     * as "2.3". Because onDestroy also calls it, an attempt that never connected is tracked with
     * the time until destroy.
     */
    private void reportFirstConnect() {
        LogUtils.error("tags", "socket连接时间：" + upToOneEffectiveDecimalFormat.format((System.currentTimeMillis() - mStartTime) / 1000d) + "秒");
        if (!isCurrentRoomLoadTimeReported) {
            isCurrentRoomLoadTimeReported = true;
            JSONObject property = new JSONObject();
            try {
                property.put("first_connect_time", upToOneEffectiveDecimalFormat.format((System.currentTimeMillis() - mStartTime) / 1000d)).put("room_id", roomId).put("platform", "Android");
            } catch (Exception e) {

            }

            SensorsDataAPI.sharedInstance(BaseApplication.appContext).track("socket_first_connect", property);

        }
    }

    /**
     * Measured from the start of the latest connect attempt, not from the moment of connecting.
     */
    private void reportDisconnect() {
        JSONObject property = new JSONObject();
        try {
            property.put("sec", upToOneEffectiveDecimalFormat.format((System.currentTimeMillis() - mStartTime) / 1000d)).put("room_id", roomId).put("platform", "Android");
        } catch (Exception o_O) {

        }
        SensorsDataAPI.sharedInstance(BaseApplication.appContext).track("socket_disconnect_ts", property);

    }

    /**
     * Returning true stops the handler from processing the message; the base class consumes
     * nothing.
     */
    protected boolean interceptMessage(Message msg) {
        return false;
    }

    @Override
    protected ModuleID getModuleId() {
        return ModuleID.SOCKET;
    }

    /**
     * Returns at once while tokenExpired is set. The host is currentHost, or the ShowConfig host
     * when currentHost is empty, and verification is never disabled on this path.
     */
    public void connectWebSocket(final Long roomId,
                                 final Boolean isNearBy, StarRoomInfo.RoomExtraInfo extraInfo) {
        if (tokenExpired) {
            LogUtils.info(TAG, "token expired skip connectWebSocket");
            return;
        }
        LogUtils.info(TAG, "connectWebSocket");
        if (TextUtils.isEmpty(currentHost)) {
            currentHost = ShowConfig.getSocketHost();
        }
        switchSocketUrlReconect(currentHost, roomId, isNearBy, false, extraInfo);
    }

    /**
     * The string names are matched to this class's methods, hence the NoSuchMethodException;
     * renaming one of them changes what its command reaches.
     */
    @Override
    protected void registerCommands(Map<CommandID, Method> map)
            throws NoSuchMethodException {
        CommandMapBuilder.create(this, map)
                .add(CommandID.CONNECT_SOCKET, "connectWebSocket")
                .add(CommandID.RECONNECT_SOCKET, "reconnectWebSocket")
                .add(CommandID.DISCONNECT_SOCKET, "disconnectWebSocket")
                .add(CommandID.SEND_MESSAGE, "sendMessage")
                .add(CommandID.SWITCH_SOCKET_HOST_RECOMMNET, "switchSocketUrlReconect")
                .add(CommandID.CHECK_WEB_SOCKET_STATUS, "checkWebSocketStatus");
    }

    /**
     * CHECK_WEB_SOCKET_STATUS (the network is back, PPLiveActivity.onAvailable): unless a reconnect is pending, the
     * backoff starts over and a socket that is not connected connects again to its room (MSG_RECONNECT).
     */
    public void checkWebSocketStatus() {
        if (!handler.hasMessages(MSG_RECONNECT)) {
            mErrorCount = 0;
            handler.sendEmptyMessage(MSG_RECONNECT);
        }
    }

    /**
     * Drops queued reconnects, received messages and host retries so nothing reconnects after an
     * explicit disconnect; a pending disconnect report and the outgoing queue are kept.
     */
    public void disconnectWebSocket() {
        LogUtils.info(TAG, "disconnectWebSocket");
        if (handler != null) {
            handler.removeMessages(MSG_RECONNECT);
            handler.removeMessages(MSG_RECEIVE);
            handler.removeMessages(MSG_ERROR_RECONNECT);
        }
        closeSocket();
    }

    /**
     * Built once and cached in the public field, so later edits to it affect every subsequent
     * socket. socket.io's own reconnection (10 attempts, 1 to 5 s apart) runs alongside the
     * module's backoff.
     */
    public IO.Options getOpts() {
        if (opts == null) {
            opts = new IO.Options();
            // Only the websocket transport is used, so there is nothing to upgrade to.
            opts.upgrade = false;
            opts.reconnection = true;
            opts.reconnectionAttempts = 10;
            opts.reconnectionDelay = 1000;
            opts.reconnectionDelayMax = 5000;
            // The shared OkHttp client carries the app's interceptors, DNS and timeouts.
            opts.callFactory = HttpRequest.getClient();
            opts.webSocketFactory = HttpRequest.getClient();
            opts.transports = new String[]{"websocket"};
        }
        return opts;
    }

    /**
     * Stores the pooled string in IDataPoolHandleImpl under the request URL.
     */
    protected void putDataPoolEntry(String requestUrl, String pooledStr) {
        IDataPoolHandleImpl.getInstance().putValue(requestUrl, pooledStr);
    }

    /**
     * Parameters sit in a HashMap, so their order in the query is unspecified, and empty values
     * are left out. Example: room 123 with client id c1 gives something like
     * "?room_id=123&client_id=c1&platform=Android&version=…".
     */
    protected String buildQueryParams(Long roomId,
                                      boolean isNearBy, boolean disableVerify, StarRoomInfo.RoomExtraInfo extraInfo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(PARAM_ROOM_ID, roomId + "");
        if (!StringUtils.isEmpty(Cache.getAccessToken())) {
            params.put(PARAM_ACCESS_TOKEN, Cache.getAccessToken());
        }
        params.put(CLIENT_ID, Cache.getClientId());
        if (isNearBy) {
            params.put(PARAM_IS_NEARBY, "1");
        }
        if (disableVerify) {
            params.put(PARAM_DISABLE_VERIFY, "1");
        }
        params.put(PARAM_PLATFORM, "Android");
        params.put(PARAM_VERSION, EnvironmentUtils.Config.getVersionName());
        if (extraInfo != null && !TextUtils.isEmpty(extraInfo.getEnter_from())) {
            params.put(PARAM_ENTER_FROM, extraInfo.getEnter_from());
        }
        StringBuilder builder = new StringBuilder();
        builder.append("?");
        Set<String> keys = params.keySet();
        String temp = "";
        for (String key : keys) {
            temp = params.get(key);
            if (temp != null && (!StringUtils.isEmpty(temp.toString()))) {
                builder.append(key + "=" + temp.toString() + "&");
            }
        }
        // Cuts the trailing '&' left by the loop.
        String param = builder.substring(0, builder.toString().length() - 1);
        // 日志中隐藏access_token
        String accessToken = Cache.getAccessToken();
        // Only the log copy hides the token; the returned query keeps it.
        String loggedParam = StringUtils.isEmpty(accessToken) ? param : param.replace(accessToken, "***");
        LogUtils.info(TAG, "switchSocketUrlReconect,param:" + loggedParam);
        return param;
    }

    /**
     * Token expiry blocks new connectWebSocket calls until a token-refresh-complete notification
     * clears the flag; other keys are ignored.
     */
    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (key == IssueKey.ISSUE_TOKEN_EXPIRED) {
            tokenExpired = true;
        } else if (key == IssueKey.ISSUE_KEY_TOKEN_REFRESH_COMPLETE) {
            tokenExpired = false;
        }
    }

    /**
     * Read by connectWebSocket; starts false.
     */
    boolean tokenExpired = false;

    /**
     * Closes the socket before the final first-connect report, then stops observing notifications.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        disconnectWebSocket();
        reportFirstConnect();
        DataChangeNotification.getInstance().removeObserver(this);

    }

    /**
     * Tears down the current socket and handler work first, then connects to the given room with
     * the stored near-by flag and extra info.
     */
    public void reconnectWebSocket(Long roomId, Boolean isNearBy) {
        LogUtils.info(TAG, "reconnectWebSocket");
        disconnectWebSocket();
        this.connectWebSocket(roomId, mIsNearBy, mExtraInfo);
    }

    /**
     * Reports the current host, the backoff count and network availability together with the error
     * text.
     */
    public void reportError(String errorInfo) {
        EventParam param = new EventParam();
        param.setEvent(MemeReportEventKt.getSocket_status());
        param.setEvent_type(MemeReportEventKt.getSocket_connecterror());
        boolean networkStatus = EnvironmentUtils.Network.isAvailable();
        param.setContent("当前地址：" + mSocketUrl +
                "   errorCount=" + mErrorCount +
                " 网络状态    " + networkStatus +
                "     errorInfo:" + errorInfo);
        MemeReporter.Companion.getInstance().e(param);
    }

    /**
     * While there is no connected socket, messages wait in the queue; connectListener flushes them
     * on the next connect, but switchSocketUrlReconect clears them before a new socket is opened.
     */
    public void sendMessage(String msg) {
        if (socket == null || !socket.connected()) {
            pendingMessages.add(msg);
            return;
        }
        LogUtils.info(TAG, "sendmsg:" + msg);
        socket.emit("message", msg);
    }

    /**
     * Order matters: the old socket closes before the state is replaced, and the queue is cleared
     * before the new socket can connect. A null extra info becomes an empty object so later
     * reconnects pass a non-null value, and any exception falls into scheduleReconnect.
     */
    public void switchSocketUrlReconect(final String newHost, final Long roomId,
                                        final Boolean isNearBy, Boolean disableVerify, StarRoomInfo.RoomExtraInfo extraInfo) {
        LogUtils.info(TAG, "switchSocketUrlReconect:" + newHost + "  roomId=" + roomId + ",mIsNearBy=" + isNearBy + ",disableVerify="
                + disableVerify);
        try {

            closeSocket();
            mSocketUrl = newHost;
            // 连接的标记重置一下
            resetConnectTiming(roomId);
            mIsNearBy = isNearBy;
            if (extraInfo == null) {
                extraInfo = new StarRoomInfo.RoomExtraInfo();
            }
            mExtraInfo = extraInfo;
            pendingMessages.clear();
            openSocket(newHost, buildQueryParams(roomId, isNearBy, disableVerify, extraInfo));
        } catch (Exception e) {
            scheduleReconnect();
            LogUtils.error("switchSocketUrlReconect", Log.getStackTraceString(e));
            reportError("错误堆栈：" + Log.getStackTraceString(e));
        }
    }
}
