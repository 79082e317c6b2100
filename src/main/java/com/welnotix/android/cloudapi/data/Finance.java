package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Finance implements Serializable {

    /**
     * A fixed stream version keeps earlier Java-serialized instances loadable after fields change;
     * changing this number makes them fail to deserialize.
     */
    private static final long serialVersionUID = 8637987372546457230L;
    @SerializedName("bean_count")
    private long mBeanCount;
    @SerializedName("bean_count_total")
    private long mBeanCountTotal;
    @SerializedName("coin_count")
    private long mCoinCount;
    @SerializedName("coin_spend_total")
    private long mCoinSpendTotal;

    /**
     * This is the only int among the counts; the feather receive total below it is a long.
     */
    @SerializedName("feather_count")
    private int mFeatherCount;

    @SerializedName("feather_receive_total")
    private long mFeatherReceiveTotal;

    @SerializedName("spend_star_level")
    private long mSpendStarLevel;

    @SerializedName("buy_points")
    private long buy_points;

    /**
     * Defaults to false, so any Finance parsed or built directly reads as real data.
     * From.getFinance flips it to true when it had no finance object.
     */
    private boolean createByNull = false;

    public boolean isCreateByNull() {
        return createByNull;
    }

    public void setCreateByNull(boolean createByNull) {
        this.createByNull = createByNull;
    }

    private boolean showFollowToast = true;
    private long profit;

    public long getBenefitTotal() {
        return benefitTotal;
    }

    public void setBenefitTotal(long benefitTotal) {
        this.benefitTotal = benefitTotal;
    }

    @SerializedName("benefit_total")
    private long benefitTotal;

    public long getBeanCount() {
        return mBeanCount;
    }

    public void setBeanCount(long mBeanCount) {
        this.mBeanCount = mBeanCount;
    }

    public long getBeanCountTotal() {
        return mBeanCountTotal;
    }

    public void setBeanCountTotal(long mBeanCountTotal) {
        this.mBeanCountTotal = mBeanCountTotal;
    }

    public long getCoinCount() {
        return mCoinCount;
    }

    public void setCoinCount(long mCoinCount) {
        this.mCoinCount = mCoinCount;
    }

    public long getCoinSpendTotal() {
        return mCoinSpendTotal;
    }

    public void setCoinSpendTotal(long mCoinSpendTotal) {
        this.mCoinSpendTotal = mCoinSpendTotal;
    }

    /**
     * The feather receive total and spend star level have no setter in this first group;
     * setmFeatherReceiveTotal and setmSpendStarLevel further down write them.
     */
    public long getFeatherReceiveTotal() {
        return mFeatherReceiveTotal;
    }

    public long getSpendStarLevel() {
        return mSpendStarLevel;
    }

    public int getFeatherCount() {
        return mFeatherCount;
    }

    public void setFeatherCount(int featherCount) {
        mFeatherCount = featherCount;
    }

    public boolean isShowFollowToast() {
        return showFollowToast;
    }

    public void setShowFollowToast(boolean showFollowToast) {
        this.showFollowToast = showFollowToast;
    }

    public long getProfit() {
        return profit;
    }

    public void setProfit(long profit) {
        this.profit = profit;
    }

    public long getBuy_points() {
        return buy_points;
    }

    public void setBuy_points(long buy_points) {
        this.buy_points = buy_points;
    }

    /**
     * Prints only the bean total and the coin spend total, so logged output shows neither current
     * balances nor the other fields.
     */
    @Override
    public String toString() {
        return "Finance{" +
                "mBeanCountTotal=" + mBeanCountTotal +
                ", mCoinSpendTotal=" + mCoinSpendTotal +
                '}';
    }

    /**
     * This second accessor set is named after the fields; each method touches the same field as
     * its counterpart above.
     */
    public long getmBeanCount() {
        return mBeanCount;
    }

    public void setmBeanCount(long mBeanCount) {
        this.mBeanCount = mBeanCount;
    }

    public long getmBeanCountTotal() {
        return mBeanCountTotal;
    }

    public void setmBeanCountTotal(long mBeanCountTotal) {
        this.mBeanCountTotal = mBeanCountTotal;
    }

    public long getmCoinCount() {
        return mCoinCount;
    }

    public void setmCoinCount(long mCoinCount) {
        this.mCoinCount = mCoinCount;
    }

    public long getmCoinSpendTotal() {
        return mCoinSpendTotal;
    }

    public void setmCoinSpendTotal(long mCoinSpendTotal) {
        this.mCoinSpendTotal = mCoinSpendTotal;
    }

    public int getmFeatherCount() {
        return mFeatherCount;
    }

    public void setmFeatherCount(int mFeatherCount) {
        this.mFeatherCount = mFeatherCount;
    }

    public long getmFeatherReceiveTotal() {
        return mFeatherReceiveTotal;
    }

    public void setmFeatherReceiveTotal(long mFeatherReceiveTotal) {
        this.mFeatherReceiveTotal = mFeatherReceiveTotal;
    }

    public long getmSpendStarLevel() {
        return mSpendStarLevel;
    }

    public void setmSpendStarLevel(long mSpendStarLevel) {
        this.mSpendStarLevel = mSpendStarLevel;
    }
}
