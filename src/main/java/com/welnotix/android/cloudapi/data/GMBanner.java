/*
 * Describes a banner for a GM room, filled by Gson from the keys in the annotations. It also
 * serves as a LiveRoomInfo, so code that lists live rooms can take it like any other room. The
 * interface methods map onto banner fields: isGmRoom answers true, the room id comes from
 * gm_room_id, and the nickname and picture come from the gm_room_ fields.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.result.LiveRoomInfo;

/**
 * GM主播房间Banner图
 */

public class GMBanner implements LiveRoomInfo {

    private static final long serialVersionUID = 5909911185263548118L;

    @SerializedName("banner_url")
    private String banner_url;

    @SerializedName("gm_room_id")
    private int gm_room_id;
    @SerializedName("gm_room_nick_name")
    private String gm_room_nick_name;
    @SerializedName("gm_room_pic_url")
    private String gm_room_pic_url;

    /**
     * Defaults to false when the key is absent. Its getter is getShow_banner, not an is-prefixed
     * name.
     */
    @SerializedName("show_banner")
    private boolean show_banner;
    @SerializedName("star_id")
    private int star_id;
    @SerializedName("visiter_count")
    private int visiter_count;
    public String getBanner_url() {
        return banner_url;
    }

    public void setBanner_url(String banner_url) {
        this.banner_url = banner_url;
    }

    public int getGm_room_id() {
        return gm_room_id;
    }

    public void setGm_room_id(int gm_room_id) {
        this.gm_room_id = gm_room_id;
    }

    public String getGm_room_nick_name() {
        return gm_room_nick_name;
    }

    public void setGm_room_nick_name(String gm_room_nick_name) {
        this.gm_room_nick_name = gm_room_nick_name;
    }

    public String getGm_room_pic_url() {
        return gm_room_pic_url;
    }

    public void setGm_room_pic_url(String gm_room_pic_url) {
        this.gm_room_pic_url = gm_room_pic_url;
    }

    public boolean getShow_banner() {
        return show_banner;
    }

    public void setShow_banner(boolean show_banner) {
        this.show_banner = show_banner;
    }

    public int getStar_id() {
        return star_id;
    }

    public void setStar_id(int star_id) {
        this.star_id = star_id;
    }

    public int getVisiter_count() {
        return visiter_count;
    }

    public void setVisiter_count(int visiter_count) {
        this.visiter_count = visiter_count;
    }

    /**
     * A constant true, so every GMBanner is reported as a GM room whatever its fields hold.
     */
    @Override
    public boolean isGmRoom() {
        return true;
    }

    /**
     * Widens the int gm_room_id to long; star_id is a separate field and is not used as the room
     * id.
     */
    @Override
    public long getLiveRoomId() {
        return gm_room_id;
    }

    /**
     * Returns the GM room nickname as stored, with no fallback, so a missing key gives null.
     */
    @Override
    public String getLiveUserNickname() {
        return gm_room_nick_name;
    }

    @Override
    public String getLiveUserPic() {
        return gm_room_pic_url;
    }
}
