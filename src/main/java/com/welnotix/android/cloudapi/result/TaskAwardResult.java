/*
 * Lists the rewards granted when a task prize is claimed. Each Items entry has an id, a type
 * string and a count.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 领取任务奖励
 */
public class TaskAwardResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("items")
    private List<Items> items;

    /**
     * Never returns null: an absent or null "items" becomes an empty list stored in the field, so
     * later calls and any edits by callers share it.
     */
    public List<Items> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public static class Items implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("_id")
        private long id;
        /**
         * GIFT 礼物，EXP 经验，VIP，EQUIP_FRAGMENT 座驾碎片
         */
        @SerializedName("type")
        private String type;
        /**
         * The amount of the reward; it is 0 when the key is absent.
         */
        @SerializedName("num")
        private int num;

        public long getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public int getNum() {
            return num;
        }
    }
}
