/*
 * Serializable request body for a recommendation slot. Gson maps roomId, recomType and
 * recomGiftCount to their snake_case keys, and plain getters and setters fill them.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 神豪推荐位申请
 */
public class ShenhaoRequestInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primitive longs default to 0, so an unset room id or gift count is written as 0 rather than
     * left out.
     */
    @SerializedName("room_id")
    private long roomId;

    /**
     * "1" 特权推荐，"2" 送礼推荐
     */
    @SerializedName("recom_type")
    private String recomType;

    /**
     * 送礼推荐时送出的礼物个数
     */
    @SerializedName("recom_gift_count")
    private long recomGiftCount;

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public String getRecomType() {
        return recomType;
    }

    public void setRecomType(String recomType) {
        this.recomType = recomType;
    }

    public long getRecomGiftCount() {
        return recomGiftCount;
    }

    public void setRecomGiftCount(long recomGiftCount) {
        this.recomGiftCount = recomGiftCount;
    }
}
