/*
 * Maps a data list of city entries, each with an _id string and a long count.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.List;

public class CityRoomResult extends BaseResult {
    private static final long serialVersionUID = 8209255961608028486L;
    @SerializedName("data")
    private List<City> mData;

    /**
     * Returns null, not an empty list, when the data key is absent.
     */
    public List<City> getData() {
        return mData;
    }

    public static class City implements Serializable {
        private static final long serialVersionUID = 8385412929456238197L;
        @SerializedName("_id")
        private String mId;
        @SerializedName("count")
        private long mCount;

        public long getCount() {
            return mCount;
        }

        public String getId() {
            return mId;
        }
    }
}
