/*
 * Holds an audience listing parsed from JSON: a total count, the main user list under "list", and
 * separate vips and users lists. User maps each entry and overrides ChatUserInfo accessors. Paired
 * fields fall back to one another: mId to uid, nick_name to nickname, pic to avatar. Several
 * getters return defaults when an object is absent. Groupinfo carries grouping data, which User
 * hides when its level is 0.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.result.Broker;
import com.welnotix.android.cloudapi.result.RoomRankResult;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 观众列表返回实体
 *
 */
public class Audience extends BaseResult implements Serializable {
    private static final long serialVersionUID = -6402771090090455493L;
    /**
     * isPc compares with this constant first, so a null device type gives false rather than an
     * exception.
     */
    private static final String DEVICE_PC = "pc";

    public static class User extends ChatUserInfo implements Serializable {
        /**
         * 语音房/KTV 麦上的用户，本地设置，用户卡片据此隐藏部分入口
         */
        private transient boolean audioRoomUser;

        public boolean isAudioRoomUser() {
            return audioRoomUser;
        }

        public void setAudioRoomUser(boolean audioRoomUser) {
            this.audioRoomUser = audioRoomUser;
        }

        public static int TITLE_AUDIENCE = 2;
        public static int TITLE_VIP = 1;
        private static final long serialVersionUID = 7602677857447995020L;
        /**
         * 用户id
         */
        @SerializedName("_id")
        private long mId;
        /**
         * 美么号
         */
        @SerializedName("mm_no")
        private long mCuteNum;
        /**
         * 用户角色
         */
        @SerializedName("priv")
        private int mPriv;
        /**
         * 昵称
         */
        @SerializedName("nick_name")
        private String mNickName;
        /**
         * 头像
         */
        @SerializedName("pic")
        private String mPicUrl;

        /**
         * 用户设备类型
         */
        @SerializedName("s")
        private String mDeviceType;

        /**
         * 豪侠等级
         */
        @SerializedName("mvip")
        private int mMVip;

        /**
         * VIPLevel
         */
        @SerializedName("vip")
        private int mVip;


        /**
         * 榜单上用户消费
         */
        @SerializedName("coin_spend")
        private long mCoinSpend;

        /**
         * 周消费
         */
        @SerializedName("week_spend")
        private long weekSpend;

        //商家
        @SerializedName("broker")
        private Broker mBroker;

        //家族
        @SerializedName("family")
        private Family mFamily;

        @SerializedName("finance")
        private Finance mFinance;

        /**
         * These unannotated fields map by their own names. nickname, avatar and uid act as
         * fallbacks for nick_name, pic and _id in the getters.
         */
        private String nickname;
        private String avatar;
        private RoomRankResult.RankDecorator decorator;
        private RankNobleInfo noble;
        private int item_type;
        private int vipNum;
        private long uid;
        private boolean admin;
        private Groupinfo group_info;

        private int num;

        /**
         * When absent, it returns a new empty RankDecorator that is not stored, so changes to it
         * are lost.
         */
        public RoomRankResult.RankDecorator getDecorator() {
            return decorator == null ? new RoomRankResult.RankDecorator() : decorator;
        }

        public long getmCoinSpend() {
            return mCoinSpend;
        }

        public void setmCoinSpend(final long mCoinSpend) {
            this.mCoinSpend = mCoinSpend;
        }


        public boolean isPc() {
            return DEVICE_PC.equals(mDeviceType);
        }

        /**
         * Identity is mId alone, not getId(). Two entries that carry only uid, with mId 0,
         * therefore compare equal.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (!(o instanceof User)) return false;

            final User that = (User) o;

            return this.getmId() == that.getmId();

        }

        @Override
        public int hashCode() {
            // Folds the 64-bit mId into 32 bits by XOR of its halves, matching equals, which also
            // uses mId only.
            return (int) (getmId() ^ (getmId() >>> 32));
        }

        public String getmDeviceType() {

            return mDeviceType;
        }

        public void setmDeviceType(final String mDeviceType) {
            this.mDeviceType = mDeviceType;
        }

        public String getDeviceType() {
            return mDeviceType;
        }

        public void setDeviceType(String mDeviceType) {
            this.mDeviceType = mDeviceType;
        }

        /**
         * Creates and stores an empty Broker on first call, so after any call mBroker is no longer
         * null. getmBroker goes through here too.
         */
        public Broker getBroker() {
            if (mBroker == null) {
                mBroker = new Broker();
            }
            return mBroker;
        }

        @Override
        public void setBroker(final Broker broker) {
            this.mBroker = broker;
        }

        public void setmBroker(Broker mBroker) {
            this.mBroker = mBroker;
        }

        public Family getmFamily() {
            return mFamily;
        }

        public void setmFamily(final Family mFamily) {
            this.mFamily = mFamily;
        }

        @Override
        public Finance getmFinance() {
            return mFinance;
        }

        @Override
        public void setmFinance(final Finance mFinance) {
            this.mFinance = mFinance;
        }

        /**
         * Goes through getNickName, so the name gets its fallback and HTML unescaping.
         */
        @Override
        public String getName() {
            return getNickName();
        }

        @Override
        public int getMVip() {
            return mMVip;
        }

        public int getmMVip() {
            return mMVip;
        }

        public void setmMVip(final int mMVip) {
            this.mMVip = mMVip;
        }

        /**
         * Uses getPicUrl, which returns pic as stored, without the avatar fallback in getmPicUrl.
         */
        @Override
        public String getUserPic() {
            return getPicUrl();
        }

        @Override
        public VipType getVipType() {
            // Linear scan of VipType for a matching value. An unknown mVip gives VipType.NONE, and
            // getRole does the same with mPriv and UserRole.NONE.
            for (VipType level : VipType.values()) {
                if (level.getValue() == mVip) {
                    return level;
                }
            }
            return VipType.NONE;
        }

        public UserRole getRole() {
            for (UserRole role : UserRole.values()) {
                if (role.getValue() == mPriv) {
                    return role;
                }
            }
            return UserRole.NONE;
        }

        @Override
        public long getLevel() {
            // The level is computed from total coin spend through LevelUtils, narrowed to int,
            // then widened back to long. With no finance, a fresh Finance is used.
            return (int) LevelUtils.getLevelInfo(getFinance().getCoinSpendTotal()).getLevel();
        }

        @Override
        public long getId() {
            // Prefers mId and falls back to uid only when mId is 0. With mId 0 and uid 42, it
            // returns 42.
            return mId != 0 ? mId : uid;
        }

        @Override
        public void setId(long mId) {
            this.mId = mId;
        }

        @Override
        public int getType() {
            return mPriv;
        }

        @Override
        public void setType(int mPriv) {
            this.mPriv = mPriv;
        }

        public String getNickName() {
            // Order is nick_name, then nickname, each HTML-unescaped. With both null it returns a
            // single space, never null.
            return mNickName != null ? StringUtils.unescapeHtml(mNickName) : nickname != null ? StringUtils.unescapeHtml(nickname) : " ";
        }

        public void setNickName(String mNickName) {
            this.mNickName = mNickName;
        }


        public long getCoinSpend() {
            return mCoinSpend;
        }

        public void setCoinSpend(long mCoinSpend) {
            this.mCoinSpend = mCoinSpend;
        }

        @Override
        public long getCuteNum() {
            return mCuteNum;
        }

        public long getmCuteNum() {
            return mCuteNum;
        }

        public void setmCuteNum(long mCuteNum) {
            this.mCuteNum = mCuteNum;
        }

        public int getVip() {
            return mVip;
        }

        public void setVip(int mVip) {
            this.mVip = mVip;
        }

        public int getmVip() {
            return mVip;
        }

        public void setmVip(int mVip) {
            this.mVip = mVip;
        }

        @Override
        public Family getFamily() {
            return mFamily;
        }

        @Override
        public Broker getmBroker() {
            return getBroker();
        }

        public Finance getFinance() {
            // With no finance it returns a new Finance each call without storing it, so changes to
            // that object are lost. getmFinance returns the raw field.
            return mFinance == null ? new Finance() : mFinance;
        }

        public void setFinance(Finance finance) {
            this.mFinance = finance;
        }

        public int getVipNum() {
            return vipNum;
        }

        public void setVipNum(int vipNum) {
            this.vipNum = vipNum;
        }

        public long getWeekSpend() {
            return weekSpend;
        }

        public void setWeekSpend(long weekSpend) {
            this.weekSpend = weekSpend;
        }

        public RankNobleInfo getNoble() {
            return noble;
        }

        public void setNoble(RankNobleInfo noble) {
            this.noble = noble;
        }

        public int getItem_type() {
            return item_type;
        }

        public void setItem_type(int item_type) {
            this.item_type = item_type;
        }

        public boolean isAdmin() {
            return admin;
        }

        // 分组等级为0时视为没有分组信息
        public Groupinfo getGroup_info() {
            // A null group_info also yields null, so callers must handle null even after
            // setGroup_info.
            if (group_info != null && group_info.group_level != 0) {
                return group_info;
            }
            return null;
        }

        public void setGroup_info(Groupinfo group_info) {
            this.group_info = group_info;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public String getPicUrl() {
            return mPicUrl;
        }

        public void setPicUrl(String mPicUrl) {
            this.mPicUrl = mPicUrl;
        }

        // pic为空时取avatar
        public String getmPicUrl() {
            // With both pic and avatar null it returns " ".
            return mPicUrl == null ? avatar == null ? " " : avatar : mPicUrl;
        }

        public void setmPicUrl(String mPicUrl) {
            this.mPicUrl = mPicUrl;
        }

        public long getmId() {
            return mId;
        }

        public void setmId(long mId) {
            this.mId = mId;
        }

        public String getmNickName() {
            return mNickName;
        }

        public void setmNickName(String mNickName) {
            this.mNickName = mNickName;
        }

        public int getmPriv() {
            return mPriv;
        }

        public void setmPriv(int mPriv) {
            this.mPriv = mPriv;
        }

        public void setPriv(int mPriv) {
            this.mPriv = mPriv;
        }
    }

    public static class Groupinfo implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * 守护类型
         */
        private int guard_type;
        /**
         * 用户所处分组
         */
        private int group_level;
        /**
         * 分组名称
         */
        private String group_name;

        public int getGuard_type() {
            return guard_type;
        }

        public void setGuard_type(int guard_type) {
            this.guard_type = guard_type;
        }

        public int getGroup_level() {
            return group_level;
        }

        public void setGroup_level(int group_level) {
            this.group_level = group_level;
        }

        public String getGroup_name() {
            return group_name;
        }

        public void setGroup_name(String group_name) {
            this.group_name = group_name;
        }

    }

    /**
     * 用户总数
     */
    @SerializedName("count")
    private long mCount;
    /**
     * 用户列表
     */
    @SerializedName("list")
    private List<User> mUsers;

    /**
     * VIP用户列表
     */
    private List<User> vips;
    /**
     * 普通粉丝列表
     */
    private List<User> users;

    public int getCount() {
        // Does not return mCount itself. It narrows mCount to int and returns
        // APIConfig.computeRetryDelay of it, while getRealCount gives the raw value.
        return APIConfig.computeRetryDelay((int) mCount);
    }

    public long getRealCount() {
        return mCount;
    }

    public List<User> getUsers() {
        // When "list" is absent, a new empty list is returned each call and not stored.
        return mUsers == null ? new ArrayList<User>() : mUsers;
    }


    public List<User> getVips() {
        // Returns the vips field as parsed, possibly null, with no empty-list fallback.
        return vips;
    }

    public List<User> getmUsers() {
        // Returns the users field, JSON key "users", not the "list" data behind getUsers. It may
        // be null.
        return users;
    }


}
