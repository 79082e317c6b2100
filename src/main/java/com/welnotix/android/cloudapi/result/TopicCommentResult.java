/*
 * A page of comments on a topic. Each Data entry holds the commenter (uid, nickname, avatar,
 * Finance), the text, the reply target's name, the quoted text and a timestamp, all read from the
 * JSON keys. The getters return the parsed values unchanged.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.Finance;
import java.io.Serializable;

/**
 * 话题评论列表
 */
public class TopicCommentResult extends DataListResult<TopicCommentResult.Data> {
    private static final long serialVersionUID = 1L;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * id identifies the comment and uid its author. Both are primitive longs, so absent keys
         * read as 0.
         */
        @SerializedName("_id")
        private long id;
        @SerializedName("uid")
        private long uid;
        @SerializedName("nick_name")
        private String nickName;
        @SerializedName("pic")
        private String pic;
        @SerializedName("content")
        private String content;
        /**
         * 回复的人
         */
        @SerializedName("reply_nick_name")
        private String replyNickName;
        /**
         * 引用的内容
         */
        @SerializedName("quote_content")
        private String mQuoteContent;
        @SerializedName("finance")
        private Finance finance;
        /**
         * Kept as the raw number from the JSON; this class fixes no unit for it.
         */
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

        public String getContent() {
            return content;
        }

        public String getReplyNickName() {
            return replyNickName;
        }

        public String getmQuoteContent() {
            return mQuoteContent;
        }

        /**
         * There is no fallback object here, unlike UserArchiveResult.Data.getFinance, so this can
         * return null.
         */
        public Finance getFinance() {
            return finance;
        }

        public long getTimeStamp() {
            return timeStamp;
        }
    }
}
