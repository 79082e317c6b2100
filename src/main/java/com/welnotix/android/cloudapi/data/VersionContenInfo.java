/*
 * Holds two flags for one version-update check: whether the check is a preload and whether it was
 * started by hand. Both start false until set.
 */
package com.welnotix.android.cloudapi.data;

import com.welnotix.android.sdk.lib.util.JSONUtils;

import java.io.Serializable;

/**
 * 用来存储版本更新配置信息
 * */
public class VersionContenInfo implements Serializable {
    private boolean isPreload = false;
    private boolean isClickManually = false;    //是否是手动检测

    public boolean isPreload() {
        return isPreload;
    }

    public void setPreload(boolean preload) {
        isPreload = preload;
    }

    public boolean isClickManually() {
        return isClickManually;
    }

    public void setClickManually(boolean clickManually) {
        isClickManually = clickManually;
    }

    @Override
    public String toString() {
        // Serializes the whole object through JSONUtils, so logging it shows both flags as a JSON
        // string.
        return JSONUtils.toJson(this);
    }
}
