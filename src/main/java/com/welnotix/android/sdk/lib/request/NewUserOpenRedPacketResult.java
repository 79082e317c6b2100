/*
 * Gson-mapped result of opening a new-user red packet: the packet id and money amount plus
 * optional nested coupon and gift objects, each read from the JSON key named in its annotation.
 */
package com.welnotix.android.sdk.lib.request;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class NewUserOpenRedPacketResult extends BaseResult {
    /**
     * Null when the response has no coupon object, so check it before reading its fields.
     */
    @SerializedName("coupon")
    private Coupon coupon;
    @SerializedName("gift")
    private Gift gift;
    /**
     * 红包id
     */
    @SerializedName("packet_id")
    private String mPacketId;
    /**
     * Keeps the BigDecimal precision of the JSON number; it has a getter but no setter here.
     */
    @SerializedName("money")
    private BigDecimal money;

    /**
     * Coupon fields map from JSON keys id, coupon_cny and pay_cny; getId and setId read and write
     * couponId.
     */
    public class Coupon {
        /**
         * 优惠券id
         */
        @SerializedName("id")
        private int couponId;
        /**
         * 优惠券抵扣RMB
         */
        @SerializedName("coupon_cny")
        private int couponCny;
        /**
         * 优惠券使用的门槛
         */
        @SerializedName("pay_cny")
        private int payCny;

        public int getCouponCny() {
            return couponCny;
        }

        public int getId() {
            return couponId;
        }

        public int getPayCny() {
            return payCny;
        }

        public void setCouponCny(int coupon_cny) {
            this.couponCny = coupon_cny;
        }

        public void setId(int id) {
            this.couponId = id;
        }

        public void setPayCny(int pay_cny) {
            this.payCny = pay_cny;
        }
    }

    /**
     * Gift entry mapped from keys id and qty; getId and setId work on giftId.
     */
    public class Gift {
        @SerializedName("id")
        private int giftId;
        @SerializedName("qty")
        private int qty;

        public int getId() {
            return giftId;
        }

        public int getQty() {
            return qty;
        }

        public void setId(int id) {
            this.giftId = id;
        }

        public void setQty(int qty) {
            this.qty = qty;
        }
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public Gift getGift() {
        return gift;
    }

    public BigDecimal getMoney() {
        return money;
    }

    /**
     * Returns mPacketId, filled from JSON key packet_id.
     */
    public String getPacketId() {
        return mPacketId;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    public void setGift(Gift gift) {
        this.gift = gift;
    }

    public void setPacketId(String packetId) {
        this.mPacketId = packetId;
    }
}
