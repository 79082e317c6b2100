/*
 * Wraps a base response whose JSON data object is parsed by Gson into a LableListResult, exposed
 * through getList and setList.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class TrendStarListResult extends BaseResult {

    public LableListResult getList() {
        return list;
    }

    public void setList(LableListResult list) {
        this.list = list;
    }

    @SerializedName("data")
    private LableListResult list;

}
