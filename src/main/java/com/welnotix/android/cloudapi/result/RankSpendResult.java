/*
 * Room spending leaderboard: a DataListResult of Data rows, each holding one ranked user's id,
 * nickname, avatar, finance, family and coin figures. Gson fills every field from its serialized
 * key, and rows are read only through getters, so nothing on the client changes them.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.Family;
import com.welnotix.android.cloudapi.data.Finance;
import java.io.Serializable;

/**
 * 房间消费排行
 */
public class RankSpendResult extends DataListResult<RankSpendResult.Data> {
    private static final long serialVersionUID = 1L;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("_id")
        private long id;
        @SerializedName("nick_name")
        private String nickName;
        /**
         * picUrl is read from the pic key, while the room list types read their avatar from
         * pic_url.
         */
        @SerializedName("pic")
        private String picUrl;
        @SerializedName("finance")
        private Finance finance;
        @SerializedName("count")
        private long count;

        public long getId() {
            return id;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public Finance getFinance() {
            return finance;
        }

        public long getCount() {
            return count;
        }

        /**
         * 本榜单内的消费 (the value the rank is sorted by)
         */
        @SerializedName("coin_spend")
        private long coinSpend;
        @SerializedName("family")
        private Family family;

        public long getCoinSpend() {
            return coinSpend;
        }

        public Family getFamily() {
            return family;
        }
    }
}
