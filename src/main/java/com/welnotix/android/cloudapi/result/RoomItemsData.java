/*
 * Nearby rooms response whose items key is parsed into the same RoomListResult.Data type the room
 * list uses; getItems may return null.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import java.util.List;

/**
 * 附近的直播间
 */
public class RoomItemsData extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("items")
    private List<RoomListResult.Data> items;

    public List<RoomListResult.Data> getItems() {
        return items;
    }
}
