/*
 * Lists family reward claims, each with the claimer's nickname, the reward's name and a long
 * timestamp. All of them are read-only after parsing.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 家族奖励领取记录
 */
public class FamilyAwardRecordResult extends DataListResult<FamilyAwardRecordResult.Data> {
    private static final long serialVersionUID = 1L;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("nick_name")
        private String nickName;
        @SerializedName("award_name")
        private String awardName;
        /**
         * Stored as a raw long with no unit conversion; it is 0 when the key is absent.
         */
        @SerializedName("timestamp")
        private long timestamp;

        public String getNickName() {
            return nickName;
        }

        public String getAwardName() {
            return awardName;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
