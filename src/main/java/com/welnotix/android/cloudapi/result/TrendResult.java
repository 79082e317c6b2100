/*
 * Hot search words under the top-level JSON "data". Each Trend holds an int id and a name.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import java.io.Serializable;
import java.util.List;

/**
 * 搜索热词
 */
public class TrendResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private List<Trend> list;

    public static class Trend implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("_id")
        private int id;
        @SerializedName("name")
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Returns the parsed field directly, so it is null when "data" is absent, unlike the list
     * getters that substitute an empty list.
     */
    public List<Trend> getList() {
        return list;
    }
}
