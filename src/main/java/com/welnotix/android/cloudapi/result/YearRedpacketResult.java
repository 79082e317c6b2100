/*
 * Holds three ints from the "surplus_count", "surplus_time" and "status" keys, each zero when its
 * key is absent, with plain getters and setters and no further logic.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class YearRedpacketResult extends BaseResult {

    @SerializedName("surplus_count")
    private int surplus_count;

    @SerializedName("surplus_time")
    private int surplus_time;

    /**
     * The status code is passed through unchanged; nothing here interprets its value.
     */
    @SerializedName("status")
    private int status;

    public int getStatus() {
        return status;
    }

    public int getSurplus_count() {
        return surplus_count;
    }

    public int getSurplus_time() {
        return surplus_time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSurplus_count(int surplus_count) {
        this.surplus_count = surplus_count;
    }

    public void setSurplus_time(int surplus_time) {
        this.surplus_time = surplus_time;
    }
}
