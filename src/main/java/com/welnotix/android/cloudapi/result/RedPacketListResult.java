/*
 * Red packet gift list mapped from the data key. getListData returns an empty stored list instead
 * of null, and its Gift type adds nothing to GiftListResult.Gift, so both parse the same keys.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import java.util.ArrayList;
import java.util.List;

/**
 * 红包礼物列表
 */
public class RedPacketListResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private List<Gift> listData;

    public List<Gift> getListData() {
        if (listData == null) {
            listData = new ArrayList<>();
        }
        return listData;
    }

    /**
     * 与 GiftListResult.Gift 相同的礼物
     */
    public static class Gift extends GiftListResult.Gift {
        private static final long serialVersionUID = 1L;

    }
}
