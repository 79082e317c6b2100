/*
 * Holds the reply for an opened lucky box: the box id as a string plus cooldown and remaining
 * counts, each read by Gson from its snake_case key.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class LuckyBoxOpendInfoResult extends BaseResult {
    @SerializedName("box_id")
    private String box_id;

    public String getBox_id() {
        return box_id;
    }

    public void setBox_id(String box_id) {
        this.box_id = box_id;
    }

    /**
     * Declared after the box_id accessors; field order has no effect on Gson parsing.
     */
    @SerializedName("cooldown_time")
    private int cooldown_time;
    @SerializedName("remaining")
    private int remaining;

    public int getCooldown_time() {
        return cooldown_time;
    }

    public int getRemaining() {
        return remaining;
    }

    public void setCooldown_time(int cooldown_time) {
        this.cooldown_time = cooldown_time;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }
}
