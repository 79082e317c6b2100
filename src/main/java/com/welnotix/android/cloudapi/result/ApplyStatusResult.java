/*
 * Apply-status response whose getData builds a Data object from the top-level status when the
 * response carries no data object.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApplyStatusResult extends DataResult<ApplyStatusResult.Data> {

    private static final long serialVersionUID = -1541276581745399618L;

    /**
     * 申请状态，0 表示未申请
     */
    @SerializedName("status")
    private int status;
    /**
     * 分成比例申请状态
     */
    @SerializedName("profit_ratio_status")
    private int profitRatioStatus;

    public int getProfitRatioStatus() {
        return profitRatioStatus;
    }

    public void setProfitRatioStatus(int profitRatioStatus) {
        this.profitRatioStatus = profitRatioStatus;
    }

    @Override
    public Data getData() {
        // With no data and status 3, a Data with status 3 and a null email is created and stored;
        // status 0 leaves it null.
        if (mData == null && status != 0) {
            mData = new Data();
            mData.setStatus(status);
        }
        // Later calls return the same stored Data, so setStatus on it persists.
        return mData;
    }

    public static class Data implements Serializable {
        @SerializedName("email")
        private String mEmail;

        /**
         * Fills the status inside the data object, separate from the outer status field.
         */
        @SerializedName("status")
        private int dataStatus;


        public String getEmail() {
            return mEmail;
        }

        public int getStatus() {
            return dataStatus;
        }

        public void setStatus(int status) {
            this.dataStatus = status;
        }
    }
}
