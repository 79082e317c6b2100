/*
 * Wraps a payment response whose data object holds a single msg string; both getters pass their
 * field and its class to ReflectUtils.getOrCreate.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.util.ReflectUtils;

public class SZFPayResult extends BaseResult {
    private static final long serialVersionUID = -6633369914451682593L;

    public static class Data {

        @SerializedName("msg")
        private String mMsg;

        public String getMsg() {
            return ReflectUtils.getOrCreate(mMsg, String.class);
        }
    }

    @SerializedName("data")
    private Data mData;

    public Data getData() {
        return ReflectUtils.getOrCreate(mData, Data.class);
    }

}
