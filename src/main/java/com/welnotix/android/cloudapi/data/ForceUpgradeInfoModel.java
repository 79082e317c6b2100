/*
 * Gson fills version, download URL, file size, log message and an on/off switch from the JSON keys
 * in the annotations. Only getters are public, so once parsed, the values cannot be changed
 * through this class.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ForceUpgradeInfoModel implements Serializable {
    @SerializedName("version")
    private String version;
    @SerializedName("download_url")
    private String downloadUrl;
    @SerializedName("file_size")
    private long fileSize;
    @SerializedName("log_message")
    private String logMessage;
    @SerializedName("switch_on")
    private boolean switchOn;

    public String getVersion() {
        return version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getLogMessage() {
        return logMessage;
    }

    public boolean isSwitchOn() {
        return switchOn;
    }
}
