package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import java.util.HashMap;
import java.util.Map;

/**
 * 以 data 为键值表的结果, e.g. the lianmai rank: star id (as a string) to that side's users,
 * read as {@code DataMapResult<String, ArrayList<LianMaiRankResult.User>>}.
 */
public class DataMapResult<K, V> extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private Map<K, V> map;

    /**
     * Never null.
     */
    public Map<K, V> getMap() {
        if (map == null) {
            map = new HashMap<>();
        }
        return map;
    }

    public void setMap(Map<K, V> map) {
        this.map = map;
    }
}
