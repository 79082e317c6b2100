package com.welnotix.android.cloudapi.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.sdk.lib.util.JSONUtils;

import java.io.Serializable;

/**
 * Kibana的配置项
 */

@SuppressWarnings({"UnusedDeclaration"})
public class KibanaConfig implements Serializable {
    private boolean open = true;
    private int cacheMaxLength = 10;
    // 100 * 1000 = 100000.
    private long reportInterval = 100 * 1000;
    private String androidUrl = "";
    private String testUrl = "https://test-logs.example";
    // testUrl and formalUrl have no setters. They only change through deserialization.
    private String formalUrl = "https://logs.example";

    // An empty or null androidUrl is filled with formalUrl when ShowConfig.getEnvironment() returns 1, and with
    // testUrl otherwise. The result is written back, so later calls skip the check. Setting it to
    // "" forces the choice to be made again.
    public String getAndroidUrl() {
        if (TextUtils.isEmpty(androidUrl)) {
            if (ShowConfig.getEnvironment() == 1) {
                androidUrl = formalUrl;
            } else {
                androidUrl = testUrl;
            }
        }
        return androidUrl;
    }

    public int getCacheMaxLength() {
        return cacheMaxLength;
    }

    public long getReportInterval() {
        return reportInterval;
    }

    public boolean isOpen() {
        return open;
    }

    public void setAndroidUrl(String androidUrl) {
        this.androidUrl = androidUrl;
    }

    public void setCacheMaxLength(int cacheMaxLength) {
        this.cacheMaxLength = cacheMaxLength;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setReportInterval(long reportInterval) {
        this.reportInterval = reportInterval;
    }

    @NonNull
    @Override
    public String toString() {
        return JSONUtils.toJson(this);
    }
}
