/*
 * Holds a user's followed stars as two Gson-bound lists, rooms and users, and merges them into
 * StarInfo pairs for display. The no-argument sort() does the merge once: it indexes users by id,
 * pairs each room with the user whose id equals the room's star id, and caches the result in
 * mStarInfoList. sort(List) then orders such pairs with live rooms first and nick names in Chinese
 * collation order. The lists are CopyOnWriteArrayList, so an iteration works on a snapshot and is
 * not disturbed by concurrent writes, and clone copies the holder shallowly, so the copy shares
 * them.
 */
package com.welnotix.android.cloudapi.data;

import android.util.Log;

import androidx.collection.LongSparseArray;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.LiveRoomInfo;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.sdk.lib.util.ReflectUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 追星结构体
 */
public class FavStar implements Serializable, Cloneable {
    @SerializedName("rooms")
    private CopyOnWriteArrayList<Room> mRoomList;
    @SerializedName("users")
    private CopyOnWriteArrayList<User> mUserList;
    private CopyOnWriteArrayList<StarInfo> mStarInfoList;

    private static final long serialVersionUID = -1774959006426685309L;

    /**
     * Pairs one Room with its matching User; the LiveRoomInfo methods read only the Room, so the
     * live-room id, nick name and picture come from room data, not from the User.
     */
    public static class StarInfo implements LiveRoomInfo {
        private static final long serialVersionUID = -6590457090510543914L;
        private Room mRoom;
        private User mUser;

        public StarInfo() {
        }

        public Room getRoom() {
            return ReflectUtils.getOrCreate(mRoom, Room.class);
        }

        public User getUser() {
            return ReflectUtils.getOrCreate(mUser, User.class);
        }

        public void setRoom(Room room) {
            mRoom = room;
        }

        public void setUser(User user) {
            mUser = user;
        }

        /**
         * Reads mRoom directly rather than through getRoom, so this and the two methods below
         * throw NullPointerException on a StarInfo with no room set; every StarInfo built by
         * sort() has its room set before it is added.
         */
        @Override
        public long getLiveRoomId() {
            return mRoom.getId();
        }

        @Override
        public String getLiveUserNickname() {
            return mRoom.getNickName();
        }

        @Override
        public String getLiveUserPic() {
            return mRoom.getPic();
        }

        @Override
        public boolean isGmRoom() {
            return false;
        }
    }

    /**
     * When mRoomList is null this returns a new empty list without storing it, so anything added
     * to that list is lost; when the field is set, the live list itself is returned and edits
     * change this object.
     */
    public CopyOnWriteArrayList<Room> getRoomList() {
        return mRoomList == null ? new CopyOnWriteArrayList<Room>() : mRoomList;
    }

    /**
     * Before sort() has run this gives a throwaway empty list in the same way, so call sort()
     * first to get the merged pairs.
     */
    public CopyOnWriteArrayList<StarInfo> getStarInfoList() {
        return mStarInfoList == null ? new CopyOnWriteArrayList<StarInfo>() : mStarInfoList;
    }

    /**
     * Does not reorder anything: it builds mStarInfoList on the first call only and leaves it as
     * is on later calls, even if the room or user lists have changed since. If either source list
     * is null, the result stays an empty list.
     */
    public void sort() {
        long begin = System.currentTimeMillis();

        if (mStarInfoList == null) {
            mStarInfoList = new CopyOnWriteArrayList<StarInfo>();
            if (mRoomList != null && mUserList != null) {
                // 转换并合并
                LongSparseArray<User> starArray = new LongSparseArray<User>();
                for (int i = 0; i < mUserList.size(); i++) {
                    if (mUserList.get(i) != null && (mUserList.get(i)) instanceof User){
                        User user = mUserList.get(i);
                        starArray.put(user.getId(), user);
                    }
                }
                // Rooms keep their list order, and a room whose star id matches no user is
                // skipped. Example: users with ids 7 and 9 and rooms with star ids 9, 3, 7 yield
                // two pairs, for 9 then 7, and the room for 3 is dropped.
                for (int i = 0; i < mRoomList.size(); i++) {
                    if (mRoomList.get(i) != null && mRoomList.get(i) instanceof Room){
                        Room room = mRoomList.get(i);
                        StarInfo starInfo = new StarInfo();
                        starInfo.setRoom(room);
                        if (starArray.get(room.getStarId()) != null) {
                            User user = starArray.get(room.getStarId());
                            starInfo.setUser(user);
                            mStarInfoList.add(starInfo);
                        }
                    }
                }
            }
        }

        // Logs the elapsed milliseconds at error level on every call, including the calls that
        // build nothing.
        Log.e("FavStar", "Time:" + (System.currentTimeMillis() - begin));
    }

    /**
     * Object.clone copies fields one level deep, so the copy shares the same three list objects
     * with this one; because FavStar implements Cloneable, Object.clone does not throw here and
     * the null return in the catch is not reached.
     */
    @Override
    public FavStar clone() {
        FavStar o = null;
        try {
            o = (FavStar) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Sorts the given list in place and does nothing for null. Live rooms come before offline
     * ones; within the same live state, user nick names are compared with a Collator for
     * Locale.CHINESE. Example: live "B", offline "A" and live "A" end up as live "A", live "B",
     * offline "A".
     */
    public void sort(List<StarInfo> infoList) {
        if (infoList != null) {
            Collections.sort(infoList, new Comparator<StarInfo>() {
                @Override
                public int compare(StarInfo info1, StarInfo info2) {
                    if (info1.getRoom().isLive() == info2.getRoom().isLive()) {
                        int result = Collator.getInstance(Locale.CHINESE).compare(
                                info1.getUser().getNickName(), info2.getUser().getNickName());
                        return result;
                    } else {
                        return info1.getRoom().isLive() ? -1 : 1;
                    }
                }
            });
        }
    }

    public static class Room implements Serializable {
        private static final long serialVersionUID = -4449303656921093542L;
        @SerializedName("_id")
        private long mId;
        @SerializedName("nick_name")
        private String mNickName;
        @SerializedName("v_type")
        private int mVtype;
        @SerializedName("pic_url")
        private String mPicUrl;
        @SerializedName("followers")
        private long mFollowers;
        @SerializedName("found_time")
        private long mFoundTime;
        @SerializedName("xy_star_id")
        private long mXyStarId;
        @SerializedName("pic")
        private String mPic;
        @SerializedName("timestamp")
        private long mTimeStamp;
        @SerializedName("live")
        private boolean mIsLive;
        @SerializedName("live_type")
        private int liveType; //视频类型
        private boolean showing;
        @SerializedName("finance")
        private Finance mFinance;
        private long heat; //心动指数
        @SerializedName("visiter_count")
        private int mVisitorCount;  //直播的人数

        /**
         * Starts at LiveCommonData.modeUnset; Gson builds this class through its implicit no-arg
         * constructor, so the initializer runs and the value stays when the JSON lacks the key.
         */
        private int extension_type = LiveCommonData.modeUnset;

        private long extension_room_id; //外链房间id

        private int multi_room_extension_type; //多人视斗业务类型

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

        public int getMulti_room_extension_type() {
            return multi_room_extension_type;
        }

        public void setMulti_room_extension_type(int multi_room_extension_type) {
            this.multi_room_extension_type = multi_room_extension_type;
        }

        public long getHeat() {
            return heat;
        }

        public void setHeat(long heat) {
            this.heat = heat;
        }

        public long getId() {
            return mId;
        }

        public void setId(long id) {
            this.mId = id;
        }

        public String getNickName() {
            return mNickName;
        }

        public void setNickName(String nickName) {
            this.mNickName = nickName;
        }

        public String getPic() {
            return mPic;
        }

        public void setPic(String pic) {
            this.mPic = pic;
        }

        public String getPicUrl() {
            return mPicUrl;
        }

        public void setPicUrl(String picUrl) {
            this.mPicUrl = picUrl;
        }

        public long getTimeStamp() {
            return mTimeStamp;
        }

        public long getStarId() {
            return mXyStarId;
        }

        public void setStarId(long starId) {
            this.mXyStarId = starId;
        }

        public boolean isLive() {
            return mIsLive;
        }

        public void setIsLive(boolean value) {
            this.mIsLive = value;
        }

        public boolean isShowing() {
            return showing;
        }

        public void setShowing(boolean showing) {
            this.showing = showing;
        }

        public long getFollowers() {
            return mFollowers;
        }

        public void setFollowers(long followers) {
            this.mFollowers = followers;
        }

        public Finance getFinance() {
            return mFinance;
        }

        public void setFinance(Finance finance) {
            this.mFinance = finance;
        }

        public int getVtype() {
            return mVtype;
        }

        public void setVtype(int mVtype) {
            this.mVtype = mVtype;
        }

        public long getFoundTime() {
            return mFoundTime;
        }

        public int getLiveType() {
            return liveType;
        }

        public void setLiveType(int liveType) {
            this.liveType = liveType;
        }

        /**
         * As in FamilyStar, the raw mVisitorCount goes through APIConfig.computeRetryDelay here,
         * while getRealVisitorCount returns it unchanged.
         */
        public int getFakeVisitorCount() {
            return APIConfig.computeRetryDelay(mVisitorCount);
        }

        public int getRealVisitorCount() {
            return mVisitorCount;
        }

        public void setVisitorCount(int visitorCount) {
            this.mVisitorCount = visitorCount;
        }
    }

    /**
     * A followed star's user record; its id is the key sort() matches against Room.getStarId.
     */
    public static class User implements Serializable {
        @SerializedName("_id")
        private long mId;
        @SerializedName("nick_name")
        private String mNickName;
        @SerializedName("pic")
        private String mPicUrl;
        @SerializedName("finance")
        private Finance mFinance;
        @SerializedName("star")
        private Star mStar;
        private static final long serialVersionUID = -8560308434265971223L;

        public static class Star implements Serializable {
            @SerializedName("gift_week")
            private List<Integer> mGiftWeek;
            private static final long serialVersionUID = -9009173957235745373L;

            public List<Integer> getGiftWeek() {
                return mGiftWeek;
            }
        }

        /**
         * While the field is null this returns a new Finance on every call and keeps none, so
         * changes to that object are lost; setFinance attaches one that persists.
         */
        public Finance getFinance() {
            return mFinance == null ? new Finance() : mFinance;
        }

        public long getId() {
            return mId;
        }

        public String getNickName() {
            return StringUtils.nullToEmpty(mNickName);
        }

        public String getPicUrl() {
            return mPicUrl;
        }

        /**
         * Same as getFinance: a fresh, unstored Star when none was bound, and its gift list is
         * then null.
         */
        public Star getStar() {
            return mStar == null ? new Star() : mStar;
        }

        public void setFinance(Finance finance) {
            this.mFinance = finance;
        }

        public void setId(long id) {
            this.mId = id;
        }

        public void setNickName(String nickName) {
            this.mNickName = nickName;
        }

        public void setPicUrl(String picUrl) {
            this.mPicUrl = picUrl;
        }
    }
}
