/*
 * Flat list entry for the followed-stars screen, holding room, user, live, finance and extension
 * values in one object; every field has a setter. It implements MultiItemEntity from
 * BaseRecyclerViewAdapterHelper, so the adapter calls getItemType to choose the row layout,
 * TYPE_DATA for a star row or TYPE_ALL_STAR for the all-stars entry. The separate type field and
 * the totalSize and onlineSize counts sit alongside and play no part in getItemType.
 */
package com.welnotix.android.cloudapi.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.modules.live.LiveCommonData;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的追星
 */

public class FavStarInfo implements MultiItemEntity {

    /**
     * itemType defaults to TYPE_DATA, so only an all-stars entry needs setItemType(TYPE_ALL_STAR).
     */
    public static final int TYPE_DATA = 0;//数据
    public static final int TYPE_ALL_STAR = 1;//全部明星

    /**
     * Separate from itemType; getItemType never reads this field.
     */
    private int type;

    private int totalSize;
    private int onlineSize;
    private long starId;
    private long roomId;
    private String roomPicUrl;
    private String userPicUrl;
    private String nickName;
    private boolean isLive;
    private int liveType;  //视频类型

    private int visitorCount;
    private long followers;
    private boolean showing;
    private long timestamp;
    private long expireTime;
    private String program;
    private Finance finance;
    private List<RoomListResult.MultiRoomStarData> multiRoomStarDataList;

    private boolean isRecommend;
    private int mVtype;   //v标类型
    private String typeName;
    private int itemType = TYPE_DATA;
    /**
     * Starts at LiveCommonData.modeUnset, the same initial value FavStar.Room uses, so an entry
     * never given an extension type holds that constant rather than 0.
     */
    private int extension_type = LiveCommonData.modeUnset;

    private long extension_room_id; //外链房间id
    private int multi_room_extension_type;//多人视斗业务类型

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public int getOnlineSize() {
        return onlineSize;
    }

    public void setOnlineSize(int onlineSize) {
        this.onlineSize = onlineSize;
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

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public String getRoomPicUrl() {
        return roomPicUrl;
    }

    public void setRoomPicUrl(String roomPicUrl) {
        this.roomPicUrl = roomPicUrl;
    }

    public String getUserPicUrl() {
        return userPicUrl;
    }

    public void setUserPicUrl(String userPicUrl) {
        this.userPicUrl = userPicUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public boolean isLive() {
        return isLive;
    }

    public void setIsLive(boolean value) {
        this.isLive = value;
    }

    public int getVisitorCount() {
        return visitorCount;
    }

    public void setVisitorCount(int visitorCount) {
        this.visitorCount = visitorCount;
    }

    public long getFollowers() {
        return followers;
    }

    public void setFollowers(long followers) {
        this.followers = followers;
    }

    /**
     * Creates and stores an empty ArrayList on the first call, so callers can add to the returned
     * list directly and the additions stay; after setMultiRoomStarDataList(null) the next call
     * creates a new one.
     */
    public List<RoomListResult.MultiRoomStarData> getMultiRoomStarDataList() {
        if (multiRoomStarDataList == null) {
            multiRoomStarDataList = new ArrayList<>();
        }
        return multiRoomStarDataList;
    }

    public void setMultiRoomStarDataList(List<RoomListResult.MultiRoomStarData> multiRoomStarDataList) {
        this.multiRoomStarDataList = multiRoomStarDataList;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    public boolean isRecommend() {
        return isRecommend;
    }

    public void setRecommend(boolean recommend) {
        isRecommend = recommend;
    }

    public int getVtype() {
        return mVtype;
    }

    public void setVtype(int mVtype) {
        this.mVtype = mVtype;
    }

    /**
     * BaseRecyclerViewAdapterHelper reads this to pick the row's view type; it returns itemType,
     * not type.
     */
    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    /**
     * Returns the field as set, null until setFinance is called, unlike FamilyStar.getFinance,
     * which creates one.
     */
    public Finance getFinance() {
        return finance;
    }

    public void setFinance(Finance finance) {
        this.finance = finance;
    }


    public int getLiveType() {
        return liveType;
    }

    public void setLiveType(int liveType) {
        this.liveType = liveType;
    }

    public int getMulti_room_extension_type() {
        return multi_room_extension_type;
    }

    public void setMulti_room_extension_type(int multi_room_extension_type) {
        this.multi_room_extension_type = multi_room_extension_type;
    }

    /**
     * Prints most fields for logging but leaves out showing, program, multiRoomStarDataList,
     * itemType and the three extension fields, so two entries with the same string can still
     * differ in those.
     */
    @Override
    public String toString() {
        return "FavStarInfo{" +
                "type=" + type +
                ", typeName='" + typeName + '\'' +
                ", totalSize=" + totalSize +
                ", onlineSize=" + onlineSize +
                ", starId=" + starId +
                ", roomId=" + roomId +
                ", roomPicUrl='" + roomPicUrl + '\'' +
                ", userPicUrl='" + userPicUrl + '\'' +
                ", nickName='" + nickName + '\'' +
                ", isLive=" + isLive +
                ", liveType=" + liveType +
                ", visitorCount=" + visitorCount +
                ", followers=" + followers +
                ", timestamp=" + timestamp +
                ", expireTime=" + expireTime +
                ", finance=" + finance +
                ", isRecommend=" + isRecommend +
                ", mVtype=" + mVtype +
                '}';
    }
}
