/*
 * Gson fills duration from the "duration" key. There is no setter, so it stays 0 when the key is
 * absent.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

/**
 * 神豪推荐配置（公共配置 tuhao-recom）
 */
public class ShenHaoCongfig {

    /**
     * 推荐位展示时长（秒）
     */
    @SerializedName("duration")
    private long duration;

    public long getDuration() {
        return duration;
    }
}
