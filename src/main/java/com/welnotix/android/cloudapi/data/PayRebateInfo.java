/*
 * Model for rebate information: a can_rebate flag that is false unless set, two display strings,
 * and a list of DataBean entries. getData returns the field as stored, with no lazy creation, so
 * it is null when never set and callers must check it before iterating.
 */
package com.welnotix.android.cloudapi.data;

import java.util.List;

public class PayRebateInfo {

    private boolean can_rebate;
    private String rebate_text;
    private String rebate_tip;
    private List<DataBean> data;

    public boolean isCan_rebate() {
        return can_rebate;
    }

    public List<DataBean> getData() {
        return data;
    }

    public String getRebate_text() {
        return rebate_text;
    }

    public String getRebate_tip() {
        return rebate_tip;
    }

    public void setCan_rebate(boolean can_rebate) {
        this.can_rebate = can_rebate;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setRebate_text(String rebate_text) {
        this.rebate_text = rebate_text;
    }

    public void setRebate_tip(String rebate_tip) {
        this.rebate_tip = rebate_tip;
    }

    /**
     * Holds min and max as longs and ratio as a double; nothing here checks that min is not above
     * max or that ratio is in any range.
     */
    public static class DataBean {

        private long max;
        private long min;
        private double ratio;

        public long getMax() {
            return max;
        }

        public long getMin() {
            return min;
        }

        public double getRatio() {
            return ratio;
        }

        public void setMax(long max) {
            this.max = max;
        }

        public void setMin(long min) {
            this.min = min;
        }

        public void setRatio(double ratio) {
            this.ratio = ratio;
        }
    }
}
