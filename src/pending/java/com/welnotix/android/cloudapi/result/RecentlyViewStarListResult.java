package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.sdk.lib.request.BaseResult;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 最近看过的主播
 */
public class RecentlyViewStarListResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private List<User> users;

    /**
     * Never null.
     */
    public List<User> getUsers() {
        if (users == null) {
            users = new ArrayList<>();
        }
        return users;
    }

    public static class User implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("star_id")
        private long starId;
        @SerializedName("room_id")
        private long roomId;
        @SerializedName("nick_name")
        private String nickName;
        @SerializedName("pic_url")
        private String picUrl;
        @SerializedName("cover_url")
        private String coverUrl;
        @SerializedName("title")
        private String title;
        @SerializedName("timestamp")
        private long timestamp;
        @SerializedName("live_type")
        private int liveType;
        @SerializedName("live")
        private boolean isLive;
        @SerializedName("real_visitor_count")
        private int realVisitorCount;
        @SerializedName("followers")
        private long followers;
        @SerializedName("finance")
        private Finance finance;

        public boolean isLive() {
            return isLive;
        }

        public void setIsLive(boolean isLive) {
            this.isLive = isLive;
        }

        public long getStarId() {
            return starId;
        }

        public long getRoomId() {
            return roomId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getTitle() {
            return title;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public int getLiveType() {
            return liveType;
        }

        public int getRealVisitorCount() {
            return realVisitorCount;
        }

        public void setRealVisitorCount(int realVisitorCount) {
            this.realVisitorCount = realVisitorCount;
        }

        public long getFollowers() {
            return followers;
        }

        public Finance getFinance() {
            return finance;
        }
    }
}
