/*
 * Holds two int counts, fragment and times, on top of BaseResult. Each has a plain getter and
 * setter with no checks, and unset values read as 0.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

public class GameEquipTreasureResult extends BaseResult {
    private int fragment;

    private int times;

    public int getFragment() {
        return fragment;
    }

    public int getTimes() {
        return times;
    }

    public void setFragment(int fragment) {
        this.fragment = fragment;
    }

    public void setTimes(int times) {
        this.times = times;
    }

}
