/*
 * Models a card win event: the data object records when and in which room it happened, the cost,
 * awarded coins, rose count and ratio, plus the winning user. The user's nick name may be
 * unescaped on read, and its numeric vip value is turned into a VipType by scanning the enum.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;

public class CardWinResult extends BaseResult implements Serializable {

    private static final long serialVersionUID = -6915701868106208300L;

    @SerializedName("data")
    private Data mData;

    /**
     * Returns null when the response had no data key; nothing is created here, so callers must
     * check it.
     */
    public Data getData() {
        return mData;
    }

    public static class Data implements Serializable {

        private static final long serialVersionUID = 3160907300081276567L;

        /**
         * The short key t is stored as a long; nothing here converts it into a date.
         */
        @SerializedName("t")
        private long mTime;

        @SerializedName("user")
        private User mUser;

        @SerializedName("room_id")
        private long mRoomId;

        @SerializedName("cost")
        private int mCost;

        @SerializedName("award_coin")
        private int mAwardCoins;

        @SerializedName("rose_count")
        private int mRoseCount;
        
        @SerializedName("ratio")
        private int ratio;

        public int getAwardCoins() {
            return mAwardCoins;
        }

        public int getCost() {
            return mCost;
        }

        public int getRatio() {
			return ratio;
		}
        
        public long getRoomId() {
            return mRoomId;
        }

        public int getRoseCount() {
            return mRoseCount;
        }

        public long getTime() {
            return mTime;
        }

        public User getUser() {
            return mUser;
        }

        /**
         * Keeps the winner's id, nick name, vip level and Finance; only getters exist, so it is
         * filled by deserialization.
         */
        public static class User implements Serializable {

            private static final long serialVersionUID = -6873353777023584931L;

            @SerializedName("_id")
            private long mId;

            @SerializedName("nick_name")
            private String mNickName;

            @SerializedName("vip")
            private int mVip;

            @SerializedName("finance")
            private Finance mFinance;

            public Finance getFinance() {
                return mFinance;
            }

            public long getId() {
                return mId;
            }

            /**
             * Goes through StringUtils.unescapeHtml only when ";" occurs after the first character. A ";" at
             * index 0, or none at all, returns the name unchanged. A missing name makes indexOf
             * throw a NullPointerException.
             */
            public String getNickName() {
                if(mNickName.indexOf(";")>0){
                	return StringUtils.unescapeHtml(mNickName);
                }else{
                	return mNickName;
                }
            }
            
            /**
             * Walks VipType.values in declaration order and returns the first type whose getValue
             * equals mVip; a value matching none, including 0 when vip was absent and no type uses
             * 0, returns NONE.
             */
            public VipType getVipType() {

                for (VipType type : VipType.values()) {
                    if (type.getValue() == mVip) {
                        return type;
                    }
                }

                return VipType.NONE;
            }
        }
    }
}
