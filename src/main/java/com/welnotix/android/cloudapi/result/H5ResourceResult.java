/*
 * Result carrying a CDN base address and a list of static resource file entries, both plain fields
 * with getters and setters.
 */
package com.welnotix.android.cloudapi.result;

import java.util.List;

/**
 * 静态资源结果
 */

public class H5ResourceResult extends BadgeResult {

    // 静态资源cdn地址
    private String cdnUrl;
    // 静态资源文件数组数据
    private List<String> files;

    public String getCdnUrl() {
        return cdnUrl;
    }

    /**
     * Returns null when no list was set; there is no empty default.
     */
    public List<String> getFiles() {
        return files;
    }

    public void setCdnUrl(String cdnUrl) {
        this.cdnUrl = cdnUrl;
    }

    public void setFiles(List<String> files) {
        this.files = files;
    }
}
