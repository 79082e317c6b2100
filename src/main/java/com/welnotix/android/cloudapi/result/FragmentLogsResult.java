/*
 * Wraps a list of log entries under the JSON key "items". Each entry is a flat LogsEntity record
 * of gift, room and user fields. The outer getter creates an empty list when none was deserialized
 * or set, so callers can iterate without a null check.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FragmentLogsResult extends BaseResult {

    @SerializedName("items")
    private List<LogsEntity> items;

    /**
     * The lazily created list is stored back into the field, so later adds through the returned
     * reference are kept. After setItems(null), the next call replaces the null with a fresh empty
     * list.
     */
    public List<LogsEntity> getItems() {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        return this.items;
    }

    public void setItems(List<LogsEntity> items) {
        this.items = items;
    }

    public static class LogsEntity implements Serializable {
        /**
         * Both created_at (a String) and timestamp (a long) are kept exactly as received. Nothing
         * here converts one to the other or checks that they agree.
         */
        private String created_at;
        private int fragment;
        private int gift_id;
        private String gift_name;
        /**
         * The quantity and gift_id are stored as plain ints with no range check, so zero or
         * negative values pass through unchanged.
         */
        private int gift_qty;
        private int rid;
        private int room_id;
        private long timestamp;
        private String type;
        private String type_title;
        private int uid;

        public String getCreated_at() {
            return this.created_at;
        }

        public int getFragment() {
            return this.fragment;
        }

        public int getGift_id() {
            return this.gift_id;
        }

        public String getGift_name() {
            return this.gift_name;
        }

        public int getGift_qty() {
            return this.gift_qty;
        }

        public int getRid() {
            return this.rid;
        }

        public int getRoom_id() {
            return this.room_id;
        }

        public long getTimestamp() {
            return this.timestamp;
        }

        public String getType() {
            return this.type;
        }

        public String getType_title() {
            return this.type_title;
        }

        public int getUid() {
            return this.uid;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public void setFragment(int fragment) {
            this.fragment = fragment;
        }

        public void setGift_id(int gift_id) {
            this.gift_id = gift_id;
        }

        public void setGift_name(String gift_name) {
            this.gift_name = gift_name;
        }

        public void setGift_qty(int gift_qty) {
            this.gift_qty = gift_qty;
        }

        public void setRid(int rid) {
            this.rid = rid;
        }

        public void setRoom_id(int room_id) {
            this.room_id = room_id;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setType_title(String type_title) {
            this.type_title = type_title;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

    }

}
