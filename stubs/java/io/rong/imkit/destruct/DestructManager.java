// Stand-in for RongCloud IMKit's io.rong.imkit.destruct.DestructManager: runs the countdown of opened
// burn-after-reading messages and tells the listeners registered for a message (by its uId) each second
// and when it ends. The remaining time is in seconds; a message without its own burn time gets 30 s.
// Deleting the burnt message from the SDK's store is not done here (there is no store).
package io.rong.imkit.destruct;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

public class DestructManager {
    private static final long DEFAULT_SECONDS = 30L;
    private static final DestructManager INSTANCE = new DestructManager();

    private final Map<String, Map<String, RongIMClient.DestructCountDownTimerListener>> listeners =
            new HashMap<String, Map<String, RongIMClient.DestructCountDownTimerListener>>();
    private final Map<String, Long> remaining = new HashMap<String, Long>();

    public static DestructManager getInstance() {
        return INSTANCE;
    }

    /** Registers a listener for one message; a later one with the same tag replaces it. */
    public void addListener(String uId, RongIMClient.DestructCountDownTimerListener listener, String tag) {
        if (uId == null || listener == null) {
            return;
        }
        Map<String, RongIMClient.DestructCountDownTimerListener> map = listeners.get(uId);
        if (map == null) {
            map = new LinkedHashMap<String, RongIMClient.DestructCountDownTimerListener>();
            listeners.put(uId, map);
        }
        map.put(tag, listener);
    }

    /** Seconds left as text, or "" when the message's countdown is not running. */
    public String getUnFinishTime(String uId) {
        Long left = uId == null ? null : remaining.get(uId);
        return left == null ? "" : String.valueOf(left);
    }

    /** Starts the countdown of a message once; a running one goes on unchanged. */
    public void startDestruct(Message message) {
        if (message == null || message.getUId() == null) {
            return;
        }
        final String uId = message.getUId();
        if (remaining.containsKey(uId)) {
            return;
        }
        long seconds = message.getContent() != null && message.getContent().getDestructTime() > 0
                ? message.getContent().getDestructTime() : DEFAULT_SECONDS;
        remaining.put(uId, seconds);
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Long left = remaining.get(uId);
                if (left == null) {
                    return;
                }
                long next = left - 1;
                Map<String, RongIMClient.DestructCountDownTimerListener> map = listeners.get(uId);
                if (next <= 0) {
                    remaining.remove(uId);
                    listeners.remove(uId);
                    if (map != null) {
                        for (RongIMClient.DestructCountDownTimerListener l : map.values()) {
                            l.onStop(uId);
                        }
                    }
                    return;
                }
                remaining.put(uId, next);
                if (map != null) {
                    for (RongIMClient.DestructCountDownTimerListener l : map.values()) {
                        l.onTick(next, uId);
                    }
                }
                handler.postDelayed(this, 1000L);
            }
        }, 1000L);
    }
}
