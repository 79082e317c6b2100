/*
 * Gson-mapped list of a streamer's live red packets; each Items entry carries the packet id,
 * nickname, avatar, remaining amount as text and remaining seconds.
 */
package com.welnotix.android.sdk.lib.request;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 主播直播红包列表
 */
public class RedPacketStarLiveListResult extends BaseResult {
    @SerializedName("items")
    private List<Items> items;

    public List<Items> getItems() {
        // A null list, e.g. when key items is absent or after setItems(null), is replaced by a new
        // empty ArrayList that is stored, so callers never get null and later additions stay in
        // this result.
        if (items == null) items = new ArrayList<>();
        return items;
    }

    public void setItems(List<Items> items) {
        this.items = items;
    }


    /**
     * Static nested, so Gson can create entries without an enclosing result instance.
     */
    public static class Items {
        @SerializedName("packet_id")
        private String packetId;//红包id
        @SerializedName("nickname")
        private String nickname;//昵称
        @SerializedName("avatar")
        private String avatar;//头像地址
        /**
         * remaining is mapped as a String, so parse it before doing arithmetic.
         */
        @SerializedName("remaining")
        private String remaining;//剩余数量
        /**
         * remainingSecs stays 0 when the key is missing.
         */
        @SerializedName("remaining_secs")
        private int remainingSecs;//剩余时间

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPacketId() {
            return packetId;
        }

        public String getRemaining() {
            return remaining;
        }

        public int getRemainingSecs() {
            return remainingSecs;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setPacketId(String packetId) {
            this.packetId = packetId;
        }

        public void setRemaining(String remaining) {
            this.remaining = remaining;
        }

        public void setRemainingSecs(int remainingSecs) {
            this.remainingSecs = remainingSecs;
        }
    }
}
