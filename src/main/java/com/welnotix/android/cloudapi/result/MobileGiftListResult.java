/*
 * Wraps a reply whose JSON data object holds a gifts array. Gson maps each gift into a MobileGift
 * with a name, coin price, status, two picture URLs, id, two ratios and two animation URLs.
 * getData returns the stored Data as is, while Data.getMobileList always returns a list. numInBag
 * is the only MobileGift field without @SerializedName, and it is read and written through its own
 * accessors.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MobileGiftListResult extends BaseResult {

    private static final long serialVersionUID = 5433160228270483738L;

    public static class Data implements Serializable {

        @SerializedName("gifts")
        private List<MobileGift> mMobileList;

        public List<MobileGift> getMobileList() {
            // A missing gifts array becomes an empty ArrayList that is stored in the field.
            // Callers can loop without a null check, and anything they add stays in this Data.
            if (mMobileList == null) {
                mMobileList = new ArrayList<MobileGiftListResult.MobileGift>();
            }
            return mMobileList;
        }

    }

    public static class MobileGift implements Serializable {

        private static final long serialVersionUID = -3651000352700549890L;

        @SerializedName("name")
        private String giftName;

        @SerializedName("coin_price")
        private long giftCoinPrice;

        @SerializedName("status")
        private boolean status;

        @SerializedName("pic_url")
        private String picUrl;

        @SerializedName("pic_pre_url")
        private String picPreUrl;

        @SerializedName("_id")
        private long id;

        @SerializedName("boxer_ratio")
        private float boxerRatio;

        @SerializedName("ratio")
        private float ratio;

        /**
         * The key svga_h5_url fills mSVGAUrl. The setter for it is named setVGAUrl, and getSVGAUrl
         * reads it back.
         */
        @SerializedName("svga_h5_url")
        private String mSVGAUrl;
        /**
         * The key new_swf_url fills mH5Url, which getH5Url returns. No setter is provided.
         */
        @SerializedName("new_swf_url")
        private String mH5Url;

        private long numInBag;

        public String getH5Url() {
            return mH5Url;
        }

        public long getNumInBag() {
            return numInBag;
        }

        public void setNumInBag(long numInBag) {
            this.numInBag = numInBag;
        }

        public String getSVGAUrl() {
            return mSVGAUrl;
        }

        public void setVGAUrl(String url) {
            mSVGAUrl = url;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public float getRatio() {
            return ratio;
        }

        public void setRatio(float ratio) {
            this.ratio = ratio;
        }

        public float getBoxerRatio() {
            return boxerRatio;
        }

        public void setBoxerRatio(float boxerRatio) {
            this.boxerRatio = boxerRatio;
        }

        public String getGiftName() {
            return giftName;
        }

        public void setGiftName(String giftName) {
            this.giftName = giftName;
        }

        public long getGiftCoinPrice() {
            return giftCoinPrice;
        }

        /**
         * setGiftCoinPrice and setCoinPrice both write giftCoinPrice, so calling either one
         * replaces the price the other set.
         */
        public void setGiftCoinPrice(long GiftCoinPrice) {
            this.giftCoinPrice = GiftCoinPrice;
        }

        public boolean isStatus() {
            return status;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }

        public void setCoinPrice(long coinPrice) {
            this.giftCoinPrice = coinPrice;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String url) {
            this.picUrl = url;
        }

        public String getPicPreUrl() {
            return picPreUrl;
        }

        public void setPicPreUrl(String url) {
            this.picPreUrl = url;
        }

    }

    /**
     * The field has no setter, and getData returns null when the reply lacked a data object.
     */
    @SerializedName("data")
    private Data mData;

    public Data getData() {
        return mData;
    }
}
