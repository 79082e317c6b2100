/*
 * Parses a user's profile, as shown on the user card and the personal page, into the nested Data:
 * identity, role, VIP levels, medals, finance, location, ranks, follow counts, family, cars,
 * certification and the live flag. Most fields are private with getters, but mMVip, mCuteNum and
 * mFinance are public, so code can read or replace them without the getters. getVipType turns the
 * raw int into a VipType and setVipType turns it back, while getType and setType read and write
 * the role int priv.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.Family;
import com.welnotix.android.cloudapi.data.Finance;
import java.io.Serializable;
import java.util.HashMap;

/**
 * 用户档案（用户卡片、个人主页）
 */
public class UserArchiveResult extends DataResult<UserArchiveResult.Data> {
    private static final long serialVersionUID = 1L;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Primitive ids and counts read 0 when their key is missing, while object fields such as
         * nickName, family and cars stay null.
         */
        @SerializedName("_id")
        private long id;
        @SerializedName("nick_name")
        private String nickName;
        @SerializedName("pic")
        private String picUrl;
        /**
         * 用户角色，见 UserRole
         */
        @SerializedName("priv")
        private int priv;
        @SerializedName("vip")
        private int vip;
        /**
         * Public field behind getMVip; its values are not mapped to any enum here.
         */
        @SerializedName("m_vip")
        public int mMVip;
        @SerializedName("mm_no")
        public long mCuteNum;
        /**
         * getMedalList hands out this array itself, so a caller's changes show in this object; it
         * is null when absent.
         */
        @SerializedName("medal_list")
        private int[] medalList;
        @SerializedName("finance")
        public Finance mFinance;
        @SerializedName("location")
        private String location;
        /**
         * 星座
         */
        @SerializedName("constellation")
        private int constellation;
        @SerializedName("sex")
        private int sex;
        /**
         * 财富排名，"-1" 为未上榜
         */
        @SerializedName("rank")
        private String mRank;
        /**
         * 明星排名，"-1" 为未上榜
         */
        @SerializedName("bean_rank")
        private String beanRank;
        @SerializedName("followers")
        private long followers;
        @SerializedName("followings")
        private long followings;
        @SerializedName("family")
        private Family family;
        /**
         * 拥有的座驾：座驾 id -> 到期时间
         */
        @SerializedName("cars")
        private HashMap<String, Long> cars;
        @SerializedName("live")
        private boolean live;

        /**
         * Same value as getPriv().
         */
        public int getType() {
            return priv;
        }

        /**
         * An unknown vip value reads as NONE.
         */
        public VipType getVipType() {
            // Scans VipType.values() in declaration order and the first equal value wins. Example:
            // after setVipType(null) stores NONE's value, this loop finds NONE again.
            for (VipType type : VipType.values()) {
                if (type.getValue() == vip) {
                    return type;
                }
            }
            return VipType.NONE;
        }

        public Finance getFinance() {
            // Creates an empty Finance the first time the field is null and stores it in the
            // public field. Every later call returns that same object, so this getter never
            // returns null.
            if (mFinance == null) {
                mFinance = new Finance();
            }
            return mFinance;
        }

        public boolean isLive() {
            return live;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        /**
         * Same field as getPriv(): the type is the user's role.
         */
        public void setType(int type) {
            this.priv = type;
        }

        public void setVipType(VipType vipType) {
            // A null argument stores NONE's value, so a later getVipType returns NONE instead of
            // failing.
            this.vip = vipType == null ? VipType.NONE.getValue() : vipType.getValue();
        }

        public int getMVip() {
            return mMVip;
        }

        public long getCuteNum() {
            return mCuteNum;
        }

        public int[] getMedalList() {
            return medalList;
        }

        public String getLocation() {
            return location;
        }

        public int getConstellation() {
            return constellation;
        }

        public int getSex() {
            return sex;
        }

        public String getmRank() {
            return mRank;
        }

        public String getBeanRank() {
            return beanRank;
        }

        public long getFollowers() {
            return followers;
        }

        public long getFollowings() {
            return followings;
        }

        public Family getFamily() {
            return family;
        }

        public void setFamily(Family family) {
            this.family = family;
        }

        /**
         * 认证信息 (null when the user is not certified); same shape as in UserInfo.
         */
        @SerializedName("category_verify")
        private com.welnotix.android.cloudapi.data.UserInfo.CategoryInfo categoryVerify;

        public com.welnotix.android.cloudapi.data.UserInfo.CategoryInfo getCategoryVerify() {
            return categoryVerify;
        }

        public void setCategoryVerify(com.welnotix.android.cloudapi.data.UserInfo.CategoryInfo categoryVerify) {
            this.categoryVerify = categoryVerify;
        }

        /**
         * Returns the parsed map itself, or null when the JSON has no "cars".
         */
        public HashMap<String, Long> getCars() {
            return cars;
        }
    }
}
