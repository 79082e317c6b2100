/*
 * Models a user as read from JSON, with id, nickname, family, guard status, medals, vip and level,
 * finance, role and group info, and adds local flags for reminders, artist type, selection and a
 * mic index. Gson maps the annotated fields by their keys, while the local flags have no
 * @SerializedName, so Gson uses their field names. Getters fill gaps: finance goes through
 * ReflectUtils.getOrCreate, group info is created on demand, the nickname is conditionally
 * unescaped, and the star check falls back on the role value.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.sdk.lib.util.ReflectUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;

public class To implements Serializable {

    @SerializedName("family")
    private Family mFamily;

    @SerializedName("is_guard")
    private boolean mIsGuard;
    @SerializedName("guard_car")
    private long mGuardCardId;
    @SerializedName("medal_list")
    private int[] mMedalList;
    @SerializedName("mm_no")
    private long mCuteNum;

    @SerializedName("_id")
    private long mId;
    @SerializedName("nick_name")
    private String mNickName;

    @SerializedName("private")
    private boolean mPrivate;
    /**
     * mPrivateSave starts true and has no JSON key; the copy constructor does not copy it, so
     * copies always begin with true.
     */
    private boolean mPrivateSave = true;

    @SerializedName("vip")
    private int mVip;
    @SerializedName("level")
    private long mLevel;

    @SerializedName("finance")
    private Finance mFinance;
    @SerializedName("m_vip")
    private int mMVip;

    /**
     * The JSON key priv fills mType, which getType returns and ismStarFlag compares against
     * UserRole.STAR.
     */
    @SerializedName("priv")
    private int mType;

    @SerializedName("star_flag")
    private boolean mStarFlag;

    @SerializedName("m_vip_icon_id")
    private int mMvipIconId;

    @SerializedName("pic")
    private String pic;

    @SerializedName("pinyin_name")
    private String pinyinName;

    private boolean isRemind;

    private boolean isArtists;

    private boolean isSelected;


    private int mic_index;



    @SerializedName("group_info")
    private Message.GroupInfo groupInfo;

    public To() {
        super();
    }

    public To(To to) {
        super();
        // The copy takes only the nickname, id and private flag, and all other fields keep their
        // defaults. The nickname comes through getNickName, so an escaped name such as "a&amp;b"
        // is stored unescaped in the copy.
        mNickName = to.getNickName() == null ? null : new String(to.getNickName());
        mId = to.getId();
        mPrivate = to.getPrivate();
    }

    public long getCuteNum() {
        return mCuteNum;
    }

    public Family getFamily() {
        return mFamily;
    }

    public Finance getFinance() {
        return ReflectUtils.getOrCreate(mFinance, Finance.class);
    }

    public long getGuardCardId() {
        return mGuardCardId;
    }

    public long getId() {
        return mId;
    }

    public long getLevel() {
        return mLevel;
    }

    public int getMVip() {
        return mMVip;
    }

    public int[] getMedalList() {
        // Returns the stored array itself, so writing into it changes this object's medals; it is
        // null if never set.
        return mMedalList;
    }

    public String getNickName() {
        // Unescapes only when the first ';' sits past index 0. "a&amp;b" is unescaped, while a
        // name whose first ';' is at index 0 is returned raw.
        if (null != mNickName && mNickName.indexOf(";") > 0) {
            return StringUtils.unescapeHtml(mNickName);
        }
        return mNickName;
    }

    public boolean getPrivate() {
        return mPrivate;
    }

    public boolean getPrivateSave() {
        return mPrivateSave;
    }

    public int getType() {
        return mType;
    }

    public boolean isGuard() {
        return mIsGuard;
    }

    public boolean ismStarFlag() {
        // A role equal to UserRole.STAR returns true regardless of star_flag; any other role falls
        // back to the star_flag value.
        if (mType == UserRole.STAR.getValue()) {
            return true;
        } else {
            return mStarFlag;
        }
    }

    public boolean isRemind() {
        return isRemind;
    }

    public void setRemind(boolean remind) {
        isRemind = remind;
    }

    public boolean isArtists() {
        return isArtists;
    }

    public void setArtistsType(boolean artists) {
        isArtists = artists;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }


    public int getMvipIconId() {
        return mMvipIconId;
    }

    public void setCuteNum(long cuteNum) {
        this.mCuteNum = cuteNum;
    }

    public void setFinance(Finance finance) {
        this.mFinance = finance;
    }

    public void setGuardCardId(long guardCardId) {
        this.mGuardCardId = guardCardId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public void setIsGuard(boolean guard) {
        this.mIsGuard = guard;
    }

    public void setLevel(long level) {
        this.mLevel = level;
    }

    public void setMedalList(int[] medalList) {
        this.mMedalList = medalList;
    }

    public void setNickName(String nickName) {
        this.mNickName = nickName;
    }

    public void setPrivate(boolean privated) {
        this.mPrivate = privated;
    }

    public void setPrivateSave(boolean privateSave) {
        this.mPrivateSave = privateSave;
    }

    public void setType(int type) {
        this.mType = type;
    }


    public VipType getVipType() {
        // Scans VipType values in order and returns the first whose value equals mVip; an mVip
        // that matches none yields VipType.NONE.
        for (VipType each : VipType.values()) {
            if (each.getValue() == mVip) {
                return each;
            }
        }
        return VipType.NONE;
    }

    public void setVipType(VipType vipType) {
        // A null argument leaves mVip unchanged instead of clearing it.
        mVip = vipType != null ? vipType.getValue() : mVip;
    }


    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPinyinName() {
        return pinyinName;
    }

    public void setPinyinName(String pinyinName) {
        this.pinyinName = pinyinName;
    }


    public int getMic_index() {
        return mic_index;
    }

    public void setMic_index(int mic_index) {
        this.mic_index = mic_index;
    }

    public Message.GroupInfo getGroupInfo() {
        // A missing group info is replaced by a new Message.GroupInfo that is stored, so the
        // getter never returns null and later calls return that same object.
        if (groupInfo == null) {
            groupInfo = new Message.GroupInfo();
        }
        return groupInfo;
    }

    public void setGroupInfo(Message.GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    @Override
    public String toString() {
        // Shows only the id and the raw stored nickname, not the unescaped form that getNickName
        // returns.
        return "To{" +
                "mId=" + mId +
                ", mNickName='" + mNickName + '\'' +
                '}';
    }
}
