/*
 * Gson builds this through its implicit no-argument constructor, so the initializers set 90 and 70
 * first and a key missing from the config keeps that default.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

/**
 * 内存监控阈值（公共配置 memoryThreshold），按堆占用百分比（0-100）
 */
public class MemoryThresholdData {

    /**
     * 超过即视为内存紧张
     */
    @SerializedName("max")
    private float max = 90f;

    /**
     * 低于即视为安全
     */
    @SerializedName("min")
    private float min = 70f;

    public float getMax() {
        return max;
    }

    public float getMin() {
        return min;
    }
}
