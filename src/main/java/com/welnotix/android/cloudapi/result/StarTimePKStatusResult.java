/*
 * Holds a timed PK status response: an id kept as a String, plus integer status and surplus values
 * that Gson reads by key.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class StarTimePKStatusResult extends BaseResult {

    @SerializedName("id")
    private String id;
    /**
     * A missing status or surplus leaves the int at 0, so 0 cannot be told apart from an absent
     * value.
     */
    @SerializedName("status")
    private int status;
    @SerializedName("surplus")
    private int surplus;

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public int getSurplus() {
        return surplus;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSurplus(int surplus) {
        this.surplus = surplus;
    }
}
