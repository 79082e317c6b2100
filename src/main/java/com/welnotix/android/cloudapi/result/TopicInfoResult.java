/*
 * Details of one topic: the author (uid, nickname, avatar, Finance) plus title, content and
 * timestamp. They are wrapped in DataResult and read straight from the JSON keys.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.Finance;
import java.io.Serializable;

/**
 * 话题详情
 */
public class TopicInfoResult extends DataResult<TopicInfoResult.Data> {
    private static final long serialVersionUID = 1L;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * The topic's own id, separate from uid, which is the author's user id. Both read 0 when
         * missing.
         */
        @SerializedName("_id")
        private long id;
        @SerializedName("uid")
        private long uid;
        @SerializedName("nick_name")
        private String nickName;
        @SerializedName("pic")
        private String pic;
        @SerializedName("title")
        private String title;
        @SerializedName("content")
        private String content;
        @SerializedName("finance")
        private Finance finance;
        @SerializedName("timestamp")
        private long timeStamp;

        public long getId() {
            return id;
        }

        public long getUid() {
            return uid;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPic() {
            return pic;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        /**
         * There is no fallback object, so this is null when the JSON has no finance.
         */
        public Finance getFinance() {
            return finance;
        }

        public long getTimeStamp() {
            return timeStamp;
        }
    }
}
