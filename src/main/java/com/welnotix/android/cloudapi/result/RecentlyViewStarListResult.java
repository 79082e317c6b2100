/*
 * Recently viewed stars: unlike the DataListResult types, this extends BaseResult directly and
 * maps the data array itself onto a list of User. getUsers never returns null, replacing a missing
 * array with an empty list it keeps, and setUsers replaces the list outright. Each User mirrors a
 * room card's fields, with setters for most display fields so callers can refresh a cached entry
 * in place.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.data.Location;
import com.welnotix.android.sdk.lib.request.BaseResult;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 最近看过的主播
 */
public class RecentlyViewStarListResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    /**
     * users is read from the data key; it stays null until Gson sets it or getUsers fills it.
     */
    @SerializedName("data")
    private List<User> users;

    /**
     * Lazily stores an empty ArrayList on the first call when the response lacked data, so later
     * calls return that same list and additions to it persist; a response with no data key gives
     * size 0 rather than null, and so does a setUsers(null) followed by this call.
     */
    public List<User> getUsers() {
        if (users == null) {
            users = new ArrayList<>();
        }
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    /**
     * One viewed star. starId and roomId come from separate keys, and picUrl, coverUrl and
     * appPicUrl are three different image URLs from pic_url, cover_url and app_pic_url.
     */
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
        /**
         * timestamp is the raw long from the response; nothing here converts it.
         */
        @SerializedName("timestamp")
        private long timestamp;
        @SerializedName("live_type")
        private int liveType;
        /**
         * The live key maps onto isLive, read by isLive() and written by setLive.
         */
        @SerializedName("live")
        private boolean isLive;
        /**
         * realVisitorCount and visitorCount come from separate keys, real_visitor_count and
         * visitor_count, and each has its own getter and setter, so changing one leaves the other
         * as it was.
         */
        @SerializedName("real_visitor_count")
        private int realVisitorCount;
        @SerializedName("followers")
        private long followers;
        @SerializedName("finance")
        private Finance finance;
        @SerializedName("app_pic_url")
        private String appPicUrl;
        @SerializedName("visitor_count")
        private int visitorCount;
        @SerializedName("location")
        private Location location;
        @SerializedName("heat")
        private long heat;

        public boolean isLive() {
            return isLive;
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

        /** Same as {@link #setIsLive(boolean)}; the setter Kotlin pairs with isLive(). */
        public void setLive(boolean live) {
            this.isLive = live;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setLiveType(int liveType) {
            this.liveType = liveType;
        }

        public void setFollowers(long followers) {
            this.followers = followers;
        }

        public void setFinance(Finance finance) {
            this.finance = finance;
        }

        public String getAppPicUrl() {
            return appPicUrl;
        }

        public void setAppPicUrl(String appPicUrl) {
            this.appPicUrl = appPicUrl;
        }

        public int getVisitorCount() {
            return visitorCount;
        }

        public void setVisitorCount(int visitorCount) {
            this.visitorCount = visitorCount;
        }

        public Location getLocation() {
            return location;
        }

        public void setLocation(Location location) {
            this.location = location;
        }

        public long getHeat() {
            return heat;
        }

        public void setHeat(long heat) {
            this.heat = heat;
        }
    }
}
