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

        public boolean ismAward() {
            return mAward;
        }
    }
}
