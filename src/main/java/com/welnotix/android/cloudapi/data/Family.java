/*
 * Describes the family a user belongs to, filled by Gson through the snake_case SerializedName
 * keys. Every field except the creation time has a setter, so an instance can also be built or
 * patched by hand; timeStamp is only set during parsing.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 用户所在家族
 */
public class Family implements Serializable {

    private static final long serialVersionUID = -2113473069518290147L;

    /**
     * A missing family_id leaves 0, and a missing family_name leaves null.
     */
    @SerializedName("family_id")
    private long familyId;

    @SerializedName("family_name")
    private String familyName;

    /**
     * 家族内的身份
     */
    @SerializedName("family_priv")
    private int familyPriv;

    /**
     * 家族徽章名
     */
    @SerializedName("badge_name")
    private String badgeName;

    /**
     * 本周贡献
     */
    @SerializedName("week_support")
    private int weekSupport;

    /**
     * 家族创建时间
     */
    @SerializedName("timestamp")
    private long timeStamp;

    public long getFamilyId() {
        return familyId;
    }

    public void setFamilyId(long familyId) {
        this.familyId = familyId;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public int getFamilyPriv() {
        return familyPriv;
    }

    public void setFamilyPriv(int familyPriv) {
        this.familyPriv = familyPriv;
    }

    public String getBadgeName() {
        return badgeName;
    }

    public void setBadgeName(String badgeName) {
        this.badgeName = badgeName;
    }

    public int getWeekSupport() {
        return weekSupport;
    }

    public void setWeekSupport(int weekSupport) {
        this.weekSupport = weekSupport;
    }

    /**
     * No setter pairs with this getter, unlike the other five fields.
     */
    public long getTimeStamp() {
        return timeStamp;
    }
}
