/*
 * Describes the sender of a message as parsed from JSON by Gson: identity, nickname, avatar, rank
 * and VIP levels, family, guild and broker data, new-user and hidden flags, and a nested Finance.
 * Several getters compute rather than return a field. getNickName unescapes HTML. getFamily and
 * getGroupInfo build an object on first call and keep it. getDecorator returns a new Decorator
 * when its field is null. isGuard, isHidden, isIs48NewUser and getVipType derive their answer from
 * other fields. Family and guild data arrive both as flat fields and as nested objects, and only
 * getFamily reads the flat copy, as its fallback.
 */
package com.welnotix.android.cloudapi.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.sdk.lib.util.ReflectUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;

/**
 * 消息来源
 */
public class From implements Serializable {

    /**
     * Starts as "", but the three-argument constructor and setPic store their argument as given,
     * even when it is null.
     */
    @SerializedName("pic")
    private String pic = "";
    @SerializedName("_id")
    private long mId;
    @SerializedName("mm_no")
    private long mCuteNum;
    @SerializedName("priv")
    private int mType;
    /**
     * Keeps the raw, possibly HTML-escaped name; callers wanting display text should use
     * getNickName rather than toString, which prints this raw value.
     */
    @SerializedName("nick_name")
    private String mNickName;

    /**
     * These flat family fields are read only by getFamily, and only when no "family" object was
     * parsed.
     */
    private String family_name;
    private int family_id;
    private int family_priv;
    private int week_support;
    private String badge_name;
    @SerializedName("medal_list")
    private int[] mMedalList;
    @SerializedName("vip")
    private int mVip;

    public long getBean() {
        return bean;
    }

    /**
     * The JSON key "spend" feeds spendCoin. The bean field just below has no annotation, so Gson
     * matches it by its own name.
     */
    @SerializedName("spend")
    private long spendCoin;

    private long bean;
    public long getSpendCoin() {
        return spendCoin;
    }

    public void setSpendCoin(long spendCoin) {
        this.spendCoin = spendCoin;
    }

    public Broker getBroker() {
        return broker;
    }

    @SerializedName("broker")
    private Broker broker;
    public void setGroupInfo(Message.GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    @SerializedName("m_vip")
    private int mMVip;
    @SerializedName("guard_car")
    private long mGuardCardId;
    /**
     * This plain int is separate from Broker.grade inside the "broker" object; no code here copies
     * one into the other.
     */
    @SerializedName("broker_grade")
    private int broker_grade;

    private String s;

    @SerializedName("group_info")
    private Message.GroupInfo groupInfo;

    /**
     * Kept as an int so it matches the JSON value. isHidden treats only 1 as hidden, so 2 reads as
     * false, and setHidden writes back 1 or 0.
     */
    @SerializedName("is_hidding")
    private int mHidden;



    public boolean isCurrRoomStar() {
        return misCurrRoomStar;
    }

    @SerializedName("is_curr_room_star")
    private boolean misCurrRoomStar;


    /**
     * The key here is the camel-case "isStar", unlike the snake-case keys around it.
     */
    @SerializedName("isStar")
    private boolean mIsStar;

    @SerializedName("is_24_hr_new_user")
    private boolean mIs24NewUser;

    @SerializedName("benefit_total")
    private long benefitTotal;
    @SerializedName("is_guard")
    private boolean mIsGuard;
    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    private Decorator decorator;

    @SerializedName("guild_id")
    private String guild_id;

    /**
     * Neither decorator above nor noble has an annotation, so Gson reads them from keys equal to
     * the field names.
     */
    private ChatUserInfo.NobleInfo noble;


    public ChatUserInfo.NobleInfo getNoble() {
        return noble;
    }

    public void setNoble(ChatUserInfo.NobleInfo noble) {
        this.noble = noble;
    }

    /**
     * These flat guild fields sit beside the nested guild and guildInfo objects, which carry their
     * own copies; nothing here keeps them in step.
     */
    @SerializedName("guild_name")
    private String guild_name;
    @SerializedName("guild_priv")
    private int guild_priv;

    @SerializedName("guild")
    private Guild guild;

    public int getBroker_grade() {
        return broker_grade;
    }

    public void setBroker_grade(int broker_grade) {
        this.broker_grade = broker_grade;
    }

    public Guild getGuild() {
        return guild;
    }

    public int getGuild_priv() {
        return guild_priv;
    }

    public void setGuild_priv(int guild_priv) {
        this.guild_priv = guild_priv;
    }



    @SerializedName("pinyin_name")
    private String pinyinName;


    public String getPinyinName() {
        return pinyinName;
    }

    public void setPinyinName(String pinyinName) {
        this.pinyinName = pinyinName;
    }

    /**
     * This key and "is_48h_user" below both feed isIs48NewUser, so either one being true is
     * enough.
     */
    @SerializedName("is_48_hr_new_user")
    private boolean mIs48NewUser;


    @SerializedName("is_48h_user")
    private boolean mIs48NewUserServer;


    @SerializedName("guild_info")
    private GuildInfo guildInfo;


    @SerializedName("guild_identity")
    private int guild_identity;



    public boolean isIs48NewUser() {
        return mIs48NewUserServer||mIs48NewUser;
    }

    /**
     * Nested form of the "guild_info" object, with its own id, name and identity. It has a public
     * no-argument constructor, so callers can build one and pass it to setGuildInfo.
     */
    public static class GuildInfo implements Serializable{
        public GuildInfo(){}

        @SerializedName("guild_id")
        private String guild_id;

        @SerializedName("guild_name")
        private String guild_name;
        @SerializedName("guild_identity")
        private int guild_identity;

        public String getGuild_id() {
            return guild_id;
        }

        public String getGuild_name() {
            return guild_name;
        }


        public int getGuild_identity() {
            return guild_identity;
        }


        public void setGuild_identity(int guild_identity) {
            this.guild_identity = guild_identity;
        }


        public void setGuild_id(String guild_id) {
            this.guild_id = guild_id;
        }

        public void setGuild_name(String guild_name) {
            this.guild_name = guild_name;
        }
    }

    public String getGuild_name() {
        return guild_name;
    }

    public void setGuild_name(String guild_name) {
        this.guild_name = guild_name;
    }

    public From() {

    }

    public boolean isStar() {
        return mIsStar;
    }


    public GuildInfo getGuildInfo() {
        return guildInfo;
    }

    public void setGuildInfo(GuildInfo guildInfo) {
        this.guildInfo = guildInfo;
    }

    public void setBean(long bean) {
        this.bean = bean;
    }

    public void setBenefitTotal(long benefitTotal) {
        this.benefitTotal = benefitTotal;
    }

    public long getBenefitTotal() {
        return benefitTotal;
    }

    public void setCuteNum(long cuteNum) {
        mCuteNum = cuteNum;
    }

    /**
     * Sets only id, nickname and picture; every other field keeps its default, for example mHidden
     * 0 and finance null.
     */
    public From(long id, String name, String pic) {
        super();
        this.mId = id;
        this.mNickName = name;
        this.pic = pic;
    }

    /**
     * Null or empty names come back as "". A ";" after the first character routes the name through
     * StringUtils.unescapeHtml. For example, "a;b" goes through z, while ";ab" (index 0) is returned
     * unchanged.
     */
    public String getNickName() {
        if (TextUtils.isEmpty(mNickName)) {
            return "";
        }

        if (mNickName.indexOf(";") > 0) {
            return StringUtils.unescapeHtml(mNickName);
        }
        return mNickName;
    }

    public void setNickName(String mNickName) {
        this.mNickName = mNickName;
    }

    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    /**
     * Returns a new Decorator on every call while the field is null and never stores it, so
     * changes made to that instance are lost.
     */
    public Decorator getDecorator() {
        return decorator == null ? new Decorator() : decorator;
    }

    /**
     * Derived from groupInfo, not from the is_guard field: it is true only when group info is
     * present and its guard type is above 0.
     */
    public boolean isGuard() {
        return groupInfo != null && groupInfo.getGuardType() > 0;
    }

    public void setIsGuard(boolean isGuard) {
        mIsGuard = isGuard;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public long getCuteNum() {
        return mCuteNum;
    }

    public int getGuild_identity() {
        return guild_identity;
    }

    public void setGuild_identity(int guild_identity) {
        this.guild_identity = guild_identity;
    }

    @Override
    public String toString() {
        return "From{" +
                "mId=" + mId +
                ", mNickName='" + mNickName + '\'' +
                '}';
    }

    public boolean isIs24NewUser() {
        return mIs24NewUser;
    }

    public void setIs24NewUser(boolean is24NewUser) {
        this.mIs24NewUser = is24NewUser;
    }
    public boolean isHidden() {
        return mHidden == 1;
    }

    public void setHidden(boolean hidden) {
        mHidden = (hidden ? 1 : 0);
    }

    /**
     * When no "family" object was parsed, this builds one from the flat fields on the first call
     * and stores it. For example, family_id 12 and family_name "x" give a Family with those
     * values. Later changes to the flat fields no longer show through it.
     */
    public Family getFamily() {
        if (mFamily == null) {
            mFamily = new Family();
            mFamily.setFamilyId(family_id);
            mFamily.setFamilyName(family_name);
            mFamily.setFamilyPriv(family_priv);
            mFamily.setBadgeName(badge_name);
            mFamily.setWeekSupport(week_support);
        }

        return mFamily;
    }

    @SerializedName("family")
    private Family mFamily;

    public int[] getMedalList() {
        return mMedalList;
    }

    public void setMedalList(int[] medalList) {
        this.mMedalList = medalList;
    }

    /**
     * Linear scan matching VipType.getValue() against mVip; an unmatched value yields NONE. setVipType
     * with null throws NullPointerException.
     */
    public VipType getVipType() {
        for (VipType vip : VipType.values()) {
            if (vip.getValue() == mVip) {
                return vip;
            }
        }
        return VipType.NONE;
    }

    public void setVipType(VipType vipType) {
        mVip = vipType.getValue();
    }

    /**
     * When mFinance is null, the object returned by ReflectUtils.getOrCreate is flagged createByNull, so
     * callers can tell it from a real balance.
     */
    public Finance getFinance() {
        Finance finance = ReflectUtils.getOrCreate(mFinance, Finance.class);
        if (mFinance == null) {
            finance.setCreateByNull(true);
        }
        return finance;
    }

    public void setFinance(Finance financ) {
        this.mFinance = financ;
    }

    public int getMVip() {
        return mMVip;
    }

    public void setMVip(int MVip) {
        this.mMVip = MVip;
    }

    public long getGuardCardId() {
        return mGuardCardId;
    }

    public void setGuardCardId(long guardCardId) {
        this.mGuardCardId = guardCardId;
    }

    public int getMvipIconId() {
        return mMvipIconId;
    }

    public void setMvipIconId(int mvipIconId) {
        this.mMvipIconId = mvipIconId;
    }

    @SerializedName("m_vip_icon_id")
    private int mMvipIconId;

    @SerializedName("finance")
    private Finance mFinance;

    /**
     * A missing group info is created and stored here, so this never returns null, and later
     * calls, including isGuard, see that same object.
     */
    public Message.GroupInfo getGroupInfo() {
        if (groupInfo == null) {
            groupInfo = new Message.GroupInfo();
        }
        return groupInfo;
    }

    /**
     * Holds the grade from the "broker" object. The broker_grade field of From is separate and is
     * not synced with it.
     */
    public static class Broker implements Serializable {
        public int getGrade() {
            return grade;
        }

        public void setGrade(int grade) {
            this.grade = grade;
        }

        private int grade;
    }

    /**
     * Holds guild_priv from the "guild" object, apart from From's own guild_priv field.
     */
    public static class Guild implements Serializable {
        public Guild() {

        }
        public int getGuild_priv() {
            return guild_priv;
        }

        public void setGuild_priv(int guild_priv) {
            this.guild_priv = guild_priv;
        }

        private int guild_priv;
    }

}
