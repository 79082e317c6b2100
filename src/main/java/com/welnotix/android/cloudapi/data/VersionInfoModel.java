/*
 * Gson model of the version-update service response, mapping current, download_url, file_size and
 * force_upgrade onto fields read through getters. Only the download URL can be replaced after
 * parsing.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 获取版本更新服务返回的数据类
 */
public class VersionInfoModel implements Serializable {
    /**
     * 节点current 对应的内容为 版本号
     */
    @SerializedName("current")
    private String versionName;
    /**
     * 节点download_url 对应的内容为 更新包下载地址
     */
    @SerializedName("download_url")
    private String downloadUrl;
    /**
     * 节点file_size 对应的内容为 文件大小
     */
    @SerializedName("file_size")
    private long fileSize;
    /**
     * force_upgrade 节点保存了本次更新的强制生效版本
     */
    @SerializedName("force_upgrade")
    private ForceUpgradeInfoModel forceUpgradeInfo;

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * Null when the response has no force_upgrade object, so callers must check before reading
     * from it.
     */
    public ForceUpgradeInfoModel getForceUpgradeInfo() {
        return forceUpgradeInfo;
    }

    /**
     * The only setter, letting callers swap the parsed download URL while the other values stay as
     * received.
     */
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

}
