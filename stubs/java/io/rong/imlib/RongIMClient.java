// Stand-in for RongCloud's io.rong.imlib.RongIMClient, the IM client of a native SDK that talks to
// RongCloud's servers. Here it talks HTTPS to the backend stand-in's IM server (SERVER, ImArea): connect
// with the IM token the backend issued, send through the server, and a background thread that fetches
// what is addressed to the connected user and hands it to the receive listeners on the main thread.
// Conversations, their history, unread counts and read state are the server's. Message contents travel as their
// encode() JSON under their @MessageTag object name and are decoded by the types registered
// (registerMessageType, plus the kit's own). Calls without a server side answer onError with IPC_DISCONNECT.
// The pushes the server holds for the user come with the same fetch and reach the app's push receivers as the push
// SDK's MESSAGE_ARRIVED broadcast (io.rong.push.notification.PushMessageReceiver).
package io.rong.imlib;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.HQVoiceMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.push.PushType;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class RongIMClient {
    private static final RongIMClient INSTANCE = new RongIMClient();

    /** The IM server (the backend stand-in's ImArea) */
    static final String SERVER = "https://im.example/im/";
    /** Pause between two fetches of what is addressed to the connected user */
    private static final long SYNC_INTERVAL_MS = 300;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, Class<? extends MessageContent>> TYPES = new ConcurrentHashMap<>();
    private static final List<OnReceiveMessageWrapperListener> RECEIVE_LISTENERS = new CopyOnWriteArrayList<>();
    private static Context context;
    private static volatile String token;
    private static volatile String currentUserId;
    /** Bumped by every connect and disconnect: a sync thread of an older one stops */
    private static volatile int generation;

    static {
        registerMessageType(TextMessage.class);
        registerMessageType(ImageMessage.class);
        registerMessageType(HQVoiceMessage.class);
        registerMessageType(CommandMessage.class);
        registerMessageType(CommandNotificationMessage.class);
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /**
     * Only a few of the SDK's error codes exist here, so valueOf turns any other number, such as a
     * server code not listed, into UNKNOWN.
     */
    public enum ErrorCode {
        UNKNOWN(-1, "unknown"),
        IPC_DISCONNECT(-2, "IPC is not connected"),
        PARAMETER_ERROR(-3, "the parameter is error"),
        RC_NET_CHANNEL_INVALID(30001, "connection is not available"),
        RC_NET_UNAVAILABLE(30002, "network is unavailable"),
        REJECTED_BY_BLACKLIST(405, "rejected by blacklist"),
        RC_CONN_REFUSED(31004, "the server refused the connection");

        private final int code;
        private final String msg;

        ErrorCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getValue() {
            return code;
        }

        public String getMessage() {
            return msg;
        }

        public static ErrorCode valueOf(int code) {
            for (ErrorCode c : values()) {
                if (c.code == code) {
                    return c;
                }
            }
            return UNKNOWN;
        }
    }

    public abstract static class Callback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback extends Callback {
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    /** Receives what the server delivers to the connected user; true stops the listeners after it. */
    public abstract static class OnReceiveMessageWrapperListener {
        /**
         * Here left counts the messages still queued from the same fetch, and hasPackage and
         * offline are always false; the SDK sets them while it delivers offline batches.
         */
        public abstract boolean onReceived(Message message, int left, boolean hasPackage, boolean offline);
    }

    /** Countdown of a burn-after-reading message, keyed by the message's uId. */
    public interface DestructCountDownTimerListener {
        void onTick(long millisUntilFinished, String messageId);

        void onStop(String messageId);
    }

    /** Keeps the app's context: the pushes are broadcast through it */
    public static void init(Context appContext, String appKey) {
        // appKey is ignored here, while the SDK uses it to identify the app to its servers.
        context = appContext.getApplicationContext();
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        // A class without @MessageTag is skipped silently here; the SDK's registerMessageType
        // throws AnnotationNotFoundException instead.
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag != null) {
            TYPES.put(tag.value(), type);
        }
    }

    public static void addOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        if (listener != null && !RECEIVE_LISTENERS.contains(listener)) {
            RECEIVE_LISTENERS.add(listener);
        }
    }

    public static void removeOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        RECEIVE_LISTENERS.remove(listener);
    }

    /** Connects with the IM token; on success the user's messages start to arrive at the receive listeners. */
    public static void connect(final String imToken, final ConnectCallback callback) {
        final int gen = ++generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String userId = call("POST", "connect", imToken, null).getString("user_id");
                    token = imToken;
                    currentUserId = userId;
                    startSync(gen, imToken);
                    if (callback != null) {
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(userId);
                            }
                        });
                    }
                } catch (final ServerError e) {
                    if (callback != null) {
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                if (e.status == 401) {
                                    callback.onTokenIncorrect();
                                } else {
                                    callback.onError(ErrorCode.valueOf(e.code));
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
                            }
                        });
                    }
                }
            }
        }, "RongIMClient-connect").start();
    }

    public void disconnect() {
        generation++;
        token = null;
        currentUserId = null;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    private static void startSync(final int gen, final String imToken) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                long seq = 0;
                while (gen == generation) {
                    try {
                        JSONObject answer = call("GET", "sync?after=" + seq, imToken, null);
                        JSONArray arr = answer.getJSONArray("messages");
                        for (int i = 0; i < arr.length(); i++) {
                            final Message message = toMessage(arr.getJSONObject(i), Message.MessageDirection.RECEIVE);
                            final int left = arr.length() - 1 - i;
                            if (message != null) {
                                MAIN.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (OnReceiveMessageWrapperListener l : RECEIVE_LISTENERS) {
                                            if (l.onReceived(message, left, false, false)) {
                                                break;
                                            }
                                        }
                                    }
                                });
                            }
                        }
                        JSONArray pushes = answer.getJSONArray("pushes");
                        for (int i = 0; i < pushes.length() && context != null; i++) {
                            JSONObject o = pushes.getJSONObject(i);
                            PushNotificationMessage push = new PushNotificationMessage();
                            push.setPushTitle(o.getString("title"));
                            push.setPushContent(o.getString("content"));
                            push.setPushData(o.getString("data"));
                            final Intent intent = new Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED)
                                    .setPackage(context.getPackageName())
                                    .putExtra("pushType", PushType.RONG.name()).putExtra("message", push);
                            MAIN.post(new Runnable() {
                                @Override
                                public void run() {
                                    context.sendBroadcast(intent);
                                }
                            });
                        }
                        seq = answer.getLong("seq");
                        Thread.sleep(SYNC_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        if (e instanceof ServerError && ((ServerError) e).status == 401) {
                            return;
                        }
                        try {
                            Thread.sleep(SYNC_INTERVAL_MS * 5);
                        } catch (InterruptedException ie) {
                            return;
                        }
                    }
                }
            }
        }, "RongIMClient-sync");
        thread.setDaemon(true);
        thread.start();
    }

    /** A server message as the client's Message; null for an object name no registered type has */
    /** SEND for a message the connected user sent, else RECEIVE */
    private static Message.MessageDirection directionOf(JSONObject o) throws Exception {
        return currentUserId != null && currentUserId.equals(o.getString("sender_id"))
                ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE;
    }

    static Message toMessage(JSONObject o, Message.MessageDirection direction) throws Exception {
        Class<? extends MessageContent> type = TYPES.get(o.getString("object_name"));
        if (type == null) {
            return null;
        }
        MessageContent content = type.getConstructor(byte[].class).newInstance(
                (Object) o.getString("content").getBytes("UTF-8"));
        Message message = new Message();
        message.setConversationType(Conversation.ConversationType.valueOf(o.getString("conversation_type")));
        message.setTargetId(o.getString("target_id"));
        message.setSenderUserId(o.getString("sender_id"));
        message.setMessageDirection(direction);
        message.setContent(content);
        // The messageId is the server's sequence number cast to int, not the row id of a local
        // message database as in the SDK.
        message.setMessageId((int) o.getLong("seq"));
        message.setUId(o.getString("uid"));
        message.setSentTime(o.getLong("sent_time"));
        message.setReceivedTime(System.currentTimeMillis());
        message.setSentStatus(Message.SentStatus.SENT);
        if (o.optBoolean("read")) {
            message.getReceivedStatus().setRead();
        }
        return message;
    }

    /** Sends through the server; the message is SENT with its uid and time, or FAILED with the server's code. */
    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        // pushContent and pushData are ignored here; the SDK uses them for the remote push that
        // offline receivers get.
        final String imToken = token;
        message.setSenderUserId(currentUserId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(Message.SentStatus.SENDING);
        message.setSentTime(System.currentTimeMillis());
        if (callback != null) {
            callback.onAttached(message);
        }
        if (imToken == null || message.getContent() == null || message.getConversationType() == null) {
            message.setSentStatus(Message.SentStatus.FAILED);
            postError(message, callback, ErrorCode.RC_NET_CHANNEL_INVALID);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = "conversation_type=" + message.getConversationType().name()
                            + "&target_id=" + URLEncoder.encode(message.getTargetId(), "UTF-8")
                            + "&object_name=" + URLEncoder.encode(message.getObjectName(), "UTF-8")
                            + "&content=" + URLEncoder.encode(new String(message.getContent().encode(), "UTF-8"), "UTF-8");
                    JSONObject answer = call("POST", "send", imToken, body);
                    message.setUId(answer.getString("uid"));
                    message.setSentTime(answer.getLong("sent_time"));
                    message.setSentStatus(Message.SentStatus.SENT);
                    if (callback != null) {
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(message);
                            }
                        });
                    }
                } catch (ServerError e) {
                    message.setSentStatus(Message.SentStatus.FAILED);
                    postError(message, callback, ErrorCode.valueOf(e.code));
                } catch (Exception e) {
                    message.setSentStatus(Message.SentStatus.FAILED);
                    postError(message, callback, ErrorCode.RC_NET_UNAVAILABLE);
                }
            }
        }, "RongIMClient-send").start();
    }

    private static void postError(final Message message, final IRongCallback.ISendMessageCallback callback,
                                  final ErrorCode code) {
        if (callback != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(message, code);
                }
            });
        }
    }

    public void getTotalUnreadCount(final ResultCallback<Integer> callback) {
        request("GET", "unread", null, callback, new Answer<Integer>() {
            @Override
            public Integer read(JSONObject o) throws Exception {
                return o.getInt("count");
            }
        });
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          ResultCallback<Boolean> callback) {
        request("POST", "read", "conversation_type=" + type.name() + "&target_id=" + targetId, callback, TRUE);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        request("POST", "clear", "conversation_type=" + type.name() + "&target_id=" + targetId, callback, TRUE);
    }

    /** The conversation's messages the user has, newest first: count of them before oldestMessageId (-1: the latest) */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   ResultCallback<List<Message>> callback) {
        request("GET", "history?conversation_type=" + type.name() + "&target_id=" + targetId + "&before=" + oldestMessageId
                + "&count=" + count, null, callback, new Answer<List<Message>>() {
            @Override
            public List<Message> read(JSONObject o) throws Exception {
                JSONArray arr = o.getJSONArray("messages");
                List<Message> list = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject m = arr.getJSONObject(i);
                    Message message = toMessage(m, directionOf(m));
                    if (message != null) {
                        list.add(message);
                    }
                }
                return list;
            }
        });
    }

    /** The messages are gone from the user's history on the server */
    public void deleteRemoteMessages(Conversation.ConversationType type, String targetId, Message[] messages,
                                     final OperationCallback callback) {
        StringBuilder uids = new StringBuilder();
        for (Message m : messages) {
            uids.append(uids.length() == 0 ? "" : ",").append(m.getUId());
        }
        request("POST", "delete", "conversation_type=" + type.name() + "&target_id=" + targetId + "&uids=" + uids,
                new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean ok) {
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(ErrorCode e) {
                        callback.onError(e);
                    }
                }, TRUE);
    }

    /** The connected user's conversations, newest first, with their last message and unread count */
    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        request("GET", "conversations", null, callback, new Answer<List<Conversation>>() {
            @Override
            public List<Conversation> read(JSONObject o) throws Exception {
                JSONArray arr = o.getJSONArray("conversations");
                List<Conversation> list = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject c = arr.getJSONObject(i);
                    Message last = toMessage(c, directionOf(c));
                    Conversation conversation = new Conversation();
                    conversation.setConversationType(Conversation.ConversationType.valueOf(c.getString("conversation_type")));
                    conversation.setTargetId(c.getString("target_id"));
                    conversation.setUnreadMessageCount(c.getInt("unread"));
                    conversation.setSenderUserId(c.getString("sender_id"));
                    conversation.setSentTime(c.getLong("sent_time"));
                    conversation.setReceivedTime(c.getLong("sent_time"));
                    conversation.setLatestMessage(last == null ? null : last.getContent());
                    list.add(conversation);
                }
                return list;
            }
        });
    }

    private interface Answer<T> {
        T read(JSONObject o) throws Exception;
    }

    private static final Answer<Boolean> TRUE = new Answer<Boolean>() {
        @Override
        public Boolean read(JSONObject o) {
            return Boolean.TRUE;
        }
    };

    private static <T> void request(final String method, final String path, final String body,
                                    final ResultCallback<T> callback, final Answer<T> answer) {
        final String imToken = token;
        if (imToken == null) {
            failLater(callback);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ErrorCode code;
                try {
                    final T value = answer.read(call(method, path, imToken, body));
                    if (callback != null) {
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(value);
                            }
                        });
                    }
                    return;
                } catch (ServerError e) {
                    code = ErrorCode.valueOf(e.code);
                } catch (Exception e) {
                    code = ErrorCode.RC_NET_UNAVAILABLE;
                }
                final ErrorCode error = code;
                if (callback != null) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(error);
                        }
                    });
                }
            }
        }, "RongIMClient-" + path).start();
    }

    /** A failure answer of the server: HTTP status and the answer's code */
    static class ServerError extends IOException {
        final int status;
        final int code;

        ServerError(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    /** One HTTPS call to the IM server with the IM token; the answer's JSON, or ServerError when its code is not 1 */
    static JSONObject call(String method, String path, String imToken, String formBody) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(SERVER + path).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        conn.setRequestProperty("access_token", imToken);
        if (formBody != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(formBody.getBytes("UTF-8"));
            }
        }
        int status = conn.getResponseCode();
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        String text;
        try {
            java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while (in != null && (n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            text = buf.toString("UTF-8");
        } finally {
            if (in != null) {
                in.close();
            }
            conn.disconnect();
        }
        JSONObject o = text.isEmpty() ? new JSONObject() : new JSONObject(text);
        if (status != 200 || o.optInt("code") != 1) {
            throw new ServerError(status, o.optInt("code", -1), o.optString("msg"));
        }
        return o;
    }

    /**
     * Always fails with IPC_DISCONNECT here; the SDK downloads the media file and reports
     * onProgress before onSuccess.
     */
    public void downloadMediaMessage(final Message message, final IRongCallback.IDownloadMediaMessageCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(message, ErrorCode.IPC_DISCONNECT);
            }
        });
    }

    /**
     * Fails with IPC_DISCONNECT whatever cleanRemote is; the SDK deletes the conversation's
     * messages sent before recordTime, and also on the server when cleanRemote is true.
     */
    public void cleanHistoryMessages(Conversation.ConversationType type, String targetId, long recordTime,
                                     boolean cleanRemote, OperationCallback callback) {
        failLater(callback);
    }

    /**
     * Drafts are never kept here: get and save both fail with IPC_DISCONNECT, while the SDK stores
     * a text draft per conversation on the device.
     */
    public void getTextMessageDraft(Conversation.ConversationType type, String targetId, ResultCallback<String> callback) {
        failLater(callback);
    }

    public void saveTextMessageDraft(Conversation.ConversationType type, String targetId, String content,
                                     ResultCallback<Boolean> callback) {
        failLater(callback);
    }

    static void failLater(final Callback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(ErrorCode.IPC_DISCONNECT);
            }
        });
    }

    static void failLater(final ResultCallback<?> callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(ErrorCode.IPC_DISCONNECT);
            }
        });
    }
}
