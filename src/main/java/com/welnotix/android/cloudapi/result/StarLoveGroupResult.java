/*
 * Maps a server response whose "data" object describes a group: description, name, member count,
 * rank, star id and name, status and timestamp. Gson fills the nested Data record. The wrapper
 * offers three read-only shortcuts, for description, name and status, and these return fixed
 * defaults when the data object is absent. All other values are reached through the Data getters
 * and setters.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class StarLoveGroupResult extends BaseResult {


    /**
     * Stays null when the response carries no "data" object. The three getters below turn that
     * case into default values instead of throwing.
     */
    @SerializedName("data")
    private Data mData;

    /**
     * Returns "" only when the whole data object is missing. If data is present but has no
     * group_des, the result is null, so callers still need a null check.
     */
    public String getGroupDesc() {
        return mData == null ? "" : mData.getGroup_des();
    }

    public String getGroupName() {
        return mData == null ? "" : mData.getGroup_name();
    }

    /**
     * -1 means the data object is missing. If the object is present but lacks status, Gson leaves
     * the int at 0, so -1 and 0 are different cases.
     */
    public int getStatus() {
        return mData == null ? -1 : mData.getStatus();
    }

    /**
     * Serializable on its own, so the record can be written out without the enclosing result.
     */
    public static class Data implements Serializable {

        @SerializedName("_id")
        private int _id;

        @SerializedName("group_des")
        private String group_des;

        @SerializedName("group_name")
        private String group_name;

        @SerializedName("member_count")
        private int member_count;

        @SerializedName("rank")
        private String rank;

        @SerializedName("star_id")
        private int star_id;

        @SerializedName("star_name")
        private String star_name;

        @SerializedName("status")
        private int status;


        @SerializedName("timestamp")
        private long timestamp;

        public String getGroup_des() {
            return group_des;
        }

        public String getGroup_name() {
            return group_name;
        }

        public int getMember_count() {
            return member_count;
        }

        public String getRank() {
            return rank;
        }

        public int getStar_id() {
            return star_id;
        }

        public String getStar_name() {
            return star_name;
        }

        public int getStatus() {
            return status;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public int get_id() {
            return _id;
        }

        public void setGroup_des(String group_des) {
            this.group_des = group_des;
        }

        public void setGroup_name(String group_name) {
            this.group_name = group_name;
        }

        public void setMember_count(int member_count) {
            this.member_count = member_count;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }

        public void setStar_id(int star_id) {
            this.star_id = star_id;
        }

        public void setStar_name(String star_name) {
            this.star_name = star_name;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void set_id(int _id) {
            this._id = _id;
        }
    }
}
