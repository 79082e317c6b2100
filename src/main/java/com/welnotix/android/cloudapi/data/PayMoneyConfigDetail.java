/*
 * One amount option with optional label text. The constructors take a whole-number long, which is
 * widened into the double money field, while setMoney also accepts fractional values.
 */
package com.welnotix.android.cloudapi.data;

import java.io.Serializable;

public class PayMoneyConfigDetail implements Serializable {

    private double money;
    private String support_text;

    /**
     * Leaves support_text null.
     */
    public PayMoneyConfigDetail(long money) {
        this.money = money;
    }

    public double getMoney() {
        return money;
    }

    public String getSupport_text() {
        return support_text;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public void setSupport_text(String support_text) {
        this.support_text = support_text;
    }

    public PayMoneyConfigDetail(long money, String support_text) {
        this.money = money;
        this.support_text = support_text;
    }
}
