/*
 * Result of grabbing a red packet. The amount is nested under "data", and getData returns null
 * when the JSON had no "data".
 */
package com.welnotix.android.sdk.lib.request;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 抢红包结果
 */
public class RedPacketResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private Data data;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * 抢到的柠檬
         */
        @SerializedName("amount")
        private long amount;

        public long getAmount() {
            return amount;
        }
    }

    public Data getData() {
        return data;
    }
}
