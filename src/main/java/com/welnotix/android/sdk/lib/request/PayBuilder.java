/*
 * Serializable holder for a payment order: amount and derived lemon-coin count, description,
 * coupon, order id, business type and body, and display flags. Some setters return the builder for
 * chaining and the rest return nothing. Several getters derive or cache a value on first call:
 * getCouponId fills from the coupon data, getPayDesc from the lemon count, and getBodyJson picks
 * between the body map and the body string. toString serializes the whole object through
 * JSONUtils.
 */
package com.welnotix.android.sdk.lib.request;

import android.text.TextUtils;

import com.welnotix.android.cloudapi.result.CouponListResult;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.utils.retrofit.PostJsonHelper;
import com.welnotix.android.sdk.lib.util.JSONUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;

public class PayBuilder implements Serializable {
    /**
     * Type constants for business kinds; this class only stores the chosen string through
     * setBisinessType and compares it against none of them.
     */
    public static final String nobilityType = "NOBILITY";//贵族
    public static final String giftBagType = "GIFT_BAG";//礼包
    public static final String gameGiftType = "GAME_GIFT";//游戏订单
    public static final String newUserGiftType = "NEWUSER_GIFT";//新用户礼包订单
    public static final String guardType = "GUARD";//守护订单类型
    private BigDecimal bigDecimal;
    private long lemonCount;
    private String dialogType;
    private String  payDesc;

    private CouponListResult.Data mCouponData;
    private String couponId;//优惠券ID
    private boolean showOtherPayItem = false;//是否展示其他支付方式

    /**
     * 设置支付的businessBody
     * @return
     */
    public PayBuilder setBininessBody(HashMap bininessBody) {
        this.bininessBody = bininessBody;
        return this;
    }

    public PayBuilder setBisinessType(String bisinessType) {
        this.bisinessType = bisinessType;
        return this;
    }

    /**
     * 业务的类型
     */
    private String bisinessType = "";
    /**
     * 业务body的json：有Map时序列化Map，否则直接返回bodyString。
     */
    public String getBodyJson() {
        // A non-empty map wins over bininessBodyString; with a null or empty map the string is
        // returned, or null when it is unset too.
        if (bininessBody == null || bininessBody.isEmpty()) {
            if (bininessBodyString==null){
                return null;
            }
            return bininessBodyString;
        }
        // Map entries are turned into JSON text through PostJsonHelper.createBodyFromMap.
        return new PostJsonHelper().createBodyFromMap(bininessBody).getJson().toString();
    }

    public String getBodyString(){
        return bininessBodyString;
    }

    public String getBisinessType(){
       return bisinessType;
    }

    public static final int defaultLimit = 600;

    private String extentions;

    /**
     * 金额换算柠檬币的比例
     */
    public static int lemonRatio = 80;

    /**
     * 生成订单
     */
    public String generateOrderId() {
        // The user id and current milliseconds are combined by the + operator, so the result is a
        // concatenation or a numeric sum depending on the type getUserId returns; the value is not
        // stored in order_id.
        return (UserUtils.getUserId() + System.currentTimeMillis()) + "";
    }

    public CouponListResult.Data getCouponData() {
        return mCouponData;
    }

    public String getCouponId() {
        // Caches the coupon data's id on first call when no id was set; a later setCouponData does
        // not change an id already cached.
        if (TextUtils.isEmpty(couponId) && mCouponData != null) {
            couponId = mCouponData.getId();
        }
        return couponId;
    }

    public String getDialogType() {
        return dialogType;
    }

    public String getExtentions() {
        return extentions;
    }

    public long getLemonCount() {
        return lemonCount;
    }

    private String order_id;

    public String getOrderId() {
        return order_id;
    }

    public String getPayDesc() {
        // With no description set, one is built from lemonCount and cached, e.g. 520 gives "520
        // 柠檬币"; later changes to lemonCount do not update it.
        if (TextUtils.isEmpty(payDesc)) {
            payDesc = lemonCount + " 柠檬币";
        }
        return payDesc;
    }

    private boolean isFlashBag = false;
    private boolean isFromH5 = false;
    private HashMap bininessBody;
    private String bininessBodyString;

    public BigDecimal getBigDecimal() {
        return bigDecimal;
    }

    public boolean isFlashBag() {
        return isFlashBag;
    }

    public boolean isFromH5() {
        return isFromH5;
    }

    public boolean isShowOtherPayItem() {
        return showOtherPayItem;
    }

    public void setBigDecimal(BigDecimal bigDecimal) {
        this.bigDecimal = bigDecimal;
        // lemonCount is the amount times lemonRatio, truncated by the cast: 6.5 at ratio 80 gives
        // 520. bigDecimal must be non-null, and a later change to lemonRatio does not recompute
        // this count.
        this.lemonCount = (long) (bigDecimal.doubleValue() * lemonRatio);
    }

    public void setBininessBodyString(String bininessBodyString) {
        this.bininessBodyString = bininessBodyString;
    }

    public void setCouponData(CouponListResult.Data data) {
        this.mCouponData = data;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public void setDialogType(String dialogType) {
        this.dialogType = dialogType;
    }

    public void setExtentions(String extentions) {
        this.extentions = extentions;
    }

    public void setFlashBag(boolean flashBag) {
        isFlashBag = flashBag;
    }

    public void setFromH5(boolean fromH5) {
        isFromH5 = fromH5;
    }

    /**
     * Sets the count directly without touching bigDecimal, so the two can disagree.
     */
    public void setLemonCount(long lemonCount) {
        this.lemonCount = lemonCount;
    }

    public void setOrderId(String orderId) {
        order_id = orderId;
    }

    public void setPayDesc(String payDesc) {
        this.payDesc = payDesc;
    }

    public void setShowOtherPayItem(boolean showOtherPayItem) {
        this.showOtherPayItem = showOtherPayItem;
    }
    @Override
    public String toString() {
        // The JSON text comes from JSONUtils.toJson applied to this object.
        return JSONUtils.toJson(this);
    }
}
