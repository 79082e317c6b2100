/*
 * Thresholds with built-in defaults of 3 for room_count, 10 for room_time and 2 for blindBox_id,
 * each kept until its setter replaces it.
 */
package com.welnotix.android.cloudapi.result;

import java.io.Serializable;

public class LeaveDialogConfig implements Serializable {

    /**
     * 退出房间达到指定次数弹出
     */
    private int room_count = 3;

    /**
     * 退出房间累计最多达到该时长弹出
     */
    private int room_time = 10;

    /**
     * No setter in this class checks its range.
     */
    private int blindBox_id = 2;


    public int getBlindBox_id() {
        return blindBox_id;
    }

    public int getRoom_count() {
        return room_count;
    }

    public int getRoom_time() {
        return room_time;
    }

    public void setBlindBox_id(int blindBox_id) {
        this.blindBox_id = blindBox_id;
    }

    public void setRoom_count(int room_count) {
        this.room_count = room_count;
    }

    public void setRoom_time(int room_time) {
        this.room_time = room_time;
    }
}
