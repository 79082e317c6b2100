/*
 * Holds one past gift entry. Gson fills the four fields from the JSON keys _id, stime, etime and
 * gift, and the class offers only getters that return them as stored, with no check that the start
 * comes before the end.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.result.GiftListResult;

import java.io.Serializable;

public class HistoryWonderGift implements Serializable {
    private static final long serialVersionUID = -8227993287254174082L;

    @SerializedName("_id")
    private String mId;
    @SerializedName("stime")
    private long mStartTime;
    @SerializedName("etime")
    private long mEndTime;
    @SerializedName("gift")
    private GiftListResult.Gift mGift;

    public long getEndTime() {
        return mEndTime;
    }

    public GiftListResult.Gift getGift() {
        return mGift;
    }

    public String getId() {
        return mId;
    }

    public long getStartTime() {
        return mStartTime;
    }
}
