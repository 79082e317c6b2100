/*
 * Serializable holder for a payment amount kept as a long, plus an extensions string that defaults
 * to empty. getPayMoney does not return the stored value; it returns the double that
 * UserUtils.getRechargeNeeded derives from it.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.framework.utils.UserUtils;

import java.io.Serializable;

public class PayMoneyBean implements Serializable {
    private long payMoney;
    private String extentions = "";

    public PayMoneyBean(long payMoney) {
        this.payMoney = payMoney;
    }

    public PayMoneyBean(long payMoney, String extentions) {
        this.payMoney = payMoney;
        this.extentions = extentions;
    }

    public String getExtentions() {
        return extentions;
    }

    /**
     * Not symmetric with setPayMoney: the value read back is the converted one, not the long that
     * was set.
     */
    public double getPayMoney() {
        return UserUtils.getRechargeNeeded(payMoney);
    }

    public void setExtentions(String extentions) {
        this.extentions = extentions;
    }

    public void setPayMoney(long payMoney) {
        this.payMoney = payMoney;
    }
}
