/*
 * Decodes a weekly gift ranking from the "data" key into WeekGift entries. Each entry describes a
 * gift with its price, counts, star limit, finance data and a rank list of MostUser entries.
 * getGiftWeekList and getmMostUser never return null: an absent list yields an empty one, and an
 * empty rank yields a blank MostUser. Those fallback objects are new on every call and are not
 * stored, so changes made to them are lost. Several values have two getters with different names
 * that read the same field.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WeekGiftRankResult extends BaseResult {

    private static final long serialVersionUID = 3054334753857697816L;
    /**
     * Left null when the response has no "data" key; read it through getGiftWeekList to get the
     * empty fallback instead.
     */
    @SerializedName("data")
    private List<WeekGift> mGiftWeekList;

    /**
     * Serialization keys come from the SerializedName annotations, not from the Java field names.
     */
    public static class WeekGift implements Serializable {
        private static final long serialVersionUID = 5860263029179221778L;
        @SerializedName("name")
        private String mGiftName;

        public void setGiftName(String mGiftName) {
            this.mGiftName = mGiftName;
        }

        @SerializedName("pic_url")
        private String mGiftPicUrl;
        @SerializedName("_id")
        private long mId;

        /**
         * Reads the same mId as getmId.
         */
        public long getId() {
            return mId;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        @SerializedName("gift_id")
        private long gift_id;
        @SerializedName("coin_price")
        private long coinPrice;

        public void setCoinPrice(long coinPrice) {
            this.coinPrice = coinPrice;
        }

        public void setGift_id(long gift_id) {
            this.gift_id = gift_id;
        }

        @SerializedName("nick_name")
        private String nickName;

        public long getCoinPrice() {
            return coinPrice;
        }

        public long getGift_id() {
            return gift_id;
        }

        public String getNickName() {
            return nickName;
        }

        public long getmId() {
            return mId;
        }

        public void setmId(long mId) {
            this.mId = mId;
        }

        @SerializedName("finance")
        private Finance mFinance;
        /**
         * Raw number behind the formatted getStarLimit.
         */
        @SerializedName("star_limit")
        private long mStarLimit;
        @SerializedName("pic")
        private String mStarPic;
        @SerializedName("count")
        private long mCount;

        public long getmStarLimit() {
            return mStarLimit;
        }

        public void setmStarLimit(long mStarLimit) {
            this.mStarLimit = mStarLimit;
        }

        public String getmStarPic() {
            return mStarPic;
        }

        public void setmStarPic(String mStarPic) {
            this.mStarPic = mStarPic;
        }

        public long getCount() {
            return mCount;
        }

        /**
         * Returns the star limit formatted by StringUtils.formatCount. Use getmStarLimit for the raw number.
         */
        public String getStarLimit() {
            return StringUtils.formatCount(mStarLimit);
        }

        /**
         * Filled from "coins", a different key from the "coin_price" key that fills coinPrice.
         */
        @SerializedName("coins")
        private long mCoin;

        public Finance getmFinance() {
            return mFinance;
        }

        public void setmFinance(Finance mFinance) {
            this.mFinance = mFinance;
        }

        public long getmCoin() {
            return mCoin;
        }

        public void setmCoin(long mCoin) {
            this.mCoin = mCoin;
        }

        public String getmGiftPicUrl() {
            return mGiftPicUrl;
        }

        public void setmGiftPicUrl(String mGiftPicUrl) {
            this.mGiftPicUrl = mGiftPicUrl;
        }

        /**
         * Has no SerializedName, so this list is read from the JSON key that matches the field
         * name under the naming policy in use.
         */
        private List<MostUser> rank;

        public String getGiftName() {
            return mGiftName;
        }

        /**
         * Reads the same field as getmGiftPicUrl.
         */
        public String getGiftPicUrl() {
            return mGiftPicUrl;
        }

        /**
         * Returns the first rank entry. For a null or empty list it returns a new MostUser whose
         * numbers are zero and strings null, so callers never get null but must not treat the
         * result as a real user.
         */
        public MostUser getmMostUser() {
            if (rank != null && rank.size() >= 1) {
                return rank.get(0);
            }
            return new MostUser();
        }
    }

    /**
     * The empty ArrayList is created on each call and not assigned back, so adding to it leaves
     * mGiftWeekList null.
     */
    public List<WeekGift> getGiftWeekList() {
        return mGiftWeekList == null ? new ArrayList<WeekGift>() : mGiftWeekList;
    }

    /**
     * Ranked user entry that can hold another MostUser in most_user, so the structure nests as
     * deep as the response goes.
     */
    public static class MostUser implements Serializable {
        private static final long serialVersionUID = 5812563029179221778L;

        public MostUser getMost_user() {
            return most_user;
        }

        public String getPic() {
            return pic;
        }

        public long getReal_count() {
            return real_count;
        }

        /**
         * Has no SerializedName, so it is read from the key that matches the field name; the
         * annotation on pic names the same key as its field.
         */
        private MostUser most_user;
        @SerializedName("pic")
        private String pic;
        private long real_count;

        @SerializedName("_id")
        private long mId;
        @SerializedName("nickname")
        private String mNickName;
        @SerializedName("mm_no")
        private long mMM_No;
        @SerializedName("most_user_count")
        private long mMostUserCount;
        @SerializedName("finance")
        private Finance mFinance;

        public Finance getmFinance() {
            return mFinance;
        }

        public void setmFinance(Finance mFinance) {
            this.mFinance = mFinance;
        }

        public long getmId() {
            return mId;
        }

        public void setmId(long mId) {
            this.mId = mId;
        }

        public long getmMM_No() {
            return mMM_No;
        }

        public void setmMM_No(long mMM_No) {
            this.mMM_No = mMM_No;
        }

        public long getmMostUserCount() {
            return mMostUserCount;
        }

        public void setmMostUserCount(long mMostUserCount) {
            this.mMostUserCount = mMostUserCount;
        }

        public void setMost_user(MostUser most_user) {
            this.most_user = most_user;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setReal_count(long real_count) {
            this.real_count = real_count;
        }


        public String getmNickName() {
            return mNickName;
        }

        public void setmNickName(String mNickName) {
            this.mNickName = mNickName;
        }

    }

    public void setGiftWeekList(List<WeekGift> mGiftWeekList) {
        this.mGiftWeekList = mGiftWeekList;
    }

}
