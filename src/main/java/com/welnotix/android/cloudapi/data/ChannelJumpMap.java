/*
 * Parses a config object that maps channel-number strings to ChannelBean entries.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import java.util.HashMap;
import java.util.Map;

/**
 * 渠道跳转配置（公共配置 channel_jump_map），按渠道号
 */
public class ChannelJumpMap {
    @SerializedName("map")
    private Map<String, ChannelBean> map;

    /**
     * Never returns null: a missing map is replaced once by an empty HashMap that is kept, so a
     * lookup just misses instead of throwing.
     */
    public Map<String, ChannelBean> getMap() {
        if (map == null) {
            map = new HashMap<>();
        }
        return map;
    }

    public static class ChannelBean {
        /**
         * 跳转方式：1、2
         */
        @SerializedName("config")
        private int config;

        public int getConfig() {
            return config;
        }
    }
}
