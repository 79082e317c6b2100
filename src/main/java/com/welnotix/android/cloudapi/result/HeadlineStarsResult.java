/*
 * Parses a paged headline-star ranking: "items" becomes the Data list that DataListResult reads
 * through the overridden getDataList and setDataList, "my" becomes a StarRank and "duration" a
 * period value. getDataList and getStarRank each create and keep an empty object on first call
 * when the JSON lacked one, so repeated calls return the same instance. isHeadTop is transient and
 * only changes through setHeadTop.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HeadlineStarsResult extends DataListResult<HeadlineStarsResult.Data> {
    @SerializedName("items")
    private List<Data> mData;

    /**
     * One ranked entry from "items"; its four fields can only be read, as there are no setters.
     */
    public static class Data implements Serializable {
        private static final long serialVersionUID = 3839531367002244388L;

        @SerializedName("id")
        private long id;
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("nickname")
        private String nickname;
        /**
         * The JSON key "qty" lands in giftNum as a long.
         */
        @SerializedName("qty")
        private long giftNum;

        public String getAvatar() {
            return avatar;
        }

        public long getGiftNum() {
            return giftNum;
        }

        public long getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }
    }

    private static final long serialVersionUID = 1554968790370983999L;

    //周期
    @SerializedName("duration")
    private long duration;

    @SerializedName("my")
    private StarRank mStarRank;
    /**
     * transient: skipped by Java serialization and by Gson's default settings, so it stays false
     * until setHeadTop is called.
     */
    private transient boolean isHeadTop;
    private String stage;

    @Override
    public List<Data> getDataList() {
        // The created list is stored, so items a caller adds to it remain visible on later calls.
        if (mData == null) {
            mData = new ArrayList<>();
        }
        return mData;
    }

    public long getDuration() {
        return duration;
    }

    public String getStage() {
        return stage;
    }

    public StarRank getStarRank() {
        // Lazy default: a StarRank with ranking 0 and giftNum 0 when "my" was absent, kept for
        // later calls.
        if (mStarRank == null) {
            mStarRank = new StarRank();
        }
        return mStarRank;
    }

    public boolean isHeadTop() {
        return isHeadTop;
    }

    @Override
    public void setDataList(List<Data> data) {
        mData = data;
    }

    public void setHeadTop(boolean headTop) {
        isHeadTop = headTop;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    /**
     * Only ranking has a setter, so giftNum can come only from the "qty" key.
     */
    public static class StarRank implements Serializable {
        private static final long serialVersionUID = -8759859667154667513L;

        @SerializedName("ranking")
        private long ranking;

        @SerializedName("qty")
        private long giftNum;

        public long getGiftNum() {
            return giftNum;
        }

        public long getRanking() {
            return ranking;
        }

        public void setRanking(long ranking) {
            this.ranking = ranking;
        }
    }

}
