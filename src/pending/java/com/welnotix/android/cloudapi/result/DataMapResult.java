package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import java.util.HashMap;
import java.util.Map;

/**
 * 以 data 为键值表的结果
 */
public class DataMapResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private Map<String, Object> map;

    /**
     * Never null.
     */
    public Map<String, Object> getMap() {
        if (map == null) {
            map = new HashMap<>();
        }
        return map;
    }
}
