/*
 * Lazily created singleton that holds one in-memory room-to-time map per toast kind and entry
 * points for four live-room events. Each toast subclass takes its starting map from here in its
 * constructor. Each trigger returns early unless the user is in the love group; otherwise it
 * builds the matching toast through GroupToastFactory, keeps it in currentToast and passes the
 * room id to dispatch.
 */
package com.welnotix.android.fragment.live.mobile.grouptoast;

import com.welnotix.android.framework.modules.live.LiveCommonData;

import java.util.HashMap;
import java.util.Map;

public class GroupToastUtil {
    private static GroupToastUtil instance;

    private GroupToastUtil() {
    }

    /**
     * The method is synchronized, so concurrent first calls cannot create two instances.
     */
    public synchronized static GroupToastUtil getInstance() {
        if (instance == null) {
            instance = new GroupToastUtil();
        }
        return instance;
    }

    /**
     * These maps are handed out by reference, so a toast that puts entries into one changes the
     * map held here for later toasts of that kind.
     */
    public Map<Long, Long> entryTimestamps = new HashMap<>();
    public Map<Long, Long> thirtyTimestamps = new HashMap<>();
    public Map<Long, Long> firstGiftTimestamps = new HashMap<>();
    public Map<Long, Long> firstTalkTimestamps = new HashMap<>();

    public Map<Long, Long> getThirtyTimestamps() {
        return thirtyTimestamps;
    }

    public Map<Long, Long> getEntryTimestamps() {
        return entryTimestamps;
    }

    public Map<Long, Long> getFirstGiftTimestamps() {
        return firstGiftTimestamps;
    }

    public Map<Long, Long> getFirstTalkTimestamps() {
        return firstTalkTimestamps;
    }

    /**
     * Holds the toast made by the most recent trigger that passed the love-group check. Each such
     * trigger overwrites it.
     */
    private GroupToast currentToast;

    public void triggerEntry(Long roomId) {
        // Users who are not in the love group leave currentToast unchanged and reach no dispatch.
        if (!LiveCommonData.isInLoveGroup()) {
            return;
        }
        currentToast = GroupToastFactory.createToast(GroupToastFactory.ENTRY_TOAST_TYPE);
        dispatch(roomId);
    }

    public void triggerFirstGift(Long roomId) {
        if (!LiveCommonData.isInLoveGroup()) {
            return;
        }
        currentToast = GroupToastFactory.createToast(GroupToastFactory.FIRST_GIFT_TOAST_TYPE);
        dispatch(roomId);
    }

    public void triggerFirstTalk(Long roomId) {
        if (!LiveCommonData.isInLoveGroup()) {
            return;
        }
        currentToast = GroupToastFactory.createToast(GroupToastFactory.FIRST_TALK_TOAST_TYPE);
        dispatch(roomId);
    }

    public void triggerThirtyMinutes(Long roomId) {
        if (!LiveCommonData.isInLoveGroup()) {
            return;
        }
        currentToast = GroupToastFactory.createToast(GroupToastFactory.THIRTY_ARRIVED_TOAST_TYPE);
        dispatch(roomId);
    }

    // Showing the toast is currently disabled.
    private void dispatch(Long roomId) {
    }

}
