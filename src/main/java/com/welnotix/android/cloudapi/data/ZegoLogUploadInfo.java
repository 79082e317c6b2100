/*
 * Switches for log upload: an on/off flag, a version code, a caton threshold value and a list of
 * event names, each with a plain getter and setter.
 */
package com.welnotix.android.cloudapi.data;

import java.io.Serializable;
import java.util.List;

public class ZegoLogUploadInfo implements Serializable {

    private boolean enable;//控制日志的上传的开关

    private int versionCode;//允许上传日志的版本号

    /**
     * Boxed Double, so it stays null when never set, unlike the primitive fields.
     */
    private Double caton;

    private List<String> event;


    /**
     * Returns the stored list as is; null until set, no list is created here.
     */
    public List<String> getEvent() {
        return event;
    }

    public void setEvent(List<String> event) {
        this.event = event;
    }

    public Double getCaton() {
        return caton;
    }

    public void setCaton(Double caton) {
        this.caton = caton;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
