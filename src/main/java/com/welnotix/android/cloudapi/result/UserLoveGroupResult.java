/*
 * Wraps a base response whose data object Gson parses into a nested Data record: group id, a float
 * intimate value, level, timestamp, user id and a string _id. Every Data field pins its key with a
 * SerializedName, so renaming the Java fields leaves parsing unchanged.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class UserLoveGroupResult extends BaseResult {

    @SerializedName("data")
    private Data mData;

    /**
     * Returns null when the response carried no data object, since nothing is created on demand
     * here.
     */
    public Data getmData() {
        return mData;
    }

    public void setmData(Data mData) {
        this.mData = mData;
    }

    public static class Data implements Serializable {
        @SerializedName("group_id")
        private int group_id;
        @SerializedName("intimate")
        private float intimate;
        @SerializedName("level")
        private int level;
        /**
         * Held as a long, so a JSON number above 2147483647 still fits, whereas group_id and
         * user_id are ints and Gson fails to parse values that large.
         */
        @SerializedName("timestamp")
        private long timestamp;
        @SerializedName("user_id")
        private int user_id;
        @SerializedName("_id")
        private String _id;

        public int getGroup_id() {
            return group_id;
        }

        public float getIntimate() {
            return intimate;
        }

        public int getLevel() {
            return level;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public int getUser_id() {
            return user_id;
        }

        public String get_id() {
            return _id;
        }

        public void setGroup_id(int group_id) {
            this.group_id = group_id;
        }

        public void setIntimate(float intimate) {
            this.intimate = intimate;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }
    }
}
