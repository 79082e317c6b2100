/*
 * Gson-mapped report of the device and app context: user id, app version, channel, device id,
 * maker, model, OS name and version, carrier, network type, current app name, a time value and a
 * list of apps. Each field has a plain getter and setter with the m-prefixed names kept as is;
 * nothing is derived or checked.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.List;

public class AppInfoResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    /**
     * 用户ID
     */
    @SerializedName("userid")
    String mUserID;
    /**
     * 版本号
     */
    @SerializedName("appVersion")
    String mVersion;
    /**
     * 渠道号
     */
    @SerializedName("channel")
    String mChannel;
    /**
     * 设备号
     */
    @SerializedName("deviceID")
    String mDeviceID;
    /**
     * 生产商
     */
    @SerializedName("manufacturer")
    String mManufacturer;
    /**
     * 型号
     */
    @SerializedName("model")
    String model;
    /**
     * OS
     */
    @SerializedName("system")
    String mSystem = "Android";
    /**
     * 系统版本
     */
    @SerializedName("systemVersion")
    String mSystemVersion;
    /**
     * 运营商
     */
    @SerializedName("providersName")
    String mProvidersName;
    /**
     * 网络类型
     */
    @SerializedName("nettype")
    String mNetworkType;
    /**
     * 应用名
     */
    @SerializedName("currentAppName")
    String mAppName;
    @SerializedName("time")
    long time;
    /**
     * Each entry holds a package name and label; the list is null unless set.
     */
    @SerializedName("appList")
    List<AppInfo> appInfoList;

    /**
     * Returns the stored list without copying, so changes to it change this result.
     */
    public List<AppInfo> getAppInfoList() {
        return appInfoList;
    }

    public String getModel() {
        return model;
    }

    public long getTime() {
        return time;
    }

    public String getmAppName() {
        return mAppName;
    }

    public String getmChannel() {
        return mChannel;
    }

    public String getmDeviceID() {
        return mDeviceID;
    }

    public String getmManufacturer() {
        return mManufacturer;
    }

    public String getmNetworkType() {
        return mNetworkType;
    }

    public String getmProvidersName() {
        return mProvidersName;
    }

    public String getmSystem() {
        return mSystem;
    }

    public String getmSystemVersion() {
        return mSystemVersion;
    }

    public String getmUserID() {
        return mUserID;
    }

    public String getmVersion() {
        return mVersion;
    }

    public void setAppInfoList(List<AppInfo> appInfoList) {
        this.appInfoList = appInfoList;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setmAppName(String mAppName) {
        this.mAppName = mAppName;
    }

    public void setmChannel(String mChannel) {
        this.mChannel = mChannel;
    }

    public void setmDeviceID(String mDeviceID) {
        this.mDeviceID = mDeviceID;
    }

    public void setmManufacturer(String mManufacturer) {
        this.mManufacturer = mManufacturer;
    }

    public void setmNetworkType(String mNetworkType) {
        this.mNetworkType = mNetworkType;
    }

    public void setmProvidersName(String mProvidersName) {
        this.mProvidersName = mProvidersName;
    }

    public void setmSystem(String mSystem) {
        this.mSystem = mSystem;
    }

    public void setmSystemVersion(String mSystemVersion) {
        this.mSystemVersion = mSystemVersion;
    }

    public void setmUserID(String mUserID) {
        this.mUserID = mUserID;
    }

    public void setmVersion(String mVersion) {
        this.mVersion = mVersion;
    }

    /**
     * One listed app: JSON "pkgName" fills pkgName and JSON "appName" fills appLabel.
     */
    public static class AppInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("pkgName")
        private String pkgName;

        @SerializedName("appName")
        private String appLabel;

        public String getAppLabel() {
            return appLabel;
        }

        public String getPkgName() {
            return pkgName;
        }

        public void setAppLabel(String appLabel) {
            this.appLabel = appLabel;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }
    }
}
