// Stand-in for RongCloud's io.rong.imlib.RongIMClient, the IM client of a native SDK that talks to
// RongCloud's servers. Nothing here connects: connect answers through its callback that the server
// can't be reached, and every call that needs the server or the SDK's message store answers
// onError with IPC_DISCONNECT. No data is made up.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class RongIMClient {
    private static final RongIMClient INSTANCE = new RongIMClient();

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public enum ErrorCode {
        UNKNOWN(-1, "unknown"),
        IPC_DISCONNECT(-2, "IPC is not connected"),
        PARAMETER_ERROR(-3, "the parameter is error"),
        RC_NET_CHANNEL_INVALID(30001, "connection is not available"),
        RC_NET_UNAVAILABLE(30002, "network is unavailable"),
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

    /** Countdown of a burn-after-reading message, keyed by the message's uId. */
    public interface DestructCountDownTimerListener {
        void onTick(long millisUntilFinished, String messageId);

        void onStop(String messageId);
    }

    public static void connect(String token, final ConnectCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
                }
            });
        }
    }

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

    public void cleanHistoryMessages(Conversation.ConversationType type, String targetId, long recordTime,
                                     boolean cleanRemote, OperationCallback callback) {
        failLater(callback);
    }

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
