/*
 * Wraps a count reply whose nested Data, filled by Gson from the data key, holds count and sec
 * values. getData defers to ReflectUtils.getOrCreate rather than handing back the raw field. The
 * Data getters only return the parsed numbers, which stay 0 when their keys are absent.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.util.ReflectUtils;

import java.io.Serializable;

public class RecommendCountResult extends BaseResult {
    private static final long serialVersionUID = 2930520080318255050L;
    
    @SerializedName("data")
    private Data mData;
    
    /**
     * Passes mData and the Data class to ReflectUtils.getOrCreate on every call instead of returning the
     * field directly.
     */
    public Data getData() {
        return ReflectUtils.getOrCreate(mData, Data.class);
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = -3701944129473370941L;

        @SerializedName("count")
        private int mCount;

        @SerializedName("sec")
        private long mSecond;

        public int getCount() {
            return mCount;
        }

        public long getSecond() {
            return mSecond;
        }
    }
}
