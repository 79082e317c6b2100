/*
 * Models a server reply that carries a list of coupon-reminder entries, which Gson fills from the
 * JSON keys named in each @SerializedName annotation. Each entry is a Data object holding the
 * coupon fields plus a have_show flag. needShow scans the list inherited from DataListResult to
 * decide whether any entry still has that flag unset, so the flag on each entry drives the answer
 * for the whole result.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QueryCouponRemindResult extends DataListResult<QueryCouponRemindResult.Data> {

    public class Data implements Serializable {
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
         * Read by needShow: a false value here makes the whole result report that something needs
         * showing. If the JSON has no have_show key, the primitive keeps its Java default of false
         * and counts as not yet shown.
         */
        @SerializedName("have_show")
        private boolean have_show;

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

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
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

        /**
         * The int argument is widened to long on assignment, so values set through this setter
         * stay within the int range even though the field and getter are long; the same holds for
         * setValid_time.
         */
        public void setExpire_time(int expire_time) {
            this.expire_time = expire_time;
        }

        public long getValid_time() {
            return valid_time;
        }

        public void setValid_time(int valid_time) {
            this.valid_time = valid_time;
        }
    }

    /**
     * Returns true at the first entry whose have_show is false and false otherwise. For example,
     * flags [true, false, true] stop at the second entry and give true, while a null list, an
     * empty list, or all-true flags give false.
     */
    public boolean needShow() {
        // The null and empty checks come first so the for-each loop never runs over a null list.
        if (getDataList() != null && !getDataList().isEmpty()) {
            for (Data data : getDataList()) {
                if (!data.isHave_show()) {
                    return true;
                }
            }
        }
        return false;
    }
}
