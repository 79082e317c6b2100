/*
 * User badges. Each Data entry carries an id, a name, an image and a greyed image, whether it is
 * earned, whether it is an mvip badge, a type and a rank, all from the JSON keys with plain
 * getters.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 用户勋章
 */
public class UserBadgeResult extends DataListResult<UserBadgeResult.Data> {
    private static final long serialVersionUID = 1L;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Fields are declared in two groups around the getters. Gson maps them by their
         * annotations, so the order has no effect.
         */
        @SerializedName("_id")
        private long mId;
        @SerializedName("name")
        private String mName;
        @SerializedName("pic_url")
        private String mPicUrl;
        /**
         * 已获得
         */
        @SerializedName("award")
        private boolean mAward;

        public long getmId() {
            return mId;
        }

        public String getmName() {
            return mName;
        }

        public String getmPicUrl() {
            return mPicUrl;
        }

        /**
         * This is false both for an unearned badge and when the "award" key is missing.
         */
        public boolean ismAward() {
            return mAward;
        }

        /**
         * 未获得时显示的灰色图
         */
        @SerializedName("grey_pic")
        private String mGreyPic;
        /**
         * 勋章类型: 1 and 2 are the two badge groups the profile screens sort by
         */
        @SerializedName("type")
        private int type;
        /**
         * 是否 mvip 勋章
         */
        @SerializedName("is_mvip")
        private boolean isMvip;
        /**
         * 排序权重, higher first
         */
        @SerializedName("rank")
        private int rank;

        public String getmGreyPic() {
            return mGreyPic;
        }

        public int getType() {
            return type;
        }

        public boolean getIsMvip() {
            return isMvip;
        }

        /**
         * Returned as parsed; this class does no sorting itself.
         */
        public int getRank() {
            return rank;
        }
    }
}
