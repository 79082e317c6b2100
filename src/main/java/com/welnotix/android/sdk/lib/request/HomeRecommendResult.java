/*
 * Result model that holds a list of Items, each mapped by Gson from the JSON keys nickname, pic,
 * room_id, t1, t2 and type.
 */
package com.welnotix.android.sdk.lib.request;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HomeRecommendResult extends BaseResult {
    @SerializedName("items")
    private List<Items> items;

    /**
     * Creates and stores an empty list on first access, so callers never get null and what they
     * add stays in the result.
     */
    public List<Items> getItems() {
        if (items == null) {
            items = new ArrayList<Items>();
        }

        return items;
    }

    public void setItems(List<Items> items) {
        this.items = items;
    }

    /**
     * Static nested and not Serializable, unlike the result classes' nested types elsewhere in
     * this package.
     */
    public static class Items {
        @SerializedName("nickname")
        private String nickname;

        @SerializedName("pic")
        private String pic;//图片地址

        /**
         * JSON key room_id maps here as an int, so a value beyond the int range fails parsing.
         */
        @SerializedName("room_id")
        private int roomId;

        @SerializedName("t1")
        private String t1;

        @SerializedName("t2")
        private String t2;

        @SerializedName("type")
        private String type;

        public String getNickname() {
            return nickname;
        }

        public String getPic() {
            return pic;
        }

        public int getRoomId() {
            return roomId;
        }

        public String getT1() {
            return t1;
        }

        public String getT2() {
            return t2;
        }

        public String getType() {
            return type;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setRoomId(int roomId) {
            this.roomId = roomId;
        }

        public void setT1(String t1) {
            this.t1 = t1;
        }

        public void setT2(String t2) {
            this.t2 = t2;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
