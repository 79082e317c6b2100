/*
 * Gathers the data for one plaza screen load: a banner result, hot, recommended and stage room
 * lists, GM banners, categories, labels and an update timestamp. It extends BaseResult and is
 * Serializable, and the fixed serialVersionUID keeps Java-serialized copies readable across
 * compatible class changes. Most list getters create and store an empty list when the field is
 * null, so callers can iterate without null checks.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.result.BannerResult;
import com.welnotix.android.cloudapi.result.CategorieResult;
import com.welnotix.android.cloudapi.result.RoomLableListResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.util.JSONUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlazaData extends BaseResult implements Serializable {

    private static final long serialVersionUID = 4756360590877172727L;

    private BannerResult mBannerResult;

    private List<RoomListResult.Data> mHotRoomList;

    // 以下为推荐列表
    @SerializedName("recommed_rooms")
    private List<RoomListResult.Data> mRecommandRoomList;

    /**
     * Set only through setUpdateTimeStamp; nothing in this class reads a clock.
     */
    private long updateTimeStamp;

    /**
     * The field is public and also exposed through getGMRoom, so code that reads it directly can
     * still see null before the getter has run.
     */
    @SerializedName("gm_room")
    public List<GMBanner> mGMRoom;

    private CategorieResult categorieResult;

    @SerializedName("stage_recomm")
    private List<RoomListResult.Data> mRoomStageList;

    @SerializedName("labels")
    private List<RoomLableListResult.Data>  mLabelsList;

    public List<GMBanner> getGMRoom() {
        if (mGMRoom == null) {
            mGMRoom = new ArrayList<GMBanner>();
        }
        return mGMRoom;
    }

    public CategorieResult getCategorieResult() {
        return categorieResult;
    }

    public BannerResult getBannerResult() {
        return mBannerResult;
    }

    public List<RoomListResult.Data> getHotRoomList() {
        if (mHotRoomList == null) {
            mHotRoomList = new ArrayList<RoomListResult.Data>();
        }
        return mHotRoomList;
    }

    public List<RoomListResult.Data> getRecommandRoomList() {
        if (mRecommandRoomList == null) {
            mRecommandRoomList = new ArrayList<RoomListResult.Data>();
        }
        return mRecommandRoomList;
    }

    public List<RoomListResult.Data> getRoomStageList() {
        if (mRoomStageList == null) {
            mRoomStageList = new ArrayList<RoomListResult.Data>();
        }
        return mRoomStageList;
    }

    public List<RoomLableListResult.Data>  getLabelsList() {
        // Unlike the other list getters, this one returns a new empty list on each call when
        // mLabelsList is null and does not store it. Items added to that returned list do not
        // reach the field, which stays null.
        return  mLabelsList==null?new ArrayList<RoomLableListResult.Data>():mLabelsList;

    }

    public long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public void setBannerResult(BannerResult mBannerResult) {
        this.mBannerResult = mBannerResult;
    }

    public void setCategorieResult(CategorieResult categorieResult) {
        this.categorieResult = categorieResult;
    }


    public void setGMRoom(List<GMBanner> gm) {
        this.mGMRoom = gm;
    }

    public void setHotRoomList(List<RoomListResult.Data> hotRoomList) {
        this.mHotRoomList = hotRoomList;
    }

    public void setRecommandRoomList(List<RoomListResult.Data> recommandRoomList) {
        this.mRecommandRoomList = recommandRoomList;
    }


    public void setUpdateTimeStamp(long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }

    @Override
    public String toString() {
        // Returns the object's JSON form through JSONUtils instead of listing its fields.
        return JSONUtils.toJson(this);
    }
}
