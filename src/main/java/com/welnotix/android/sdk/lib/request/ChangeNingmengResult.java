/*
 * Result of the cash-to-ningmeng tiers request: a list of tiers, each with id, amount, ningmeng
 * count and remaining uses, read by Gson from JSON.
 */
package com.welnotix.android.sdk.lib.request;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 现金兑换柠檬的档位
 */
public class ChangeNingmengResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("items")
    private List<Items> items;

    public List<Items> getItems() {
        // Created on first access when the JSON had no "items", so callers never get null. Later
        // changes to the returned list stay in this result.
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    /**
     * 一个档位
     */
    public static class Items implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("_id")
        private String id;
        /**
         * 消耗的现金（元）
         */
        @SerializedName("amount")
        private String amount;
        /**
         * 兑换到的柠檬
         */
        @SerializedName("ningmeng")
        private long ningmeng;
        /**
         * 剩余可兑换次数
         */
        @SerializedName("remain")
        private int remain;

        public String getId() {
            return id;
        }

        public String getAmount() {
            return amount;
        }

        public long getNingmeng() {
            return ningmeng;
        }

        public int getRemain() {
            return remain;
        }
    }
}
