/*
 * Routes pushes from the private-message channel to observers and keeps the id of the user
 * currently being chatted with. dispatchMessage reads the action field, picks an IssueKey and an
 * IM message class for it, deserializes the JSON string into that class and notifies
 * DataChangeNotification on the calling thread. The chat target lives in a volatile static, so a
 * value set on one thread is seen by the others.
 */
package com.welnotix.android.framework.utils;

import com.welnotix.android.cloudapi.data.IM;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;

import org.json.JSONObject;

/**
 * 私信（IM 长连接）消息的分发与当前聊天对象
 * <p>
 * 消息是 {"action": ..., "data": {...}} 形式的 JSON，按 action 解析成 IM 中的消息类，
 * 以对应的 IssueKey 通知观察者。
 */
public final class IMUtils {
    private static final String TAG = "IMUtils";

    /** 正在聊天的对象，0 表示不在聊天页 */
    private static volatile long sChattingUserId = 0L;

    private IMUtils() {
    }

    public static void setChattingUserId(long userId) {
        sChattingUserId = userId;
    }

    public static long getChatTargetId() {
        return sChattingUserId;
    }

    /** 解析并分发一条消息，未知的 action 只记日志 */
    public static void dispatchMessage(String json) {
        // Every failure, including unparsable or null input, is caught and logged, so a bad
        // message never reaches observers.
        try {
            String action = new JSONObject(json).optString("action");
            IssueKey key;
            Class<?> type;
            if ("system.friend.accept".equals(action)) {
                key = IssueKey.IM_FRIEND_ACCEPT_MSG;
                type = IM.FriendAcceptMessage.class;
            } else if ("system.friend.delete".equals(action)) {
                key = IssueKey.IM_FRIEND_DEL_MSG;
                type = IM.FriendDeleteMessage.class;
            } else if ("system.friend.apply".equals(action)) {
                key = IssueKey.IM_NEW_FRIEND_APPLY_MSG;
                type = IM.FriendApplyMessage.class;
            } else if ("system.live.open".equals(action)) {
                key = IssueKey.IM_SYS_LIVE_OPEN_MSG;
                type = IM.SysLiveOpenMessage.class;
            } else if ("system.notify".equals(action)) {
                key = IssueKey.IM_NOTIFY_SYS_MSG;
                type = IM.NotifySysMessage.class;
            } else if ("im.message.receive".equals(action)) {
                key = IssueKey.IM_RECEIVE_MSG;
                type = IM.ReceiveMessage.class;
            } else {
                LogUtils.info(TAG, "unknown im action " + action);
                return;
            }
            // The whole message, not only its data object, is deserialized into the chosen class;
            // a null result is dropped silently.
            Object message = JSONUtils.fromJson(json, type);
            if (message != null) {
                DataChangeNotification.getInstance().notifyDataChanged(key, message);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "dispatchMessage error " + e);
        }
    }
}
