/*
 * Reports a remaining count and a wait in seconds from the "remaining" and "wait_sec" keys; both
 * are ints that read as zero when the key is missing.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class YearEndRedPacketRemainResult extends BaseResult {

    @SerializedName("wait_sec")
    private int wait_sec;

    @SerializedName("remaining")
    private int remaining;

    public int getRemaining() {
        return remaining;
    }

    public int getWait_sec() {
        return wait_sec;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    public void setWait_sec(int wait_sec) {
        this.wait_sec = wait_sec;
    }
}
