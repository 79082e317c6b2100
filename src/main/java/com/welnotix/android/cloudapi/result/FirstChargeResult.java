package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 首充状态: whether the user has not recharged yet (the first recharge is still to come).
 */
public class FirstChargeResult extends DataResult<FirstChargeResult.Data> {
    private static final long serialVersionUID = 1L;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("first_charge")
        private boolean firstCharge;

        public boolean isFirstCharge() {
            return firstCharge;
        }

        public void setFirstCharge(boolean firstCharge) {
            this.firstCharge = firstCharge;
        }
    }
}
