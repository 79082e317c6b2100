/*
 * Serializable pair that records a room id and the time that room was entered, with plain
 * accessors.
 */
package com.welnotix.android.sdk.lib.request;

import java.io.Serializable;

public class FlashBagShowInfo implements Serializable {
    /**
     * Both fields are primitive longs, so an unset instance reads 0 for each.
     */
    private long roomId;
    private long enterRoomTime;

    public long getEnterRoomTime() {
        return enterRoomTime;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setEnterRoomTime(long enterRoomTime) {
        this.enterRoomTime = enterRoomTime;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }
}
