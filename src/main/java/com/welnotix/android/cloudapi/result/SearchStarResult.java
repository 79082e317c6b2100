/*
 * Star search results, reusing RoomListResult.Data entries under the JSON key "data". getListData
 * replaces an absent list with an empty one and returns that same list afterwards.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索主播
 */
public class SearchStarResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private List<RoomListResult.Data> listData;

    public List<RoomListResult.Data> getListData() {
        if (listData == null) {
            listData = new ArrayList<>();
        }
        return listData;
    }
}
