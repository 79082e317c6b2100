/*
 * Describes one page of the invite list as parsed JSON. DataListResult is parameterised with the
 * nested Data type, so each list element is a Data built from one JSON object. Gson reads the
 * @SerializedName keys and fills the private fields directly, so the setters matter only when code
 * builds or edits a Data by hand. A key missing from the JSON leaves a String or List null and a
 * number 0, and nothing here replaces those defaults.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LianMaiInviteListResult extends DataListResult<LianMaiInviteListResult.Data> {

    /**
     * Java serialization checks this value, so changing it makes instances written under the old
     * value fail to read back with InvalidClassException.
     */
    private static final long serialVersionUID = 3805223337923005402L;

    /**
     * One invite entry. Because it is Serializable, Java serialization needs every field value,
     * including the star_ids list, to be serializable as well.
     */
    public static class Data implements Serializable {
        @SerializedName(value = "type")
        private String type;
        @SerializedName(value = "id")
        private String id;
        /**
         * star_id is a single long and star_ids below is a list; they come from separate JSON keys
         * and neither is derived from the other.
         */
        @SerializedName(value = "star_id")
        private long star_id;
        @SerializedName(value = "nick_name")
        private String nick_name;
        @SerializedName(value = "pic_url")
        private String pic_url;
        @SerializedName(value = "timestamp")
        private long timestamp;
        @SerializedName(value = "invite_count")
        private int invite_count;
        @SerializedName(value = "lian_mai_count")
        private int lian_mai_count;
        @SerializedName(value = "status")
        private int status;
        @SerializedName(value = "topic")
        private String topic;
        @SerializedName(value = "game")
        private String game;
        @SerializedName(value = "punish")
        private String punish;
        /**
         * Null when the JSON has no star_ids key, and the getter returns the field as is, so
         * callers iterating it must check for null first.
         */
        @SerializedName(value = "star_ids")
        private List<Long> star_ids;
        @SerializedName(value = "timeout_surplus")
        private int timeout_surplus;

        public String getType() {
            return type;
        }

        public String getId() {
            return id;
        }

        public long getStar_id() {
            return star_id;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getPic_url() {
            return pic_url;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public int getInvite_count() {
            return invite_count;
        }

        public int getLian_mai_count() {
            return lian_mai_count;
        }

        public int getStatus() {
            return status;
        }

        public String getTopic() {
            return topic;
        }

        public String getGame() {
            return game;
        }

        public String getPunish() {
            return punish;
        }

        /**
         * Returns the stored list itself, so changes the caller makes to it change this Data too.
         */
        public List<Long> getStar_ids() {
            return star_ids;
        }

        public int getTimeout_surplus() {
            return timeout_surplus;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setStar_id(long star_id) {
            this.star_id = star_id;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setInvite_count(int invite_count) {
            this.invite_count = invite_count;
        }

        public void setLian_mai_count(int lian_mai_count) {
            this.lian_mai_count = lian_mai_count;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public void setGame(String game) {
            this.game = game;
        }

        public void setPunish(String punish) {
            this.punish = punish;
        }

        public void setStar_ids(List<Long> star_ids) {
            this.star_ids = star_ids;
        }

        public void setTimeout_surplus(int timeout_surplus) {
            this.timeout_surplus = timeout_surplus;
        }

        /**
         * Per-participant invite record with its own JSON keys. It declares no accessors, so its
         * private fields are written and read only by reflective parsing such as Gson's.
         */
        public static class Detail implements Serializable {
            @SerializedName(value = "invite_id")
            private long invite_id;
            @SerializedName(value = "lian_mai_id")
            private String lian_mai_id;
            @SerializedName(value = "star_id")
            private long star_id;
            @SerializedName(value = "nick_name")
            private String nick_name;
            @SerializedName(value = "pic_url")
            private String pic_url;
            @SerializedName(value = "status")
            private int status;
            @SerializedName(value = "updated_at")
            private long updated_at;
        }
    }

}
