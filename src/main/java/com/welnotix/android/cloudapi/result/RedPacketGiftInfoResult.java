/*
 * Wraps a parsed red packet gift response whose payload sits under the key data: count, expiry,
 * price, timestamp and the sending user. The outer getters forward to that payload, so data must
 * be present before calling any of them except getData. FromUser holds the sender's id, nickname,
 * picture and a number read from mm_no. It also nests a Finance holder with two string totals.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.util.ReflectUtils;

import java.io.Serializable;

public class RedPacketGiftInfoResult extends BaseResult {

    private static final long serialVersionUID = -6271609549561480935L;

    @SerializedName("data")
    private Data mData;

    /**
     * Reads through mData with no null check, so a response without data throws
     * NullPointerException here and in the other forwarding getters.
     */
    public long getCount() {
        return mData.getCount();
    }

    public Data getData() {
        return mData;
    }

    public long getExpireTime() {
        return mData.getExpireTime();
    }

    public long getPrice() {
        return mData.getPrice();
    }

    public long getTimeStamp() {
        return mData.getTimeStamp();
    }

    public long getUserId() {
        return mData.getFromUserId();
    }

    public static class Data implements Serializable {

        @SerializedName("count")
        private long mCount;

        @SerializedName("expire")
        private long mExpire;

        @SerializedName("from_user")
        private FromUser mFromUser;

        @SerializedName("price")
        private long mPrice;

        @SerializedName("timestamp")
        private long mTimeStamp;

        public long getCount() {
            return mCount;
        }

        public long getExpireTime() {
            return mExpire;
        }

        /**
         * Goes through ReflectUtils.getOrCreate, whereas getFromUserId below reads mFromUser
         * directly and so needs from_user to be present.
         */
        public FromUser getFromUser() {
            return ReflectUtils.getOrCreate(mFromUser, FromUser.class);
        }

        public long getFromUserId() {
            return mFromUser.getFromUserId();
        }

        public long getPrice() {
            return mPrice;
        }

        public long getTimeStamp() {
            return mTimeStamp;
        }

        /**
         * Replaces the parsed price in place; nothing checks the value.
         */
        public void setPrice(long price) {
            mPrice = price;
        }

        public static class FromUser implements Serializable {

            public static class Finance implements Serializable {

                @SerializedName("bean_count_total")
                private String mBeanCountTotal;
                @SerializedName("coin_spend_total")
                private String mCoinSpendTotal;

            }

            @SerializedName("_id")
            private long mId;
            @SerializedName("nick_name")
            private String mNickName;
            @SerializedName("pic")
            private String mPic;
            @SerializedName("mm_no")
            private long m_MmNo;

            /**
             * Returns the value read from the key _id.
             */
            public long getFromUserId() {
                return mId;
            }

            public String getNickName() {
                return mNickName;
            }

            public String getUserPic() {
                return mPic;
            }

            public void setNickName(String nickName) {
                mNickName = nickName;
            }

        }

    }

}
