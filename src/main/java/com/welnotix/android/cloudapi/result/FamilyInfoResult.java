/*
 * Describes one family inside a Data object under "data": name, picture, notice, badge, weekly
 * support flag, creation time, leaders, counts, its room and cost info. The head leader comes as
 * one FamilyMemberData and the deputies as a list, while leaderId is a separate long.
 * getFamilyRoom never returns null, but getLeaders, getBigLeader and getCostInfo may. The setters
 * for picture, notice and the three counts change only the local copy.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.FamilyCostInfo;
import com.welnotix.android.cloudapi.data.FamilyMemberData;
import com.welnotix.android.cloudapi.data.FamilyRoom;
import java.io.Serializable;
import java.util.List;

/**
 * 家族详情
 */
public class FamilyInfoResult extends DataResult<FamilyInfoResult.Data> {
    private static final long serialVersionUID = 1L;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("_id")
        private long id;
        @SerializedName("family_name")
        private String familyName;
        @SerializedName("family_pic")
        private String familyPic;
        @SerializedName("family_notice")
        private String familyNotice;
        @SerializedName("badge_name")
        private String badgeName;
        /**
         * 本周是否获得支持徽章，1 为获得
         */
        @SerializedName("week_support")
        private int weekSupport;
        /**
         * 创建时间
         */
        @SerializedName("timestamp")
        private long timeStamp;
        @SerializedName("leader_id")
        private long leaderId;
        /**
         * 族长
         */
        @SerializedName("big_leader")
        private FamilyMemberData bigLeader;
        /**
         * 副族长
         */
        @SerializedName("leaders")
        private List<FamilyMemberData> leaders;
        /**
         * Counts default to 0 when absent and can be changed locally through their setters.
         */
        @SerializedName("topic_count")
        private int topicCount;
        @SerializedName("star_count")
        private int starCount;
        @SerializedName("member_count")
        private int memberCount;
        /**
         * 家族房
         */
        @SerializedName("family_room")
        private FamilyRoom familyRoom;
        @SerializedName("cost_info")
        private FamilyCostInfo costInfo;

        /**
         * Never null; a family without a room gives an empty one whose id is 0.
         */
        public FamilyRoom getFamilyRoom() {
            // Builds a fresh FamilyRoom on each call without storing it, so changes made to the
            // returned empty room are gone on the next call.
            return familyRoom == null ? new FamilyRoom() : familyRoom;
        }

        public long getId() {
            return id;
        }

        public String getFamilyName() {
            return familyName;
        }

        public String getFamilyPic() {
            return familyPic;
        }

        public void setFamilyPic(String familyPic) {
            this.familyPic = familyPic;
        }

        public String getFamilyNotice() {
            return familyNotice;
        }

        public void setFamilyNotice(String familyNotice) {
            this.familyNotice = familyNotice;
        }

        public String getBadgeName() {
            return badgeName;
        }

        /**
         * Returns the raw int; only 1 counts as having the badge.
         */
        public int getWeekSupport() {
            return weekSupport;
        }

        /**
         * Creation time as a raw long, 0 if absent.
         */
        public long getTimeStamp() {
            return timeStamp;
        }

        public long getLeaderId() {
            return leaderId;
        }

        public FamilyMemberData getBigLeader() {
            return bigLeader;
        }

        /**
         * Returns the deputy list as parsed, which is null when leaders is missing.
         */
        public List<FamilyMemberData> getLeaders() {
            return leaders;
        }

        public int getTopicCount() {
            return topicCount;
        }

        public void setTopicCount(int topicCount) {
            this.topicCount = topicCount;
        }

        public int getStarCount() {
            return starCount;
        }

        public void setStarCount(int starCount) {
            this.starCount = starCount;
        }

        public int getMemberCount() {
            return memberCount;
        }

        public void setMemberCount(int memberCount) {
            this.memberCount = memberCount;
        }

        /**
         * cost_info is returned as parsed and may be null.
         */
        public FamilyCostInfo getCostInfo() {
            return costInfo;
        }
    }
}
