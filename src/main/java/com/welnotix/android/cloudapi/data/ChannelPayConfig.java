/*
 * Holds a list of pay settings, one per channel. getPayDetailList never returns null, because the
 * first time it finds no list it stores a new empty one; it returns that live list, so callers'
 * edits persist.
 */
package com.welnotix.android.cloudapi.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChannelPayConfig implements Serializable {

    private List<PayDetail> list;

    public List<PayDetail> getPayDetailList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public void setPayDetailList(List<PayDetail> list) {
        this.list = list;
    }


    /**
     * Settings for one channel: its name, an amount stored as a double, and two display flags that
     * start true. A detail built or parsed without those flags therefore shows both first-pay and
     * custom-amount options.
     */
    public static class PayDetail implements Serializable {
        /**
         * 渠道名
         */
        private String channel;
        /**
         * 价格
         */
        private double money;
        /**
         * 是否展示首充
         */
        private boolean showFirstPay = true;
        /**
         * 是否展示自定义充值金额
         */
        private boolean showCustomMoney = true;

        public String getChannel() {
            return channel;
        }

        public double getMoney() {
            return money;
        }

        public boolean isShowCustomMoney() {
            return showCustomMoney;
        }

        public boolean isShowFirstPay() {
            return showFirstPay;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setMoney(double money) {
            this.money = money;
        }

        public void setShowCustomMoney(boolean showCustomMoney) {
            this.showCustomMoney = showCustomMoney;
        }

        public void setShowFirstPay(boolean showFirstPay) {
            this.showFirstPay = showFirstPay;
        }
    }
}
