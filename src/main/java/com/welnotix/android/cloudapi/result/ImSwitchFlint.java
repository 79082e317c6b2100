/*
 * Holds an IM main switch and a map of per-feature switches keyed by name; getAndroid_switch_map
 * creates and keeps an empty HashMap when none was set, so callers always get a map to query or
 * fill.
 */
package com.welnotix.android.cloudapi.result;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ImSwitchFlint implements Serializable {


    /**
     * im主开关
     */
    private boolean main_switch;

    /**
     * im 功能分开关
     */
    private Map<String, Boolean> android_switch_map;

    public Map<String, Boolean> getAndroid_switch_map() {
        if (android_switch_map == null) {
            android_switch_map = new HashMap<>();
        }
        return android_switch_map;
    }

    public boolean isMain_switch() {
        return main_switch;
    }


    public void setAndroid_switch_map(Map<String, Boolean> android_switch_map) {
        this.android_switch_map = android_switch_map;
    }


    public void setMain_switch(boolean main_switch) {
        this.main_switch = main_switch;
    }
}
