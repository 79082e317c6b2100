/*
 * Wraps a list of pull-stream address entries, each pairing an int v_type with its address string
 * in value. getData creates and stores an empty list when none is set, so it never returns null
 * and callers may add to the list it returns.
 */
package com.welnotix.android.cloudapi.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PullStreamUrlFlint implements Serializable {

    private static final long serialVersionUID = -5326846607341371169L;

    private List<ItemBeans> mData;

    public List<ItemBeans> getData() {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        return mData;
    }

    public void setData(List<ItemBeans> data) {
        this.mData = data;
    }

    /**
     * v_type is 0 and value is null until set.
     */
    public static class ItemBeans {

        /**
         * 拉流地址类型
         */
        private int v_type;

        /**
         * 拉流地址
         */
        private String value;

        public int getV_type() {
            return v_type;
        }

        public String getValue() {
            return value;
        }

        public void setV_type(int v_type) {
            this.v_type = v_type;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

}
