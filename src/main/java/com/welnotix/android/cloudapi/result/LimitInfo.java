/*
 * Carries two daily counters, day_count and day_free_count, on top of BaseResult, with no default
 * or check beyond an int's 0.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

public class LimitInfo extends BaseResult {
    private int day_count;
    private int day_free_count;

    public int getDay_count() {
        return day_count;
    }

    public int getDay_free_count() {
        return day_free_count;
    }

    public void setDay_count(int day_count) {
        this.day_count = day_count;
    }

    public void setDay_free_count(int day_free_count) {
        this.day_free_count = day_free_count;
    }
}
