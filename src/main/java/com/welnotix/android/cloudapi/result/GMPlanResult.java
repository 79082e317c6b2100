/*
 * Describes a plan: a top-level picture URL and nick name plus a list of scheduled items. Each
 * item carries a star id, topic, picture, status and three long time fields. Only items and the
 * Items fields carry @SerializedName; app_pic_url and nick_name rely on their Java names matching
 * the JSON keys.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GMPlanResult extends BaseResult implements Serializable {

    /**
     * The fixed serialVersionUID keeps serialized plans readable across builds with the same
     * fields.
     */
    private static final long serialVersionUID = -6015328504664552065L;

    /**
     * Unannotated, so this value is matched under the field's own name, app_pic_url.
     */
    private String app_pic_url;
    @SerializedName("items")
    private List<Items> items;
    private String nick_name;

    public String getApp_pic_url() {
        return this.app_pic_url;
    }

    /**
     * A null items list is replaced by an empty one and stored, so callers can iterate and add
     * without a null check.
     */
    public List<Items> getItems() {
        if (this.items == null) {
            this.items = new ArrayList<Items>();
        }
        return this.items;
    }

    public String getNick_name() {
        return this.nick_name;
    }

    public void setApp_pic_url(String app_pic_url) {
        this.app_pic_url = app_pic_url;
    }

    public void setItems(List<Items> items) {
        this.items = items;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    /**
     * An inner, non-static Serializable class, so each Items keeps a reference to its enclosing
     * GMPlanResult.
     */
    public class Items implements Serializable {
        /**
         * start_time, end_time and keep_time are stored independently. Nothing derives keep_time
         * from the other two or checks that end_time comes after start_time.
         */
        @SerializedName("end_time")
        private long end_time;
        @SerializedName("keep_time")
        private long keep_time;
        /**
         * Each item has its own nick_name, which is separate from the outer
         * GMPlanResult.nick_name.
         */
        @SerializedName("nick_name")
        private String nick_name;
        @SerializedName("pic_url")
        private String pic_url;

        @SerializedName("star_id")
        private long star_id;
        @SerializedName("start_time")
        private long start_time;
        /**
         * status is a raw int that is passed through unchanged, and its codes are not interpreted
         * in this class.
         */
        @SerializedName("status")
        private int status;

        @SerializedName("topic")
        private String topic;

        /**
         * Each getter returns its field as is, so a missing key reads as 0 or null.
         */
        public long getEnd_time() {
            return this.end_time;
        }

        public long getKeep_time() {
            return this.keep_time;
        }

        public String getNick_name() {
            return this.nick_name;
        }

        public String getPic_url() {
            return this.pic_url;
        }

        public long getStar_id() {
            return this.star_id;
        }

        public long getStart_time() {
            return this.start_time;
        }

        public int getStatus() {
            return this.status;
        }

        public String getTopic() {
            return this.topic;
        }

        public void setEnd_time(long end_time) {
            this.end_time = end_time;
        }

        public void setKeep_time(long keep_time) {
            this.keep_time = keep_time;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public void setStar_id(long star_id) {
            this.star_id = star_id;
        }

        public void setStart_time(long start_time) {
            this.start_time = start_time;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

    }

}
