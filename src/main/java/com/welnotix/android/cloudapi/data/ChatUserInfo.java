/*
 * Carries one user's display data for chat lines and the user card as mutable fields; nothing is
 * parsed here. The three chained constructors set the identity fields (id, cuteNum, name, picture,
 * VIP type, role, level, private flag, family, mVip). Every other value, such as star level,
 * medals, broker, finance, ranks or the guard flag, is added through setters by whoever has it, so
 * an unset field stays null, 0 or false. NobleInfo is a separate Gson bean nested here and reused
 * by the enter-room message.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.result.Broker;

import java.io.Serializable;

/**
 * 聊天/用户卡片里用到的用户信息
 * <p>
 * Built in code from messages, audiences and archives, and the base of several list beans
 * (Audience.User, Guard, StarRoomInfo, rank items), which override the getters with their own
 * parsed fields. The fields here carry no JSON keys and use names that none of those subclasses
 * use, so Gson never sees two fields with the same name in one hierarchy.
 */
public class ChatUserInfo implements Serializable {
    /**
     * Java serialization checks this fixed value, so a stored instance still reads back after
     * compatible field changes; changing the number makes older serialized copies unreadable.
     */
    private static final long serialVersionUID = -6622718251480861317L;

    private long mUserId;
    private long mUserCuteNum;
    private String mUserName;
    private String mUserPic;
    /**
     * Starts as NONE so a card built with the no-arg constructor has a VIP type. The constructors
     * and setVipType still store whatever they are given, null included.
     */
    private VipType mUserVipType = VipType.NONE;
    /**
     * Only the ten-argument constructor and setMVip set this; the other constructors leave it 0.
     */
    private int mUserMVip;
    /**
     * The user's role (priv), see UserRole.
     */
    private int mUserType;
    private long mUserLevel;
    private long mUserStarLevel;
    private long mUserBeanCountTotal;
    /**
     * Stays null until setMedalList runs; no constructor takes medals, so readers must allow for
     * null.
     */
    private int[] mUserMedalList;
    private Family mUserFamily;
    /**
     * Broker and finance have no constructor parameter; both stay null until setBroker or
     * setmFinance is called.
     */
    private Broker mUserBroker;
    private Finance mUserFinance;
    private String mUserLocation;
    private int mUserConstellation;
    private int mUserSex;
    /**
     * Both ranks are kept as the strings received, so the "-1" marker is compared as text rather
     * than parsed.
     */
    private String mUserRank;
    private String mUserBeanRank;
    /**
     * Whether the current user guards the room star; set just before the card is shown.
     */
    private boolean mGuard;
    /**
     * When true the card greys out the private chat entry.
     */
    private boolean mHidePrivate;

    /**
     * Leaves every field at its default, with VIP type NONE, for callers that fill the object
     * through setters.
     */
    public ChatUserInfo() {
    }

    public ChatUserInfo(long id, long cuteNum, String name, String userPic, VipType vipType, int type, long level,
                        boolean hidePrivate) {
        // Delegates with a null family, so getFamily returns null for users built this way.
        this(id, cuteNum, name, userPic, vipType, type, level, hidePrivate, null);
    }

    public ChatUserInfo(long id, long cuteNum, String name, String userPic, VipType vipType, int type, long level,
                        boolean hidePrivate, Family family) {
        // Every constructor chain ends here; fields not assigned below keep their defaults.
        this.mUserId = id;
        this.mUserCuteNum = cuteNum;
        this.mUserName = name;
        this.mUserPic = userPic;
        this.mUserVipType = vipType;
        this.mUserType = type;
        this.mUserLevel = level;
        this.mHidePrivate = hidePrivate;
        this.mUserFamily = family;
    }

    public ChatUserInfo(long id, long cuteNum, String name, String userPic, VipType vipType, int mVip, int type,
                        long level, boolean hidePrivate, Family family) {
        // Runs the nine-argument constructor first and then adds mVip. The int mVip comes before
        // the int type, so the compiler cannot catch the two being passed in swapped order.
        this(id, cuteNum, name, userPic, vipType, type, level, hidePrivate, family);
        this.mUserMVip = mVip;
    }

    public long getId() {
        return mUserId;
    }

    public void setId(long id) {
        this.mUserId = id;
    }

    public long getCuteNum() {
        return mUserCuteNum;
    }

    public void setCuteNum(long cuteNum) {
        this.mUserCuteNum = cuteNum;
    }

    public String getName() {
        return mUserName;
    }

    public void setName(String name) {
        this.mUserName = name;
    }

    public String getUserPic() {
        return mUserPic;
    }

    public void setUserPic(String userPic) {
        this.mUserPic = userPic;
    }

    /**
     * Can return null when a constructor or setVipType was given null, despite the NONE default.
     */
    public VipType getVipType() {
        return mUserVipType;
    }

    public void setVipType(VipType vipType) {
        this.mUserVipType = vipType;
    }

    public int getMVip() {
        return mUserMVip;
    }

    public void setMVip(int mVip) {
        this.mUserMVip = mVip;
    }

    public int getType() {
        return mUserType;
    }

    public void setType(int type) {
        this.mUserType = type;
    }

    /**
     * 财富等级
     */
    public long getLevel() {
        return mUserLevel;
    }

    public void setLevel(long level) {
        this.mUserLevel = level;
    }

    /**
     * 明星等级
     */
    public long getStarLevle() {
        return mUserStarLevel;
    }

    public void setStarLevle(long starLevel) {
        this.mUserStarLevel = starLevel;
    }

    public long getBeanCountTotal() {
        return mUserBeanCountTotal;
    }

    public void setBeanCountTotal(long beanCountTotal) {
        this.mUserBeanCountTotal = beanCountTotal;
    }

    /**
     * Hands out the stored array itself, not a copy, so a caller writing into it changes this
     * object.
     */
    public int[] getMedalList() {
        return mUserMedalList;
    }

    public void setMedalList(int[] medalList) {
        this.mUserMedalList = medalList;
    }

    public Family getFamily() {
        return mUserFamily;
    }

    public void setFamily(Family family) {
        this.mUserFamily = family;
    }

    /**
     * The getter and setter names differ (getmBroker, setBroker), but both work on mUserBroker.
     */
    public Broker getmBroker() {
        return mUserBroker;
    }

    public void setBroker(Broker broker) {
        this.mUserBroker = broker;
    }

    public Finance getmFinance() {
        return mUserFinance;
    }

    public void setmFinance(Finance finance) {
        this.mUserFinance = finance;
    }

    public String getLocation() {
        return mUserLocation;
    }

    public void setLocation(String location) {
        this.mUserLocation = location;
    }

    public int getmConstellation() {
        return mUserConstellation;
    }

    public void setmConstellation(int constellation) {
        this.mUserConstellation = constellation;
    }

    /**
     * Reads through getmSex rather than the field, so a subclass that overrides getmSex changes
     * getSex as well.
     */
    public int getSex() {
        return getmSex();
    }

    public int getmSex() {
        return mUserSex;
    }

    public void setmSex(int sex) {
        this.mUserSex = sex;
    }

    /**
     * 财富排名，"-1" 表示未上榜
     */
    public String getmRank() {
        return mUserRank;
    }

    public void setmRank(String rank) {
        this.mUserRank = rank;
    }

    /**
     * 明星排名，"-1" 表示未上榜
     */
    public String getmBeanRank() {
        return mUserBeanRank;
    }

    public void setmBeanRank(String beanRank) {
        this.mUserBeanRank = beanRank;
    }

    /**
     * False until setGuard is called; no constructor sets it.
     */
    public boolean getGuard() {
        return mGuard;
    }

    public void setGuard(boolean guard) {
        this.mGuard = guard;
    }

    public boolean isHidePrivate() {
        return mHidePrivate;
    }

    public void setHidePrivate(boolean hidePrivate) {
        this.mHidePrivate = hidePrivate;
    }

    /**
     * 贵族信息
     */
    public static class NobleInfo implements Serializable {
        private static final long serialVersionUID = 3135640592460962751L;

        /**
         * Gson fills NobleInfo from the level and senior keys. A missing key leaves level 0 and
         * senior false, and the setters allow building one by hand.
         */
        @SerializedName("level")
        private int level;
        @SerializedName("senior")
        private boolean senior;

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public boolean isSenior() {
            return senior;
        }

        public void setSenior(boolean senior) {
            this.senior = senior;
        }
    }
}
