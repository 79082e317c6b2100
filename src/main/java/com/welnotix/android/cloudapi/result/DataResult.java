package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * Result whose payload is the single object under the "data" key. Subclasses may override
 * getData() to hand out a default object when the key is absent.
 */
public class DataResult<T> extends BaseResult {
    private static final long serialVersionUID = 2960913623371958236L;

    @SerializedName("data")
    protected T mData;

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        this.mData = data;
    }
}
