/*
 * Recharge history as a DataListResult of Data rows, each with a time, a channel and a coin
 * amount. timestamp and via have setters, so display code can rewrite them on the row itself,
 * while coin stays read-only.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 充值记录
 */
public class RechargeRecordListResult extends DataListResult<RechargeRecordListResult.Data> {
    private static final long serialVersionUID = 1L;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * 时间（毫秒时间戳，显示前会被改写为文字）
         */
        @SerializedName("timestamp")
        private String timestamp;
        /**
         * 充值方式
         */
        @SerializedName("via")
        private String via;
        @SerializedName("coin")
        private long coin;

        public String getTimestamp() {
            return timestamp;
        }

        /**
         * Overwrites the raw value, so every later getTimestamp returns the replacement text
         * instead.
         */
        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getVia() {
            return via;
        }

        public void setVia(String via) {
            this.via = via;
        }

        public long getCoin() {
            return coin;
        }
    }
}
