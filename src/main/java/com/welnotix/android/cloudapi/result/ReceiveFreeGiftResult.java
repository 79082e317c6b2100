/*
 * Carries the outcome of receiving a free gift: Gson fills bao_xiang_id, gift_id and gift_num from
 * the keys of the same names, in addition to whatever BaseResult holds. The getters and setters
 * only read and write these ints, and any key missing from the JSON leaves its field at 0.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class ReceiveFreeGiftResult extends BaseResult implements Serializable {

    private static final long serialVersionUID = -4427293056467762460L;

    @SerializedName("bao_xiang_id")
    private int bao_xiang_id;

    @SerializedName("gift_id")
    private int gift_id;

    @SerializedName("gift_num")
    private int gift_num;

    public int getBao_xiang_id() {
        return bao_xiang_id;
    }

    public int getGift_id() {
        return gift_id;
    }

    public int getGift_num() {
        return gift_num;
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
}
