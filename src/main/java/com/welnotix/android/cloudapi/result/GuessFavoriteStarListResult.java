/*
 * Parses the data array straight into RoomListResult.Data entries, with no Data wrapper; the list
 * is null when data is absent.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import java.util.List;

/**
 * 猜你喜欢
 */
public class GuessFavoriteStarListResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private List<RoomListResult.Data> roomList;

    public List<RoomListResult.Data> getRoomList() {
        return roomList;
    }
}
