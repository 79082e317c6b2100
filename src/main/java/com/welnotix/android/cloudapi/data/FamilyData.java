/*
 * One row of a family list, filled by Gson and read-only afterwards. Counts are ints, and the id
 * and timestamp are longs. Missing numbers read as 0 and missing strings as null, so display code
 * has to handle a null name, picture, badge, leader or notice.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 家族列表项
 */
public class FamilyData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Read from _id, whereas Family keeps its family id under family_id.
     */
    @SerializedName("_id")
    private long id;
    @SerializedName("family_name")
    private String familyName;
    @SerializedName("family_pic")
    private String familyPic;
    @SerializedName("badge_name")
    private String badgeName;
    /**
     * 本周是否获得支持徽章，1 为获得
     */
    @SerializedName("week_support")
    private int weekSupport;
    @SerializedName("leader_name")
    private String leaderName;
    @SerializedName("member_count")
    private int memberCount;
    @SerializedName("star_count")
    private int starCount;
    @SerializedName("family_notice")
    private String familyNotice;
    /**
     * 创建时间
     */
    @SerializedName("timestamp")
    private long timeStamp;

    public long getId() {
        return id;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getFamilyPic() {
        return familyPic;
    }

    public String getBadgeName() {
        return badgeName;
    }

    /**
     * Returns the raw int, not a boolean; the value 1 is what the field note defines.
     */
    public int getWeekSupport() {
        return weekSupport;
    }

    public String getLeaderName() {
        return leaderName;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public int getStarCount() {
        return starCount;
    }

    public String getFamilyNotice() {
        return familyNotice;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
