/*
 * Holds one layout and URL setting read from JSON. Gson maps height, width, wv_url, actions and
 * android_open onto fields with package access, and the getters and setters read and write them
 * without checks. getOpen and setOpen use the field open, which is filled from the JSON key
 * android_open, so that key, not open, sets its value.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HybridActivityConfig implements Serializable{
    private static final long serialVersionUID = -3961886085111344321L;
    /**
     * With package access, classes in this package can change these fields without going through
     * the setters.
     */
    @SerializedName("height")
    int height;
    @SerializedName("width")
    int width;
    @SerializedName("wv_url")
    String wv_url;
    /**
     * The stored list is returned as is, and it is null when the key is absent.
     */
    @SerializedName("actions")
    List<String> actions;

    @SerializedName("android_open")
    int open;

    public List<String> getActions() {
        return actions;
    }

    public int getHeight() {
        return height;
    }

    public int getOpen() {
        return open;
    }

    public int getWidth() {
        return width;
    }

    public String getWv_url() {
        return wv_url;
    }

    public void setActions(List<String> actions) {
        this.actions = actions;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setWv_url(String wv_url) {
        this.wv_url = wv_url;
    }
}
