package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import java.io.Serializable;

/**
 * 神豪推荐位: the current recommendation (who bought it, for which room, with which gift, how long
 * it lasts) and the price of taking the slot. With none set there is no recommendation running.
 */
public class ShenHaoMessageResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    /**
     * 当前没有神豪推荐
     */
    @SerializedName("none")
    private boolean none;
    /**
     * 推荐者 (null when the buyer is hidden)
     */
    @SerializedName("user")
    private Person user;
    /**
     * 被推荐的房间
     */
    @SerializedName("room")
    private Person room;
    /**
     * 推荐所用礼物
     */
    @SerializedName("gift_id")
    private Long giftId;
    /**
     * 抢位需要的礼物个数
     */
    @SerializedName("recom_gift_count")
    private Long recomGiftCount;
    /**
     * 推荐类型: 1 is the privilege recommendation that needs no gift
     */
    @SerializedName("recom_type")
    private Integer recomType;
    /**
     * 推荐时长 (s)
     */
    @SerializedName("duration")
    private Long duration;
    /**
     * 剩余推荐次数
     */
    @SerializedName("left_count")
    private Integer leftCount;
    /**
     * When the result was received (ms), set by the caller for the countdown.
     */
    private transient Long initTime;

    public boolean getNone() {
        return none;
    }

    public void setNone(boolean none) {
        this.none = none;
    }

    public Person getUser() {
        return user;
    }

    public Person getRoom() {
        return room;
    }

    public Long getGiftId() {
        return giftId;
    }

    public Long getRecomGiftCount() {
        return recomGiftCount;
    }

    public Integer getRecomType() {
        return recomType;
    }

    public Long getDuration() {
        return duration;
    }

    public Integer getLeftCount() {
        return leftCount;
    }

    public Long getInitTime() {
        return initTime;
    }

    public void setInitTime(Long initTime) {
        this.initTime = initTime;
    }

    /**
     * The buyer or the recommended room/star.
     */
    public static class Person implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("_id")
        private Long id;
        @SerializedName("nick_name")
        private String nickname;
        @SerializedName("pic")
        private String pic;
        @SerializedName("coin_spend_total")
        private long coinSpendTotal;

        public Long getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPic() {
            return pic;
        }

        public long getCoinSpendTotal() {
            return coinSpendTotal;
        }
    }
}
