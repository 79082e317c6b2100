/*
 * Limits a tip toast to once per room per day. A subclass supplies the preference key and the tip
 * text, and its constructor seeds the room-to-time map. shouldShow reads the stored JSON for that
 * key, and showAndRecord shows the tip and then saves the current time through saveTimestamp.
 */
package com.welnotix.android.fragment.live.mobile.grouptoast;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.TimeUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class GroupToast {
    /**
     * Maps room id to the epoch-millisecond time the toast was last shown in that room.
     */
    protected Map<Long, Long> timestamps;

    protected abstract String getPreferenceKey();

    protected abstract String getTipText();

    private Map<Long, Long> parseTimestamps(String string) {
        return (Map<Long, Long>) JSONUtils.fromJson(string, new TypeToken<HashMap<Long, Long>>() {
        }.getType());
    }

    /**
     * Gives 0 when there is no map or no entry for the room. This lets a first-time room fall
     * through to the isToday check.
     */
    private long getTimestamp(Map<Long, Long> timestamps, long roomId) {
        if (timestamps == null) {
            return 0;
        }
        return timestamps.get(roomId) != null ? timestamps.get(roomId) : 0;
    }

    /**
     * When a stored string exists, it replaces the timestamps field with the parsed map, so later
     * saves write onto that map. With nothing stored, 0 goes to isToday.
     */
    public boolean shouldShow(Long roomId) {
        String entryTimestampsString = Preferences.getString(getPreferenceKey(), "");
        long timestamp = 0;
        if (!TextUtils.isEmpty(entryTimestampsString)) {
            timestamps = parseTimestamps(entryTimestampsString);
            timestamp = getTimestamp(timestamps, roomId);
        }
        return !TimeUtils.isToday(timestamp);
    }

    public void saveTimestamp(Long roomId, Long timestamp) {

        // When there is no map yet, a fresh one is created, so the first save for a room still
        // succeeds.
        if (timestamps == null) {
            timestamps = new HashMap<>();
        }
        timestamps.put(roomId, timestamp);
        // The whole map is written again each time, so all rooms stay under the one key.
        String entryTimestamps = JSONUtils.toJson(timestamps);

        Preferences.currentEditor().putString(getPreferenceKey(), entryTimestamps).commit();
    }

    public void showAndRecord(long roomId) {
        PromptUtils.showToast(getTipText());
        saveTimestamp(roomId, System.currentTimeMillis());
    }
}
