/*
 * BaseResult carrying two lists of RoomListResult.Data named first and second.
 */
package com.welnotix.android.cloudapi.data;

import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class SupportRecomendResult extends BaseResult {
    private List<RoomListResult.Data> first;
    private List<RoomListResult.Data> second;


    public List<RoomListResult.Data> getFirst() {
        // A null list is replaced by a stored empty ArrayList, so the getter never returns null
        // and items added to it persist; setting null brings the lazy creation back.
        if (null == first) first = new ArrayList<>();
        return first;
    }

    public List<RoomListResult.Data> getSecond() {
        if (null == second) second = new ArrayList<>();
        return second;
    }

    public void setFirst(List<RoomListResult.Data> first) {
        this.first = first;
    }

    public void setSecond(List<RoomListResult.Data> second) {
        this.second = second;
    }

}
