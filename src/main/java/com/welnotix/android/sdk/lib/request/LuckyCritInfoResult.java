/*
 * Serializable result model that holds a list of ItemsBean entries, read from the JSON key prize
 * and stored in a field named items.
 */
package com.welnotix.android.sdk.lib.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LuckyCritInfoResult extends BaseResult implements Serializable {
    /**
     * The JSON key is prize even though the field and its accessors are named items.
     */
    @SerializedName("prize")
    private List<ItemsBean> items;

    /**
     * Creates and stores an empty list on first access, so callers never get null and additions
     * stay in the result.
     */
    public List<ItemsBean> getItems() {
        if (items == null) {
            items = new ArrayList<ItemsBean>();
        }

        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public static class ItemsBean implements Serializable {
        /**
         * A float, unlike the long time fields next to it. It is read and written only through the
         * accessors named after it.
         */
        private float accunulate;
        private long endTime;
        /**
         * Fed by the underscore name gift_id, while endTime and totalTime use camel case.
         */
        private long gift_id;
        private long totalTime;

        public float getAccunulate() {
            return this.accunulate;
        }

        public long getEndTime() {
            return this.endTime;
        }

        public long getGiftId() {
            return this.gift_id;
        }

        public long getTotalTime() {
            return this.totalTime;
        }

        public void setAccunulate(float accunulate) {
            this.accunulate = accunulate;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setGiftId(long gift_id) {
            this.gift_id = gift_id;
        }

        public void setTotalTime(long totalTime) {
            this.totalTime = totalTime;
        }
    }
}
