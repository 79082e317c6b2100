/*
 * Holds the price from the price key as a long, with a setter for local changes; Gson leaves it 0
 * when the key is missing.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 守护价格 (coins needed to become the star's guardian)
 */
public class GuardPriceResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("price")
    private long price;

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }
}
