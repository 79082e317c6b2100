/*
 * Holds a single coupon returned by the server, with Gson filling each field from the JSON key
 * named in its @SerializedName annotation. It extends BaseResult, so the coupon fields sit
 * alongside whatever BaseResult carries. It also has a state field that the list entries in
 * QueryCouponRemindResult.Data lack. The accessors only read and write fields; no method here
 * interprets or checks the values.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class QueryCouponResult extends BaseResult {

    /**
     * state is only stored and returned; nothing in this class gives its values any meaning.
     */
    @SerializedName("state")
    private int state;
    @SerializedName("id")
    private String id;
    @SerializedName("user_id")
    private int user_id;
    @SerializedName("pay_cny")
    private int pay_cny;
    @SerializedName("coupon_name")
    private String coupon_name;
    @SerializedName("coupon_type")
    private int coupon_type;
    @SerializedName("coupon_cny")
    private int coupon_cny;
    @SerializedName("display_name")
    private String display_name;
    @SerializedName("expire_time")
    private long expire_time;
    @SerializedName("valid_time")
    private long valid_time;
    /**
     * Stays false when the JSON omits have_show, because an absent primitive keeps its Java
     * default.
     */
    @SerializedName("have_show")
    private boolean have_show;


    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isHave_show() {
        return have_show;
    }

    public void setHave_show(boolean have_show) {
        this.have_show = have_show;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPay_cny() {
        return pay_cny;
    }

    public void setPay_cny(int pay_cny) {
        this.pay_cny = pay_cny;
    }

    public String getCoupon_name() {
        return coupon_name;
    }

    public void setCoupon_name(String coupon_name) {
        this.coupon_name = coupon_name;
    }

    public int getCoupon_type() {
        return coupon_type;
    }

    public void setCoupon_type(int coupon_type) {
        this.coupon_type = coupon_type;
    }

    public int getCoupon_cny() {
        return coupon_cny;
    }

    public void setCoupon_cny(int coupon_cny) {
        this.coupon_cny = coupon_cny;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public long getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(long expire_time) {
        this.expire_time = expire_time;
    }

    public long getValid_time() {
        return valid_time;
    }

    public void setValid_time(long valid_time) {
        this.valid_time = valid_time;
    }

    /**
     * Returns long although the field is int, so the value is widened on the way out, while the
     * setter still accepts only an int.
     */
    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
