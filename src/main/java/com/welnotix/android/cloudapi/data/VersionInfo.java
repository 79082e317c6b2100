/*
 * Plain holder for one release's name, download URL, file size and update log, filled through
 * setters, plus a force-update flag that is shared across the process rather than stored per
 * release.
 */
package com.welnotix.android.cloudapi.data;

import java.io.Serializable;

/**
 * 版本信息
 */
public class VersionInfo implements Serializable {
    /**
     * Static, so it is shared by every VersionInfo and every caller in the process and starts
     * false in each process. Java serialization does not write it, so a deserialized VersionInfo
     * neither carries nor restores this flag.
     */
    private static boolean sForceUpdated = false;
    /**
     * 版本名称
     */
    private String versionName;
    /**
     * 版本下载地址
     */
    private String downloadUrl;
    /**
     * 版本文件大小
     */
    private long fileSize;
    /**
     * 版本更新日志
     */
    private String updateLog;

    public static boolean isForceUpdated() {
        return sForceUpdated;
    }

    public static void setForceUpdated(boolean forceUpdated) {
        sForceUpdated = forceUpdated;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

}
