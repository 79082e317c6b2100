/*
 * Room list response: a DataListResult whose elements are Data, the room card model that the
 * newcomer and nearby room results reuse. Data is filled by Gson from the server keys, implements
 * LiveRoomInfo so shared code can read a room's id, nickname, avatar and GM flag without knowing
 * the list type, and adds transient index, sensorPoint and height values the client sets itself.
 * Nested Corner, CornerV6, ShowInfoData and MultiRoomStarData model the badge, show title and
 * multi-star parts of a card.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.data.Location;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 直播间列表
 */
public class RoomListResult extends DataListResult<RoomListResult.Data> {
    private static final long serialVersionUID = 1L;

    /**
     * 列表里的一个直播间
     */
    public static class Data implements Serializable, LiveRoomInfo {
        private static final long serialVersionUID = 1L;

        /**
         * 房间 id
         */
        @SerializedName("_id")
        private long id;
        /**
         * 主播 id
         */
        @SerializedName("xy_star_id")
        private long xyStarId;
        /**
         * starId is a third identifier beside the _id room id and the xy_star_id star id; each has
         * its own key and setter, so callers must pick the one their API expects.
         */
        @SerializedName("star_id")
        private long starId;
        /**
         * roomId comes from room_id and is separate from id; getLiveRoomId returns id, not this
         * field.
         */
        @SerializedName("room_id")
        private long roomId;
        @SerializedName("nick_name")
        private String nickName;
        @SerializedName("title")
        private String title;
        /**
         * 主播头像
         */
        @SerializedName("pic_url")
        private String picUrl;
        /**
         * 封面
         */
        @SerializedName("cover_url")
        private String coverUrl;
        /**
         * appCoverUrl is a second cover read from app_cover_url, held apart from coverUrl.
         */
        @SerializedName("app_cover_url")
        private String appCoverUrl;
        @SerializedName("location")
        private Location location;
        /**
         * The live key feeds isLive, exposed through getIsLive and setIsLive only; showing is a
         * separate flag from its own key.
         */
        @SerializedName("live")
        private boolean isLive;
        /**
         * 正在直播（而非回放/轮播）
         */
        @SerializedName("showing")
        private boolean showing;
        /**
         * liveType is the raw int from live_type; no mapping of its values happens in this class.
         */
        @SerializedName("live_type")
        private int liveType;
        /**
         * V 标类型
         */
        @SerializedName("v_type")
        private int mVtype;
        @SerializedName("followers")
        private long followers;
        /**
         * Public because the room cards read it as the field mVisitorCount.
         */
        @SerializedName("visitor_count")
        public int mVisitorCount;
        /**
         * realVisitorCount and fakeVisitorCount arrive under keys separate from visitor_count;
         * only the real count has a setter, and nothing here sums them.
         */
        @SerializedName("real_visitor_count")
        private int realVisitorCount;
        @SerializedName("fake_visitor_count")
        private int fakeVisitorCount;
        @SerializedName("finance")
        private Finance finance;
        @SerializedName("benefit_total")
        private long benefit_total;
        @SerializedName("timestamp")
        private long timestamp;
        /**
         * 直播结束时间（收藏房间的到期时间）
         */
        @SerializedName("live_end_time")
        private long mLiveEndTime;
        /**
         * 热度
         */
        @SerializedName("heat")
        private long heat;
        @SerializedName("heat_lebal")
        private String heatLebal;
        /**
         * stream_id, stream_alias and strip_url_v5 are kept as raw strings; fields and getters
         * keep the underscore spelling of their keys.
         */
        @SerializedName("stream_id")
        private String stream_id;
        @SerializedName("stream_alias")
        private String stream_alias;
        @SerializedName("strip_url_v5")
        private String strip_url_v5;
        @SerializedName("topic")
        private String topic;
        /**
         * 外链房间类型，默认 LiveCommonData.modeUnset
         */
        @SerializedName("extension_type")
        private int extension_type = -1;
        /**
         * Since Data declares no constructor, Gson builds it through the implicit no-argument one,
         * so the -1 initializer above survives when extension_type is absent; extension_room_id
         * has no such default and stays 0.
         */
        @SerializedName("extension_room_id")
        private long extension_room_id;
        /**
         * multi_room_extension_type is a separate int from extension_type and defaults to 0, not
         * -1.
         */
        @SerializedName("multi_room_extension_type")
        private int multi_room_extension_type;
        @SerializedName("hudong_room_type")
        private int mHuDongRoomType;
        /**
         * gmRoom is what the LiveRoomInfo isGmRoom override returns.
         */
        @SerializedName("gm_room")
        private boolean gmRoom;
        /**
         * showNearEntry and top8 are server flags with setters, so a caller can change them on a
         * cached card.
         */
        @SerializedName("show_near_entry")
        private boolean showNearEntry;
        @SerializedName("top8")
        private boolean top8;
        @SerializedName("mid")
        private long mid;
        /**
         * 关注记录 id
         */
        @SerializedName("fav_star_id")
        private long mFavStarId;
        @SerializedName("L")
        private int L;
        /**
         * 角标
         */
        @SerializedName("corner")
        private Corner corner;
        @SerializedName("corner_v6")
        private CornerV6 corner_v6;
        @SerializedName("show_info")
        private ShowInfoData showInfo;
        /**
         * multiRoomStarDataList stays null until the key arrives or getMultiRoomStarDataList fills
         * it with an empty list.
         */
        @SerializedName("multi_room_star_list")
        private List<MultiRoomStarData> multiRoomStarDataList;
        /**
         * 列表位置和埋点，本地使用
         */
        private transient int index;
        /**
         * sensorPoint, like index above, is transient: Gson skips it when parsing and Java
         * serialization drops it, so a copy restored through Serializable has index 0 and
         * sensorPoint null until they are set again.
         */
        private transient String sensorPoint;

        /**
         * Returns the follow record id from fav_star_id, not the star id; 0 when the key is
         * absent.
         */
        public long getmFavStarId() {
            return mFavStarId;
        }

        public void setmFavStarId(long favStarId) {
            this.mFavStarId = favStarId;
        }

        /**
         * LiveRoomInfo's room id is the _id value, so where _id and room_id differ shared code
         * sees id; for example _id 101 and room_id 202 gives 101.
         */
        @Override
        public long getLiveRoomId() {
            return id;
        }

        /**
         * Returns the nick_name value, the same one getNickName gives.
         */
        @Override
        public String getLiveUserNickname() {
            return nickName;
        }

        /**
         * Returns picUrl, the star avatar, not coverUrl or appCoverUrl.
         */
        @Override
        public String getLiveUserPic() {
            return picUrl;
        }

        /**
         * The only getter for "live": a second isLive() would give Kotlin two getters for the
         * property isLive.
         */
        public boolean getIsLive() {
            return isLive;
        }

        public void setIsLive(boolean isLive) {
            this.isLive = isLive;
        }

        /**
         * showing and isLive are independent booleans; neither getter consults the other.
         */
        public boolean isShowing() {
            return showing;
        }

        public int getVtype() {
            return mVtype;
        }

        /**
         * Reads the public mVisitorCount, so a direct field write and setVisitorCount both change
         * the value this returns.
         */
        public int getVisitorCount() {
            return mVisitorCount;
        }

        @Override
        public boolean isGmRoom() {
            return gmRoom;
        }

        public boolean isShowNearEntry() {
            return showNearEntry;
        }

        public void setShowNearEntry(boolean showNearEntry) {
            this.showNearEntry = showNearEntry;
        }

        public boolean isTop8() {
            return top8;
        }

        public void setTop8(boolean top8) {
            this.top8 = top8;
        }

        /**
         * Returns the transient list position; 0 until setIndex runs, and again after Java
         * deserialization.
         */
        public int getIndex() {
            return index;
        }

        public String getSensorPoint() {
            return sensorPoint;
        }

        /**
         * Never returns null: a missing multi_room_star_list is replaced by an empty ArrayList
         * stored in the field, so the same list comes back on later calls and items added to it
         * are kept.
         */
        public List<MultiRoomStarData> getMultiRoomStarDataList() {
            if (multiRoomStarDataList == null) {
                multiRoomStarDataList = new ArrayList<>();
            }
            return multiRoomStarDataList;
        }

        /**
         * 左上角角标
         */
        public static class Corner implements Serializable {
            private static final long serialVersionUID = 1L;

            @SerializedName("_id")
            private long id;
            @SerializedName("name")
            private String name;
            @SerializedName("color")
            private String color;

            public long getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getColor() {
                return color;
            }
        }

        /**
         * 新版角标：左、中、右图与文字
         */
        public static class CornerV6 implements Serializable {
            private static final long serialVersionUID = 1L;

            /**
             * Getters keep the underscore names of the keys, such as getLeft_img for left_img.
             */
            @SerializedName("left_img")
            private String left_img;
            @SerializedName("middle_img")
            private String middle_img;
            @SerializedName("right_img")
            private String right_img;
            @SerializedName("text")
            private String text;

            public String getLeft_img() {
                return left_img;
            }

            public String getMiddle_img() {
                return middle_img;
            }

            public String getRight_img() {
                return right_img;
            }

            public String getText() {
                return text;
            }
        }

        /**
         * getId and getLiveRoomId return the same _id field.
         */
        public long getId() {
            return id;
        }

        /**
         * setId also changes what getLiveRoomId reports, since both read id.
         */
        public void setId(long id) {
            this.id = id;
        }

        public long getXyStarId() {
            return xyStarId;
        }

        public void setXyStarId(long xyStarId) {
            this.xyStarId = xyStarId;
        }

        public long getStarId() {
            return starId;
        }

        public void setStarId(long starId) {
            this.starId = starId;
        }

        public long getRoomId() {
            return roomId;
        }

        /**
         * setRoomId leaves id alone, so getLiveRoomId is unaffected.
         */
        public void setRoomId(long roomId) {
            this.roomId = roomId;
        }

        public String getNickName() {
            return nickName;
        }

        /**
         * Changing the nickname also changes getLiveUserNickname, which reads the same field.
         */
        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getTitle() {
            return title;
        }

        public String getPicUrl() {
            return picUrl;
        }

        /**
         * Also changes getLiveUserPic, which reads picUrl.
         */
        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public String getAppCoverUrl() {
            return appCoverUrl;
        }

        public Location getLocation() {
            return location;
        }

        /**
         * Only showing changes; isLive keeps its value.
         */
        public void setShowing(boolean showing) {
            this.showing = showing;
        }

        public int getLiveType() {
            return liveType;
        }

        public void setLiveType(int liveType) {
            this.liveType = liveType;
        }

        public void setmVtype(int mVtype) {
            this.mVtype = mVtype;
        }

        public long getFollowers() {
            return followers;
        }

        public void setFollowers(long followers) {
            this.followers = followers;
        }

        /**
         * Writes the public mVisitorCount that getVisitorCount reads; realVisitorCount and
         * fakeVisitorCount are untouched.
         */
        public void setVisitorCount(int visitorCount) {
            this.mVisitorCount = visitorCount;
        }

        public int getRealVisitorCount() {
            return realVisitorCount;
        }

        public int getFakeVisitorCount() {
            return fakeVisitorCount;
        }

        public Finance getFinance() {
            return finance;
        }

        public long getBenefit_total() {
            return benefit_total;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public long getmLiveEndTime() {
            return mLiveEndTime;
        }

        public long getHeat() {
            return heat;
        }

        public String getHeatLebal() {
            return heatLebal;
        }

        public String getStream_id() {
            return stream_id;
        }

        public String getStream_alias() {
            return stream_alias;
        }

        public String getStrip_url_v5() {
            return strip_url_v5;
        }

        public String getTopic() {
            return topic;
        }

        /**
         * Returns -1 when the response lacked extension_type and no setter has run since.
         */
        public int getExtension_type() {
            return extension_type;
        }

        public void setExtension_type(int extension_type) {
            this.extension_type = extension_type;
        }

        public long getExtension_room_id() {
            return extension_room_id;
        }

        public void setExtension_room_id(long extension_room_id) {
            this.extension_room_id = extension_room_id;
        }

        public int getMulti_room_extension_type() {
            return multi_room_extension_type;
        }

        public void setMulti_room_extension_type(int multi_room_extension_type) {
            this.multi_room_extension_type = multi_room_extension_type;
        }

        public int getmHuDongRoomType() {
            return mHuDongRoomType;
        }

        public void setmHuDongRoomType(int mHuDongRoomType) {
            this.mHuDongRoomType = mHuDongRoomType;
        }

        public long getMid() {
            return mid;
        }

        public int getL() {
            return L;
        }

        public Corner getCorner() {
            return corner;
        }

        public CornerV6 getCorner_v6() {
            return corner_v6;
        }

        public ShowInfoData getShowInfo() {
            return showInfo;
        }

        /**
         * Stores the transient list position; the value lives only in memory, neither parsed from
         * JSON nor serialized.
         */
        public void setIndex(int index) {
            this.index = index;
        }

        public void setSensorPoint(String sensorPoint) {
            this.sensorPoint = sensorPoint;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setAppCoverUrl(String appCoverUrl) {
            this.appCoverUrl = appCoverUrl;
        }

        public void setLocation(Location location) {
            this.location = location;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setHeat(long heat) {
            this.heat = heat;
        }

        public void setFinance(Finance finance) {
            this.finance = finance;
        }

        /**
         * Only realVisitorCount changes; the visitor_count value behind getVisitorCount is
         * separate.
         */
        public void setRealVisitorCount(int realVisitorCount) {
            this.realVisitorCount = realVisitorCount;
        }

        /**
         * 舞台房主持人昵称
         */
        @SerializedName("master_nickname")
        private String master_nickname;
        /**
         * 神豪厅签名
         */
        @SerializedName("bigr_signature")
        private String bigr_signature;
        /**
         * Item height in px chosen by the nearby list for its staggered layout; local only.
         */
        private transient int height;

        public String getMaster_nickname() {
            return master_nickname;
        }

        public String getBigr_signature() {
            return bigr_signature;
        }

        public int getHeight() {
            return height;
        }

        /**
         * height starts at 0 and is lost on Java serialization because it is transient, so a list
         * that restores cards must set it again before layout.
         */
        public void setHeight(int height) {
            this.height = height;
        }

    }

    /**
     * 展示信息
     */
    public static class ShowInfoData implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Only the title key is read from the show_info object; Gson drops any other keys in it.
         */
        @SerializedName("title")
        private String title;

        public String getTitle() {
            return title;
        }
    }

    /**
     * 多人房中的一位主播
     */
    public static class MultiRoomStarData implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * uid, nickname, pic and app_pic_url come straight from their keys; pic and app_pic_url
         * are two separate image URLs.
         */
        @SerializedName("uid")
        private long uid;
        @SerializedName("nickname")
        private String nickname;
        @SerializedName("pic")
        private String pic;
        @SerializedName("app_pic_url")
        private String app_pic_url;
        /**
         * PK 值 shown under the star in PK cards
         */
        @SerializedName("pk_value")
        private long pk_value;
        /**
         * The live key lands in isLive, read through isLive(); this class has no setters, so
         * entries keep what the server sent.
         */
        @SerializedName("live")
        private boolean isLive;

        public boolean isLive() {
            return isLive;
        }

        public long getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPic() {
            return pic;
        }

        public String getApp_pic_url() {
            return app_pic_url;
        }

        /**
         * pk_value is a long and reads 0 when the server omits it.
         */
        public long getPk_value() {
            return pk_value;
        }
    }
}
