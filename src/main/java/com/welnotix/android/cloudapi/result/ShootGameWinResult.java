/*
 * Result of a shoot-game win: a "data" object with cost, gift name, room id, a time under key "t",
 * and a nested User. User holds a vip level, an id from "_id", a nick name and finance. Beyond
 * plain getters, User adds two derived reads. getVipType maps the stored int to a VipType
 * constant, and getNickName unescapes the name when it contains a semicolon. The whole tree is
 * Serializable with fixed serialVersionUIDs.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;

public class ShootGameWinResult implements Serializable {
    private static final long serialVersionUID = -6915701845106208300L;
    public Data getData() {
        return mData;
    }
    @SerializedName("data")
    private Data mData;
    public static class Data implements Serializable{
        private static final long serialVersionUID = 3160907305881276567L;
        public static class User implements Serializable {
            private static final long serialVersionUID = -6873353777023584931L;
            /**
             * Scans VipType.values() in order, comparing each constant's getValue() with mVip; the
             * first match wins. An int that no constant carries falls back to VipType.NONE, never
             * null. values() builds a fresh array on each call.
             */
            public VipType getVipType() {
                for(VipType value : VipType.values()) {
                    if(value.getValue() == this.mVip) {
                        return value;
                    }
                }
                return VipType.NONE;
            }
            public long getId() {
                return mId;
            }
            public String getNickName() {
                // Only a first ';' after index 0 triggers StringUtils.unescapeHtml. A name with no ';', or
                // whose first ';' is at index 0, is returned as is.
                if (mNickName.indexOf(";") > 0) {
                    return StringUtils.unescapeHtml(mNickName);
                }
                return mNickName;
            }
            public Finance getFinance() {
                return mFinance;
            }
            @SerializedName("vip")
            private int mVip;
            @SerializedName("_id")
            private long mId;
            @SerializedName("nick_name")
            private String mNickName;
            @SerializedName("finance")
            private Finance mFinance;
        }
        public int getCost() {
            return mCost;
        }
        public String getGiftName() {
            return mGiftName;
        }
        public long getRoomId() {
            return mRoomId;
        }
        public long getTime() {
            return mTime;
        }
        public User getUser() {
            return mUser;
        }
        @SerializedName("cost")
        private int mCost;
        @SerializedName("gift")
        private String mGiftName;
        /**
         * Stored as int, though getRoomId returns long. The getter only widens the value, so the
         * usable range is that of int.
         */
        @SerializedName("room_id")
        private int mRoomId;
        /**
         * Read from key "t" as a long, with no unit conversion here.
         */
        @SerializedName("t")
        private long mTime;
        @SerializedName("user")
        private User mUser;
    }
}
