/*
 * Describes one friend application. The list-level fields and handling come from the
 * DataListResult parent, typed to the inner Data. Each Data keeps the raw JSON values, and the
 * numeric privilege field is exposed only as a UserRole through getPrivType.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.data.Finance;

import java.io.Serializable;

public class FriendApplyListResult extends DataListResult<FriendApplyListResult.Data> {

    /**
     * The outer and inner classes each fix their own serialVersionUID, so both keep a stable
     * serialized form.
     */
    private static final long serialVersionUID = 3805223337923005402L;

    /**
     * An inner, non-static class, so each Data holds a reference to the FriendApplyListResult that
     * created it.
     */
    public class Data implements Serializable {

        private static final long serialVersionUID = -7081507557664770328L;
        @SerializedName("content")
        private String content;
        @SerializedName("fid")
        private long fId;
        @SerializedName("finance")
        private Finance finance;
        /**
         * The JSON key _id maps to id. It is distinct from fid and uid, which are separate long
         * fields.
         */
        @SerializedName("_id")
        private long id;
        @SerializedName("nick_name")
        private String nickName;
        @SerializedName("pic")
        private String pic;
        /**
         * priv is read into mPriv, which has no setter and no raw getter. It is reachable only
         * through getPrivType.
         */
        @SerializedName("priv")
        private int mPriv;
        @SerializedName("status")
        private int status;
        @SerializedName("timestamp")
        private long timeStamp;
        @SerializedName("uid")
        private long uId;

        public String getContent() {
            return content;
        }

        public long getFId() {
            return fId;
        }

        public Finance getFinance() {
            return finance;
        }

        public long getId() {
            return id;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPic() {
            return pic;
        }

        /**
         * Scans UserRole.values() in declaration order and returns the first constant whose
         * getValue() equals mPriv. If two constants shared a value, the earlier one would win. A
         * value that no constant carries, such as a new privilege code from the server, falls
         * through to UserRole.NONE instead of failing.
         */
        public UserRole getPrivType() {
            for (UserRole type : UserRole.values()) {
                if (type.getValue() == mPriv) {
                    return type;
                }
            }
            return UserRole.NONE;
        }

        /**
         * status and timeStamp are returned as received, and no interpretation of the status code
         * is done here.
         */
        public int getStatus() {
            return status;
        }

        public long getTimeStamp() {
            return timeStamp;
        }

        public long getUId() {
            return uId;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setFId(long fId) {
            this.fId = fId;
        }

        public void setFinance(Finance finance) {
            this.finance = finance;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTimeStamp(long timeStamp) {
            this.timeStamp = timeStamp;
        }

        public void setUId(long uId) {
            this.uId = uId;
        }

    }
}
