/*
 * Holds one game's details as a serializable record, filled either through its setters or by Gson
 * mapping JSON keys onto the fields. Most fields take their JSON key from the field name, and only
 * gamePass is renamed. Reads are plain, except that getPicUrl_V2 falls back to picUrl when
 * StringUtils.isEmpty reports picUrl_V2 empty. The nested MinSupportVerBean carries the minimum
 * client version for each platform as strings.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 游戏详细信息
 */
public class GameDetailInfo implements Serializable{
    /**
     * A fixed serialVersionUID keeps Java-serialized copies readable after rebuilds, as long as
     * the field layout stays compatible.
     */
    private static final long serialVersionUID = -4538370485202158487L;

    /**
     * 游戏ID
     */
    private int game_id;
    /**
     * 游戏名称
     */
    private String name;
    /**
     * 游戏图片地址
     */
    private String picUrl;
    /**
     * 图片地址，为空时使用 picUrl
     */
    private String picUrl_V2;
    /**
     * 是否使用的自带参数包名
     */
    private boolean args;
    /**
     * Activity名称
     */
    private String activity;
    /**
     * APP包名
     */
    private String pkgName;
    /**
     * 第三方Jar包使用的反射参数
     */
    private String extName;
    /**
     * 下载APK地址
     */
    private String apkUrl;
    /**
     * 游戏最低等级
     */
    private int minLevel;
    /**
     * 最低支持的SDK版本
     */
    private int minSdkVersion;

    /**
     * 是否全屏
     */
    private int fullScreen;
    /**
     * 游戏H5地址
     */
    private String h5Url;
    /**
     * 支持的最小版本
     */
    private MinSupportVerBean minSupportVer;
    /**
     * 游戏支持的终端
     */
    private String platform;
    /**
     * 设备支持的类型
     */
    private int supportVer;
    /**
     *是否支持最简模式
     */
    private boolean supportOnline;

    /**
     * The snake-case name is also the JSON key under Gson's default naming, so renaming the field
     * would stop it being filled. The accessors expose it as isRealNameAuth and setRealNameAuth.
     */
    private boolean real_name_auth;
    /**
     * 游戏隐藏对应版本
     */
    private List<String> hiddenInVersion;
    /**
     * 游戏隐藏渠道
     */
    private List<String> hiddenIncludeChannels;
    /**
     * 手游列表中的独家游戏
     */
    private boolean isAutonomy;
    /**
     * 闯关次数
     */
    @SerializedName("game_pass")
    private int gamePass;
    /**
     * svga动画地址
     */
    private String svgaUrl;

    /**
     * Versions are kept as raw strings, one for ios and one for android, and are never parsed or
     * compared here. It implements Serializable so it can travel inside a serialized
     * GameDetailInfo.
     */
    public static class MinSupportVerBean implements Serializable{
        /**
         * This has its own serialVersionUID, separate from the outer class, so both must stay
         * stable for old serialized data to load.
         */
        private static final long serialVersionUID = 5920951145328477376L;
        private String ios;
        private String android;

        public void setAndroid(String android) {
            this.android = android;
        }

        public void setIos(String ios) {
            this.ios = ios;
        }

        public String getAndroid() {
            return android;
        }

        public String getIos() {
            return ios;
        }
    }

    /**
     * This exposes the snake-case field game_id, whose name is also its JSON key, under a
     * camel-case getter.
     */
    public int getGameId() {
        return game_id;
    }

    public String getName() {
        return name;
    }

    /**
     * The fallback is chosen at read time on every call. For example, with picUrl_V2 "b.png" it
     * returns "b.png". When picUrl_V2 is empty it returns picUrl as stored, which may itself be
     * null if never set.
     */
    public String getPicUrl_V2() {
        return StringUtils.isEmpty(picUrl_V2)?picUrl:picUrl_V2;
    }

    /**
     * This returns the raw picUrl with no fallback, unlike getPicUrl_V2.
     */
    public String getPicUrl() {
        return picUrl;
    }

    public String getActivity() {
        return activity;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getExtName() {
        return extName;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public boolean isArgs() {
        return args;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public int getMinSdkVersion() {
        return minSdkVersion;
    }

    /**
     * fullScreen is an int rather than a boolean, and it is passed back unchanged with no mapping
     * of its values.
     */
    public int getFullScreen() {
        return fullScreen;
    }

    public MinSupportVerBean getMinSupportVer() {
        return minSupportVer;
    }

    public String getPlatform() {
        return platform;
    }

    public int getSupportVer() {
        return supportVer;
    }

    public String getH5Url() {
        return h5Url;
    }

    public boolean isSupportOnline() {
        return supportOnline;
    }

    public boolean isRealNameAuth() {
        return real_name_auth;
    }

    /**
     * This returns the stored list reference itself, so a caller's changes alter this object. It
     * is null until set.
     */
    public List<String> getHiddenInVersion() {
        return hiddenInVersion;
    }

    public List<String> getHiddenIncludeChannels() {
        return hiddenIncludeChannels;
    }

    /**
     * The field is named isAutonomy, so its default JSON key is "isAutonomy" and not "autonomy".
     */
    public boolean isAutonomy() {
        return isAutonomy;
    }

    /**
     * This is read from the JSON key game_pass through the SerializedName annotation.
     */
    public int getGamePass() {
        return gamePass;
    }

    public String getSvgaUrl() {
        return svgaUrl;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public void setArgs(boolean args) {
        this.args = args;
    }

    public void setExtName(String extName) {
        this.extName = extName;
    }

    /**
     * This writes the snake-case field game_id, which getGameId reads.
     */
    public void setGameId(int game_id) {
        this.game_id = game_id;
    }

    public void setMinLevel(int minLevel) {
        this.minLevel = minLevel;
    }

    public void setMinSdkVersion(int minSdkVersion) {
        this.minSdkVersion = minSdkVersion;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    /**
     * Only the raw value is stored. Because the fallback is applied in the getter, a later
     * setPicUrl still shows through while this value is empty.
     */
    public void setPicUrl_V2(String picUrl_V2) {
        this.picUrl_V2 = picUrl_V2;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setFullScreen(int fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setMinSupportVer(MinSupportVerBean minSupportVer) {
        this.minSupportVer = minSupportVer;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSupportVer(int supportVer) {
        this.supportVer = supportVer;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public void setSupportOnline(boolean supportOnline) {
        this.supportOnline = supportOnline;
    }

    public void setRealNameAuth(boolean real_name_auth) {
        this.real_name_auth = real_name_auth;
    }

    /**
     * The caller's list is kept by reference and not copied.
     */
    public void setHiddenInVersion(List<String> hiddenInVersion) {
        this.hiddenInVersion = hiddenInVersion;
    }

    public void setHiddenIncludeChannels(List<String> hiddenIncludeChannels) {
        this.hiddenIncludeChannels = hiddenIncludeChannels;
    }

    /**
     * This writes the isAutonomy field that isAutonomy() returns.
     */
    public void setAutonomy(boolean autonomy) {
        isAutonomy = autonomy;
    }

    public void setGamePass(int gamePass) {
        this.gamePass = gamePass;
    }

    public void setSvgaUrl(String svgaUrl) {
        this.svgaUrl = svgaUrl;
    }
}
