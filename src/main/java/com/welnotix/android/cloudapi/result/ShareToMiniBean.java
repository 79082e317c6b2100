/*
 * Plain Gson bean for share data: title, description, picture URL, web page URL, user name, path
 * and a numeric miniprogramType, under the camelCase keys in the annotations. There is no logic.
 * Each getter returns the stored value: null for an absent string, 0 for an absent
 * miniprogramType.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

public class ShareToMiniBean {

    @SerializedName("description")
    private String description;
    @SerializedName("path")
    private String path;
    @SerializedName("title")
    private String title;
    @SerializedName("webpageUrl")
    private String webpageUrl;
    @SerializedName("userName")
    private String userName;
    /**
     * An int, so an absent "miniprogramType" key reads as 0 and cannot be told apart from an
     * explicit 0.
     */
    @SerializedName("miniprogramType")
    private int miniprogramType;
    @SerializedName("picUrl")
    private String picUrl;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getMiniprogramType() {
        return miniprogramType;
    }

    public void setMiniprogramType(int miniprogramType) {
        this.miniprogramType = miniprogramType;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
