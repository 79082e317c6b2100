/*
 * Describes a recommended-star reply: Gson fills ctime and a nested Data object holding rank,
 * count, rest time, top star and top count. getData creates and keeps an empty Data when the reply
 * had none, so later calls return that same object rather than null.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.UserInfo;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class RecommStarResult extends BaseResult implements Serializable {
    private static final long serialVersionUID = -6271609549561480935L;

    @SerializedName("ctime")
    private long mCreateTime;

    @SerializedName("data")
    private Data mData;

    public Data getData() {
        if (mData == null) {
            mData = new Data();
        }
        return mData;
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = -1668912299260860242L;

        @SerializedName("rank")
        private int mRank;

        @SerializedName("count")
        private int mCount;

        @SerializedName("rest_time")
        private int mRestTime;

        @SerializedName("top_star")
        private UserInfo mTopStar;

        @SerializedName("top_count")
        private int mTopCount;

        public int getRank() {
            return mRank;
        }

        public int getCount() {
            return mCount;
        }

        /**
         * Computed as mTopCount minus mCount; for example, top_count 500 and count 320 give 180.
         * The result is negative when mCount exceeds mTopCount, and 0 when both keys are absent.
         */
        public int getNeedCount(){
            return mTopCount - mCount;
        }

        public UserInfo getTopStar() {
            return mTopStar;
        }
    }
}
