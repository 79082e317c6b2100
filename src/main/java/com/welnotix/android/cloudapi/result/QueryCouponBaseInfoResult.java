/*
 * Coupon summary response: a count of coupons expiring soon and a flag for new coupons, read from
 * expire_soon_num and have_new_coupon. Missing keys leave the primitives at 0 and false.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class QueryCouponBaseInfoResult extends BaseResult {

    @SerializedName("expire_soon_num")
    private int expireSoonNum;

    @SerializedName("have_new_coupon")
    private boolean haveNew;

    public int getExpireSoonNum() {
        return this.expireSoonNum;
    }

    public boolean isHaveNew() {
        return this.haveNew;
    }

    public void setExpireSoonNum(int expireSoonNum) {
        this.expireSoonNum = expireSoonNum;
    }

    public void setHaveNew(boolean haveNew) {
        this.haveNew = haveNew;
    }
}
