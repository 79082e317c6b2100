/*
 * Serializable holder for a cny amount as a double plus an extensions string. Unlike PayMoneyBean,
 * its getter returns the stored amount unchanged. The only constructor overwrites the empty
 * default.
 */
package com.welnotix.android.cloudapi.result;

import java.io.Serializable;

public class PayRmbBean implements Serializable {
    private double cny;
    private String extentions = "";

    public PayRmbBean(double cny, String extentions) {
        this.cny = cny;
        this.extentions = extentions;
    }

    public double getCny() {
        return cny;
    }

    public String getExtentions() {
        return extentions;
    }

    public void setCny(double cny) {
        this.cny = cny;
    }

    public void setExtentions(String extentions) {
        this.extentions = extentions;
    }
}
