/*
 * Models a list-style result whose elements are Data entries, each holding a room id, a picture
 * URL, a display title and a star id. Gson's @SerializedName maps each entry's fields from the
 * JSON keys shown beside them. The list handling itself comes from DataListResult, which is
 * parameterized here by Data.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MMTopTitleResult extends DataListResult<MMTopTitleResult.Data> {

    private static final long serialVersionUID = -6700901213056010209L;

    /**
     * Data declares its own serialVersionUID, so Java serialization checks against this fixed
     * number and does not compute one from the class shape.
     */
    public static class Data implements Serializable {
        private static final long serialVersionUID = 4692040623172859645L;

        @SerializedName("roomId")
        private long roomId;

        @SerializedName("appPicUrl")
        private String appPicUrl;

        @SerializedName("showTitle")
        private String showTitle;

        /**
         * The JSON key starId fills mStarId, and its accessors keep the prefix as getmStarId and
         * setmStarId.
         */
        @SerializedName("starId")
        private long mStarId;

        public long getmStarId() {
            return mStarId;
        }

        public void setmStarId(long mStarId) {
            this.mStarId = mStarId;
        }

        public long getRoomId() {
            return roomId;
        }

        public void setRoomId(long roomId) {
            this.roomId = roomId;
        }

        public String getAppPicUrl() {
            return appPicUrl;
        }

        public void setAppPicUrl(String appPicUrl) {
            this.appPicUrl = appPicUrl;
        }

        public String getShowTitle() {
            return showTitle;
        }

        public void setShowTitle(String showTitle) {
            this.showTitle = showTitle;
        }
    }
}
