/*
 * Holds a config type, which defaults to 3, and two string lists. When a list is null, its getter
 * replaces it with a new empty list, then returns the stored list itself, so callers can add to it
 * without null checks and their changes stay in the config.
 */
package com.welnotix.android.cloudapi.data;

import java.util.ArrayList;
import java.util.List;

public class ChannelJumpConfig {
    private int configType = 3;

    private List<String> first_config_list = new ArrayList<>();

    private List<String> second_config_list = new ArrayList<>();

    public int getConfigType() {
        return configType;
    }

    public List<String> getFirst_config_list() {
        if (first_config_list == null) {
            first_config_list = new ArrayList<>();
        }
        return first_config_list;
    }

    public List<String> getSecond_config_list() {
        if (second_config_list == null) {
            second_config_list = new ArrayList<>();
        }
        return second_config_list;
    }

    public void setConfigType(int configType) {
        this.configType = configType;
    }

    /**
     * Accepts null; the matching getter later replaces it with an empty list.
     */
    public void setFirst_config_list(List<String> first_config_list) {
        this.first_config_list = first_config_list;
    }

    public void setSecond_config_list(List<String> second_config_list) {
        this.second_config_list = second_config_list;
    }
}
