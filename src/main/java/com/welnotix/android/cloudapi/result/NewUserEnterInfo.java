/*
 * Holds a new-user entry state: a countdown, an index that starts at -1, a list of ItemsBean
 * entries and an award flag. Fields have no @SerializedName. The item list is created on demand,
 * so getItems never returns null.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewUserEnterInfo extends BaseResult {

    private long countdown;
    /**
     * Starts at -1, so an index that was never set reads -1, not 0.
     */
    private int index = -1;
    private List<ItemsBean> items;
    private boolean has_award;

    public void setHas_award(boolean has_award) {
        this.has_award = has_award;
    }

    public boolean isHas_award() {
        return has_award;
    }

    public long getCountdown() {
        return countdown;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Lazily creates and stores an empty list, so the same non-null list comes back on later
     * calls; after setItems(null) the next call creates a new one.
     */
    public List<ItemsBean> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCountdown(long countdown) {
        this.countdown = countdown;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public static class ItemsBean implements Serializable {

        private String type;
        private int total;
        /**
         * Defaults to -1 rather than 0, so an entry with no watch time set reads -1.
         */
        private int watch_time = -1;
        private int status;

        public int getStatus() {
            return status;
        }

        public int getWatch_time() {
            return watch_time;
        }

        public int getTotal() {
            return total;
        }

        public String getType() {
            return type;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setWatch_time(int watch_time) {
            this.watch_time = watch_time;
        }
    }
}
