/*
 * Holds one star room entry of a family as Gson binds it from JSON: each @SerializedName maps a
 * response key to a private field, and the unannotated fields (extension, badge, group type,
 * showing) carry their own names and have setters. String getters pass their fields through
 * ReflectUtils.getOrCreate or StringUtils.nullToEmpty instead of returning them directly.
 * getFamily and getFinance create and keep an empty object on first access, so a read can change
 * the instance. Identity is the numeric mId alone: equals and hashCode compare only it, and
 * setRoomId rewrites it.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.sdk.lib.util.ReflectUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;

/**
 * 家族星星
 */

public class FamilyStar implements Serializable {
    private static final long serialVersionUID = -5168499676550750500L;
    /**
     * This "_id" value is the only thing equals and hashCode look at, and setRoomId is the setter
     * that writes it.
     */
    @SerializedName("_id")
    private long mId;
    @SerializedName("xy_star_id")
    private long mXyStarId;
    @SerializedName("nick_name")
    private String mNickName;
    @SerializedName("message")
    private String mMessage;
    @SerializedName("pic")
    private String mPicUrl;
    @SerializedName("visiter_count")
    private int mVisitorCount;
    @SerializedName("followers")
    private int mFollowers;
    @SerializedName("live")
    private boolean mIsLive;
    @SerializedName("pic_url")
    private String mCoverUrl;
    @SerializedName("level")
    private int mLevel;
    @SerializedName("found_time")
    private long mFoundTime;
    @SerializedName("bean")
    private long mBean;
    @SerializedName("lastmodif")
    private long mLastModifyTime;
    @SerializedName("mm_no")
    private long mCuteNum;
    @SerializedName("real_sex")
    private int mGender;
    @SerializedName("L")
    private int mL;
    @SerializedName("tags")
    private String[] mTags;
    @SerializedName("timestamp")
    private long mTimestamp;
    @SerializedName("finance")
    private Finance mFinance;
    @SerializedName("v_type")
    private int mVtype;
    @SerializedName("greetings")
    private String mGreetings;
    @SerializedName("audit_pic_status")
    private int mAuditPicStatus;
    @SerializedName("audit_pic_url")
    private String mAuditPicUrl;
    @SerializedName("live_type")
    private int mLiveType;
    private int extension_type;
    private long extension_room_id;

    private int multi_room_extension_type; //多人视斗业务类型


    /**
     * Like the extension fields, familyBadgeName and groupType have no JSON annotation and are
     * exposed through setters, so code outside the parsing path can fill them.
     */
    private String familyBadgeName;
    private int groupType;

    @SerializedName("family")
    private Family mFamily;
    private boolean showing;


    public long getBean() {
        return mBean;
    }

    public FamilyStar() {

    }


    public String getAuditPicUrl() {
        return ReflectUtils.getOrCreate(mAuditPicUrl, String.class);
    }

    public long getExtension_room_id() {
        return extension_room_id;
    }

    public int getExtension_type() {
        return extension_type;
    }

    public void setExtension_room_id(long extension_room_id) {
        this.extension_room_id = extension_room_id;
    }

    public void setExtension_type(int extension_type) {
        this.extension_type = extension_type;
    }

    public String getFamilyBadgeName() {
        return familyBadgeName;
    }

    public void setFamilyBadgeName(String familyBadgeName) {
        this.familyBadgeName = familyBadgeName;
    }

    public int getMulti_room_extension_type() {
        return multi_room_extension_type;
    }

    public void setMulti_room_extension_type(int multi_room_extension_type) {
        this.multi_room_extension_type = multi_room_extension_type;
    }

    public int getAuditPicStatus() {
        return mAuditPicStatus;
    }

    public void setVisitorCount(int visitorCount) {
        mVisitorCount = visitorCount;
    }

    /**
     * Passes the raw visitor count through APIConfig.computeRetryDelay, whereas
     * getRealVisitorCount and getVisitorCount both return mVisitorCount unchanged; use those where
     * the stored number itself is needed.
     */
    public int getFakeVisitorCount() {
        return APIConfig.computeRetryDelay(mVisitorCount);
    }

    public int getRealVisitorCount() {
        return mVisitorCount;
    }

    public int getVisitorCount() {
        return mVisitorCount;
    }

    public int getFollowers() {
        return mFollowers;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public String getCoverUrl() {
        return ReflectUtils.getOrCreate(mCoverUrl, String.class);
    }

    public long getFoundTime() {
        return mFoundTime;
    }

    public long getId() {
        return mId;
    }

    public String getNickName() {
        return StringUtils.nullToEmpty(mNickName);
    }

    public String getMessage() {
        return ReflectUtils.getOrCreate(mMessage, String.class);
    }

    public String getPicUrl() {
        return ReflectUtils.getOrCreate(mPicUrl, String.class);
    }

    public int getLevel() {
        return mLevel;
    }

    public long getLastModifyTime() {
        return mLastModifyTime;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public long getCuteNum() {
        return mCuteNum;
    }

    public int getLiveType() {
        return mLiveType;
    }

    public int getGender() {
        return mGender;
    }

    public int getL() {
        return mL;
    }

    /**
     * Creates an empty Family the first time none is present and stores it, so later calls return
     * that same object and writes to it persist; the instance therefore changes on its first read.
     */
    public Family getFamily() {
        if (mFamily == null) {
            mFamily = new Family();
        }
        return mFamily;
    }

    public boolean isLive() {
        return mIsLive;
    }

    public void setIsLive(boolean mIsLive) {
        this.mIsLive = mIsLive;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setFollowers(int followers) {
        this.mFollowers = followers;
    }

    public void setFinance(Finance finance) {
        this.mFinance = finance;
    }

    /**
     * Same lazy pattern as getFamily: a value given to setFinance replaces whatever was created
     * here, and after setFinance(null) the next call creates a fresh Finance.
     */
    public Finance getFinance() {
        if (mFinance == null) {
            mFinance = new Finance();
        }
        return mFinance;
    }

    public void setCoverUrl(String coverUrl) {
        this.mCoverUrl = coverUrl;
    }

    public void setTimestamp(long timestamp) {
        this.mTimestamp = timestamp;
    }

    public int getVtype() {
        return mVtype;
    }
    public void setmVtype(int vtype) {
        this.mVtype = vtype;
    }

    public void setNickName(String nickName) {
        this.mNickName = nickName;
    }

    public void setPicUrl(String picUrl) {
        this.mPicUrl = picUrl;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public void setStarId(long starId) {
        this.mXyStarId = starId;
    }

    public long getXyStarId() {
        return mXyStarId;
    }

    /**
     * Writes mId, the value equals and hashCode rely on, so changing it on an instance already
     * held in a HashSet or used as a HashMap key leaves it filed under its old hash.
     */
    public void setRoomId(long roomId) {
        this.mId = roomId;
    }

    /**
     * Two entries are equal when their mId values match, whatever their nickname, live state or
     * other fields; the instanceof check lets a subclass instance compare equal too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof FamilyStar))
            return false;

        FamilyStar that = (FamilyStar) o;
        return mId == that.mId;
    }

    /**
     * Folds the 64-bit id into 32 bits the way Long.hashCode does: mId 5 gives 5, while mId
     * 4294967297 (high word 1, low word 1) XORs to 4294967296, whose low 32 bits cast to 0.
     */
    @Override
    public int hashCode() {
        return (int) (mId ^ (mId >>> 32));
    }


}
