/*
 * Keeps a serializable settings bundle of one integer and two image address strings; each field
 * starts at a built-in default and is replaced only through its setter.
 */
package com.welnotix.android.cloudapi.result;

import java.io.Serializable;

public class GiftbagAlertConfig implements Serializable {
    /**
     * Starts at 100, so an instance whose setDaily is never called reports 100.
     */
    private int daily = 100;
    private String payBtnImage = "https://img.cdn.example/img/2x.png";
    private String bgImage = "https://img.cdn.example/img/lw2x.png";

    public String getBgImage() {
        return bgImage;
    }

    public int getDaily() {
        return daily;
    }

    public String getPayBtnImage() {
        return payBtnImage;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public void setDaily(int daily) {
        this.daily = daily;
    }

    public void setPayBtnImage(String payBtnImage) {
        this.payBtnImage = payBtnImage;
    }
}
