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
     * Never returns null. A missing list is replaced by an empty one stored in the field, so
     * additions through the returned list are kept.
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

    /** 同 getRoomList()：今天已弹过关注引导的房间 */
    public List<Long> getShownIds() {
        return getRoomList();
    }

    /** 同 getLastShowTime() */
    public long getShowTime() {
        return getLastShowTime();
    }

    public void setShowTime(long showTime) {
        setLastShowTime(showTime);
    }
}
