/*
 * Gift received/sent history: a DataListResult whose Data entries nest three levels, Data holding
 * the timestamp and a Session, and Session holding the counterpart's nickname and a GiftData with
 * the gift details. Gson builds the nesting from the timestamp, session and data keys, and callers
 * walk it through getSession().getGiftData(), where any level is null when its key is missing.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 收礼/送礼记录
 */
public class ReceiveSendGiftRecordResult extends DataListResult<ReceiveSendGiftRecordResult.Data> {
    private static final long serialVersionUID = 1L;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("timestamp")
        private long timeStamp;
        /**
         * session carries the JSON object of the same name; its nested data key, not a top-level
         * one, holds the gift.
         */
        @SerializedName("session")
        private Session session;

        public static class Session implements Serializable {
            private static final long serialVersionUID = 1L;

            /**
             * 对方昵称
             */
            @SerializedName("nick_name")
            private String nickName;
            @SerializedName("data")
            private GiftData giftData;

            /**
             * Per-record gift details read from gift_id, gift_name, count, coin_price, star_name
             * and earned; count is an int while the id, price and earned are longs.
             */
            public static class GiftData implements Serializable {
                private static final long serialVersionUID = 1L;

                @SerializedName("gift_id")
                private long giftId;
                @SerializedName("gift_name")
                private String giftName;
                @SerializedName("count")
                private int count;
                @SerializedName("coin_price")
                private long coinPrice;
                @SerializedName("star_name")
                private String starName;

                public long getGiftId() {
                    return giftId;
                }

                public String getGiftName() {
                    return giftName;
                }

                public int getCount() {
                    return count;
                }

                public long getCoinPrice() {
                    return coinPrice;
                }

                public String getStarName() {
                    return starName;
                }

                /**
                 * 收礼方获得的维C
                 */
                @SerializedName("earned")
                private long earned;

                public long getEarned() {
                    return earned;
                }
            }

            public String getNickName() {
                return nickName;
            }

            public GiftData getGiftData() {
                return giftData;
            }
        }

        public long getTimeStamp() {
            return timeStamp;
        }

        public Session getSession() {
            return session;
        }
    }
}
