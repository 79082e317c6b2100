/*
 * Lists the current user's family-creation applications. Each Data holds the record id from "_id"
 * and an int status.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 当前用户的建族申请记录
 */
public class FamilyApplyRecordResult extends DataListResult<FamilyApplyRecordResult.Data> {
    private static final long serialVersionUID = 1L;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * The id is kept as a String, unlike the long ids in the other family results.
         */
        @SerializedName("_id")
        private String recordId;
        /**
         * 申请状态
         */
        @SerializedName("status")
        private int status;

        public String getRecordId() {
            return recordId;
        }

        public int getStatus() {
            return status;
        }
    }
}
