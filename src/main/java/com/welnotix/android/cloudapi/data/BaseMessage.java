/*
 * Wraps a payload of generic type T under the JSON key "data" together with an "action" string;
 * toString renders the whole envelope through JSONUtils.toJson.
 */
package com.welnotix.android.cloudapi.data;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.ReflectUtils;

public class BaseMessage<T> {
    @SerializedName("data")
    protected T mData;
    @SerializedName("action")
    protected String mAction;

    /**
     * Passes mAction through ReflectUtils.getOrCreate with String.class instead of returning the
     * raw field.
     */
    public String getAction() {
        return ReflectUtils.getOrCreate(this.mAction, String.class);
    }

    public T getData() {
        return this.mData;
    }

    public void setAction(String action) {
        this.mAction = action;
    }

    public void setData(T data) {
        this.mData = data;
    }

    @NonNull
    @Override
    public String toString() {
        return JSONUtils.toJson(this);
    }
}
