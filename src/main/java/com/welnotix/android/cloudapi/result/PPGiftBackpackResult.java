/*
 * Maps a backpack response shaped as data.gifts: Gson fills the nested Data object and its
 * PPGiftItem list, and callers reach the items through getData().getGifts(), where either step can
 * be null when its key is absent.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import java.io.Serializable;
import java.util.List;

/**
 * 陪陪礼物背包
 */
public class PPGiftBackpackResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private Data data;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("gifts")
        private List<PPGiftItem> gifts;

        public List<PPGiftItem> getGifts() {
            return gifts;
        }
    }

    public Data getData() {
        return data;
    }
}
