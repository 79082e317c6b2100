/*
 * Serializable record of a list of room ids and the last time something was shown, whose list
 * getter never returns null.
 */
package com.welnotix.android.sdk.lib.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FollowGuideInfo implements Serializable {
    private List<Long> roomList;
    private long lastShowTime;

    public long getLastShowTime() {
        return lastShowTime;
    }

    /**
     * Creates and stores an empty ArrayList on first access, so items added to the returned list
     * stay in this object.
     */
    public List<Long> getRoomList() {
        if (roomList == null) {
            roomList = new ArrayList<Long>();
        }

        return roomList;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }

    public void setRoomList(List<Long> roomList) {
        this.roomList = roomList;
    }
}
