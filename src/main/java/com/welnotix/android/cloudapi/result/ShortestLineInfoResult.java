/*
 * Holds a total count, a time string and a list of RoomsData rows. Each row has a count, room id,
 * nickname and picture URL plus two boolean flags. No field is annotated, so Gson expects keys
 * equal to the field names: "room_id" and "pic_url" in snake case, and "isSeleted" and
 * "isSystemAllocation" spelled exactly so. rooms has no lazy default and is null when the response
 * omits it.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

import java.util.ArrayList;

/**
 *   最短排麦信息数据
 */
public class ShortestLineInfoResult extends BaseResult {
    private static final long serialVersionUID = -8537896988567472129L;
    private int count;
    /**
     * Kept as a raw String; nothing here parses it.
     */
    private String time;
    private ArrayList<RoomsData> rooms;

    public int getCount() {
        return count;
    }

    public ArrayList<RoomsData> getRooms() {
        return rooms;
    }

    public String getTime() {
        return time;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setRooms(ArrayList<RoomsData> rooms) {
        this.rooms = rooms;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public static class RoomsData {
        private int count;
        private long room_id;
        private String nickname;
        private String pic_url;
        /**
         * Both flags default to false, and their setters let code change them after parsing.
         */
        private boolean isSeleted;
        private boolean isSystemAllocation;

        public int getCount() {
            return count;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPicUrl() {
            return pic_url;
        }

        public long getRoomId() {
            return room_id;
        }

        public boolean isSeleted() {
            return isSeleted;
        }

        public boolean isSystemAllocation() {
            return isSystemAllocation;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        /**
         * The setter follows the field name while the getter is getPicUrl; both touch pic_url.
         */
        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public void setRoomId(long room_id) {
            this.room_id = room_id;
        }

        public void setSeleted(boolean isSeleted) {
            this.isSeleted = isSeleted;
        }

        public void setSystemAllocation(boolean isSystemAllocation) {
            this.isSystemAllocation = isSystemAllocation;
        }

    }

}
