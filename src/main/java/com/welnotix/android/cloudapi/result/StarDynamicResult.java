/*
 * Wraps a list of star dynamic posts. Its DynamicData entries map snake_case JSON keys such as
 * _id, is_up and star_id onto camelCase fields through Gson @SerializedName, while fields like
 * avatar, url and roomId keep their own names as keys. Every DynamicData setter returns the same
 * instance so calls can be chained. equals, hashCode and toString each cover all fifteen fields,
 * so two posts are equal only when every field matches.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.List;

public class StarDynamicResult extends BaseResult implements Serializable {

    /**
     * Null until assigned; getItems adds no default.
     */
    private List<DynamicData> items;

    public List<DynamicData> getItems() {
        return items;
    }

    public void setItems(List<DynamicData> items) {
        this.items = items;
    }

    public static class DynamicData implements Serializable {

        private String avatar;
        @SerializedName(value = "_id")
        private String id;
        @SerializedName(value = "is_up")
        private boolean isUp;
        @SerializedName(value = "nick_name")
        private String nickName;
        @SerializedName(value = "share_count")
        private int shareCount;
        @SerializedName(value = "star_id")
        private long starId;
        private int status;
        private long timestamp;
        private String url;
        private int type;
        @SerializedName(value = "up_count")
        private int upCount;
        @SerializedName(value = "view_count")
        private int viewCount;
        private int width;
        private int height;
        private String roomId;

        public String getAvatar() {
            return avatar;
        }

        /**
         * Returns this so calls chain, as in new DynamicData().setId(a).setUrl(b); every setter
         * below does the same.
         */
        public DynamicData setAvatar(String avatar) {
            this.avatar = avatar;
            return this;
        }

        public int getHeight() {
            return height;
        }

        public DynamicData setHeight(int height) {
            this.height = height;
            return this;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // The getClass comparison means an instance of a subclass never equals a DynamicData,
            // even with the same field values.
            if (o == null || getClass() != o.getClass()) return false;

            DynamicData that = (DynamicData) o;

            // Primitive fields are compared first, so cheap mismatches return false before any
            // String comparison runs.
            if (starId != that.starId) return false;
            if (type != that.type) return false;
            if (status != that.status) return false;
            if (timestamp != that.timestamp) return false;
            if (upCount != that.upCount) return false;
            if (shareCount != that.shareCount) return false;
            if (viewCount != that.viewCount) return false;
            if (width != that.width) return false;
            if (height != that.height) return false;
            if (isUp != that.isUp) return false;
            // Each String test treats two nulls as equal and a null against a non-null as unequal.
            if (id != null ? !id.equals(that.id) : that.id != null) return false;
            if (nickName != null ? !nickName.equals(that.nickName) : that.nickName != null)
                return false;
            if (avatar != null ? !avatar.equals(that.avatar) : that.avatar != null) return false;
            if (url != null ? !url.equals(that.url) : that.url != null) return false;
            return roomId != null ? roomId.equals(that.roomId) : that.roomId == null;
        }

        @Override
        public int hashCode() {
            // Starts from id's hash, or 0 when id is null, then folds in the same fields that
            // equals compares, so equal objects get equal hash codes. A field added to one method
            // must be added to the other.
            int result = id != null ? id.hashCode() : 0;
            // Folds a long into an int by XOR of its high and low halves: starId 0x100000002 gives
            // 1 ^ 2 = 3.
            result = 31 * result + (int) (starId ^ (starId >>> 32));
            result = 31 * result + (nickName != null ? nickName.hashCode() : 0);
            result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
            result = 31 * result + type;
            result = 31 * result + status;
            result = 31 * result + (url != null ? url.hashCode() : 0);
            result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
            result = 31 * result + upCount;
            result = 31 * result + shareCount;
            result = 31 * result + viewCount;
            result = 31 * result + width;
            result = 31 * result + height;
            // A boolean adds 1 for true and 0 for false.
            result = 31 * result + (isUp ? 1 : 0);
            result = 31 * result + (roomId != null ? roomId.hashCode() : 0);
            // The setters change hashed fields, so an instance changed while stored in a HashSet
            // or used as a HashMap key is no longer found under its new hash.
            return result;
        }

        public String getId() {
            return id;
        }

        public DynamicData setId(String id) {
            this.id = id;
            return this;
        }

        public String getNickName() {
            return nickName;
        }

        public DynamicData setNickName(String nickName) {
            this.nickName = nickName;
            return this;
        }

        public String getRoomId() {
            return roomId;
        }

        public DynamicData setRoomId(String roomId) {
            this.roomId = roomId;
            return this;
        }

        public int getShareCount() {
            return shareCount;
        }

        public DynamicData setShareCount(int shareCount) {
            this.shareCount = shareCount;
            return this;
        }

        public long getStarId() {
            return starId;
        }

        public DynamicData setStarId(long starId) {
            this.starId = starId;
            return this;
        }

        public int getStatus() {
            return status;
        }

        public DynamicData setStatus(int status) {
            this.status = status;
            return this;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public DynamicData setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public int getType() {
            return type;
        }

        public DynamicData setType(int type) {
            this.type = type;
            return this;
        }

        public int getUpCount() {
            return upCount;
        }

        public DynamicData setUpCount(int upCount) {
            this.upCount = upCount;
            return this;
        }

        public String getUrl() {
            return url;
        }

        public DynamicData setUrl(String url) {
            this.url = url;
            return this;
        }

        public boolean isUp() {
            return isUp;
        }

        /**
         * Writes isUp, which isUp() reads back.
         */
        public DynamicData setUp(boolean up) {
            isUp = up;
            return this;
        }

        public int getViewCount() {
            return viewCount;
        }

        public DynamicData setViewCount(int viewCount) {
            this.viewCount = viewCount;
            return this;
        }

        public int getWidth() {
            return width;
        }

        public DynamicData setWidth(int width) {
            this.width = width;
            return this;
        }

        @Override
        public String toString() {
            // String concatenation prints unset references as null, so building this text needs no
            // null checks.
            return "DynamicData{" +
                    "id='" + id + '\'' +
                    ", starId=" + starId +
                    ", nickName='" + nickName + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", type=" + type +
                    ", status=" + status +
                    ", url='" + url + '\'' +
                    ", timestamp=" + timestamp +
                    ", upCount=" + upCount +
                    ", shareCount=" + shareCount +
                    ", viewCount=" + viewCount +
                    ", width=" + width +
                    ", height=" + height +
                    ", isUp=" + isUp +
                    ", roomId='" + roomId + '\'' +
                    '}';
        }
    }

}
