/*
 * Lists the star rooms from star_rooms inside Data, with getters that fill in empty values, so
 * getData().getStarRooms() always returns a list.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我管理的直播间
 */
public class ManageStarResult extends DataResult<ManageStarResult.Data> {
    private static final long serialVersionUID = 1L;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("star_rooms")
        private List<RoomStarResult.Room> starRooms;

        public List<RoomStarResult.Room> getStarRooms() {
            if (starRooms == null) {
                starRooms = new ArrayList<>();
            }
            return starRooms;
        }
    }

    /**
     * Stores a new empty Data in the inherited mData field when none was parsed, so later calls
     * return that same object.
     */
    @Override
    public Data getData() {
        if (mData == null) {
            mData = new Data();
        }
        return mData;
    }
}
