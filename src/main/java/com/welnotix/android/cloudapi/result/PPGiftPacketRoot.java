/*
 * Holds the gift panel's category groups as a list under the gifts key. Its only constructor takes
 * that list, so code can build a root from groups it already has, and setGifts replaces the list
 * afterward.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * 陪陪礼物面板：按分类分组的礼物包
 */
public class PPGiftPacketRoot implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("gifts")
    private List<PPGiftPacketItem> gifts;

    public PPGiftPacketRoot(List<PPGiftPacketItem> gifts) {
        this.gifts = gifts;
    }

    public List<PPGiftPacketItem> getGifts() {
        return gifts;
    }

    public void setGifts(List<PPGiftPacketItem> gifts) {
        this.gifts = gifts;
    }
}
