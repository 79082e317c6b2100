/*
 * Extends the generic paged list result with coupon entries. The inherited data list is typed to
 * Data, and three extra page counters come from curr_page_no, total_num and total_page_num. Each
 * Data entry mixes server fields bound by @SerializedName with four unannotated fields: lock_time,
 * lock_time_expire, isReachPayCn and isSelected. Every accessor is a plain read or write, so no
 * value is derived here.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CouponListResult extends DataListResult<CouponListResult.Data> {

	/**
	 * These counters come from the response and are separate from the inherited page and size
	 * fields, which have no JSON key. The parent's isAllDataLoaded uses size, not these.
	 */
	@SerializedName("curr_page_no")
	private int curr_page_no;
    @SerializedName("total_num")
    private int total_num;
    @SerializedName("total_page_num")
    private int total_page_num;

    public int getCurr_page_no() {
        return curr_page_no;
    }

    public int getTotal_num() {
        return total_num;
    }

    public int getTotal_page_num() {
        return total_page_num;
    }

    public void setCurr_page_no(int curr_page_no) {
        this.curr_page_no = curr_page_no;
    }

    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }

    public void setTotal_page_num(int total_page_num) {
        this.total_page_num = total_page_num;
    }

    /**
     * A non-static inner class, so each coupon entry refers to its enclosing list result. It is
     * Serializable, so it can be written out along with that result.
     */
    public class Data implements Serializable{

        @SerializedName("state")
        private int state;
        @SerializedName("is_new")
        private boolean is_new;
        @SerializedName("coupon_type")
        private int coupon_type;
        @SerializedName("coupon_name")
        private String coupon_name;
        @SerializedName("coupon_cny")
        private int coupon_cny;
        @SerializedName("expire_time")
        private long expire_time;
        @SerializedName("id")
        private String id;
        @SerializedName("have_show")
        private boolean have_show;
        @SerializedName("user_id")
        private int user_id;
        @SerializedName("display_name")
        private String display_name;
        @SerializedName("pay_cny")
        private int pay_cny;
        /**
         * has_expired and expire_soon are independent server flags; nothing here derives them from
         * expire_time or valid_time.
         */
        @SerializedName("has_expired")
        private boolean has_expired;
        @SerializedName("expire_soon")
        private boolean expire_soon;
        @SerializedName("valid_time")
        private long valid_time;
        private long lock_time;
        private long lock_time_expire;

        /**
         * Their setters are setReachPayCn and setIsSelected, so code that looks up setters by name
         * must use those exact spellings.
         */
        private boolean isReachPayCn;
        private boolean isSelected;

        public boolean isSelected() {
            return isSelected;
        }

        public void setIsSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

        public boolean isReachPayCn() {
            return isReachPayCn;
        }

        public void setReachPayCn(boolean isReachPayCn) {
            this.isReachPayCn = isReachPayCn;
        }

        public long getLock_time() {
            return lock_time;
        }

        public void setLock_time(long lock_time) {
            this.lock_time = lock_time;
        }

        public long getLock_time_expire() {
            return lock_time_expire;
        }

        public void setLock_time_expire(long lock_time_expire) {
            this.lock_time_expire = lock_time_expire;
        }

        public int getPay_cny() {
            return pay_cny;
        }

        public void setPay_cny(int pay_cny) {
            this.pay_cny = pay_cny;
        }

        public boolean getExpire_soon() {
            return expire_soon;
        }

        public void setExpire_soon(boolean expire_soon) {
            this.expire_soon = expire_soon;
        }

        public int getState() {
            return state;
        }

        public boolean getIs_new() {
            return is_new;
        }

        public int getCoupon_type() {
            return coupon_type;
        }

        public String getCoupon_name() {
            return coupon_name;
        }

        public int getCoupon_cny() {
            return coupon_cny;
        }

        public long getExpire_time() {
            return expire_time;
        }

        public String getId() {
            return id;
        }

        public boolean getHave_show() {
            return have_show;
        }

        public int getUser_id() {
            return user_id;
        }

        public String getDisplay_name() {
            return display_name;
        }

        public boolean getHas_expired() {
            return has_expired;
        }

        public long getValid_time() {
            return valid_time;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setIs_new(boolean is_new) {
            this.is_new = is_new;
        }

        public void setCoupon_type(int coupon_type) {
            this.coupon_type = coupon_type;
        }

        public void setCoupon_name(String coupon_name) {
            this.coupon_name = coupon_name;
        }

        public void setCoupon_cny(int coupon_cny) {
            this.coupon_cny = coupon_cny;
        }

        /**
         * Takes an int and widens it into the long field, so only values within int range can be
         * set this way. For example, 1700000000 reads back unchanged through getExpire_time.
         */
        public void setExpire_time(int expire_time) {
            this.expire_time = expire_time;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setHave_show(boolean have_show) {
            this.have_show = have_show;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public void setDisplay_name(String display_name) {
            this.display_name = display_name;
        }

        public void setHas_expired(boolean has_expired) {
            this.has_expired = has_expired;
        }

        /**
         * As with setExpire_time, the int argument is widened into the long valid_time.
         */
        public void setValid_time(int valid_time) {
            this.valid_time = valid_time;
        }

    }
}
