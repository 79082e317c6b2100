/*
 * Holds a star's live state as parsed JSON: id, nickname, whether the star is live, live and video
 * type codes, and a map of pull URLs, each filled by Gson from its @SerializedName key.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.util.Map;

public class LianMaiLoadStarResult extends BaseResult {
    private static final long serialVersionUID = 3805223337923005402L;

    @SerializedName(value = "id")
    private long id;

    @SerializedName(value = "nick_name")
    private String nick_name;

    @SerializedName(value = "live")
    private boolean live;

    @SerializedName(value = "live_type")
    private int live_type;

    @SerializedName(value = "vtype")
    private int vtype;

    /**
     * The JSON key is pull_urls, though the field and its accessors say urls. The map is null when
     * the key is absent, and getUrls returns it as is.
     */
    @SerializedName(value = "pull_urls")
    private Map<String, String> urls;

    public long getId() {
        return id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public boolean isLive() {
        return live;
    }

    public int getLive_type() {
        return live_type;
    }

    public Map<String, String> getUrls() {
        return urls;
    }

    public int getVtype() {
        return vtype;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setLive_type(int live_type) {
        this.live_type = live_type;
    }

    public void setUrls(Map<String, String> urls) {
        this.urls = urls;
    }

    public void setVtype(int vtype) {
        this.vtype = vtype;
    }
}
