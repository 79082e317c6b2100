/*
 * Reports whether the user is new, plus a list of items, each holding four int fields. getItems
 * swaps a null list for an empty one, so callers can loop over the result directly.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FreeGiftQueryResult extends BaseResult implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances compatible while the fields stay the
     * same.
     */
    private static final long serialVersionUID = -9209885794818651022L;
    @SerializedName("is_new_user")
    private boolean is_new_user;
    @SerializedName("items")
    private List<Items> items;

    /**
     * Items is an inner, non-static class, so creating one in code needs an enclosing
     * FreeGiftQueryResult instance.
     */
    public class Items {
        @SerializedName("bao_xiang_id")
        private int bao_xiang_id;
        @SerializedName("gift_id")
        private int gift_id;
        @SerializedName("gift_num")
        private int gift_num;
        /**
         * status is a raw int, and nothing in this class maps it to named states.
         */
        @SerializedName("status")
        private int status;

        public int getBao_xiang_id() {
            return bao_xiang_id;
        }

        public int getGift_id() {
            return gift_id;
        }

        public int getGift_num() {
            return gift_num;
        }

        public int getStatus() {
            return status;
        }

        public void setBao_xiang_id(int bao_xiang_id) {
            this.bao_xiang_id = bao_xiang_id;
        }

        public void setGift_id(int gift_id) {
            this.gift_id = gift_id;
        }

        public void setGift_num(int gift_num) {
            this.gift_num = gift_num;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * The new empty list is assigned to the field before it is returned, so items added through it
     * stay attached to this result.
     */
    public List<Items> getItems() {
        if (this.items == null) {
            this.items = new ArrayList<Items>();
        }
        return items;
    }

    /**
     * The getter name keeps the field's is_ prefix, which is why it reads isIs_new_user.
     */
    public boolean isIs_new_user() {
        return is_new_user;
    }

    public void setIs_new_user(boolean is_new_user) {
        this.is_new_user = is_new_user;
    }

    public void setItems(List<Items> items) {
        this.items = items;
    }

}
