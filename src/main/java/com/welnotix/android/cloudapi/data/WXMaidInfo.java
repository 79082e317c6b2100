/*
 * Describes a togglable list shown to users: an on/off switch, a title, a show level and a list of
 * entries, each with an id, a name and a picture, all filled by Gson from matching keys.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class WXMaidInfo implements Serializable {

    private int show_level;
    @SerializedName("switch")
    private boolean switchX;
    private String title;

    /**
     * Null when the JSON lacks wx_users, because nothing here substitutes an empty list, so
     * callers must check before iterating.
     */
    private List<WxUsersBean> wx_users;

    public int getShow_level() {
        return show_level;
    }

    public boolean isOpen() {
        return switchX;
    }

    public String getTitle() {
        return title;
    }

    public List<WxUsersBean> getWx_users() {
        return wx_users;
    }

    public void setShow_level(int show_level) {
        this.show_level = show_level;
    }

    public void setWx_users(List<WxUsersBean> wx_users) {
        this.wx_users = wx_users;
    }

    /**
     * One entry of wx_users; its fields map to JSON keys of the same names.
     */
    public static class WxUsersBean implements Serializable {
        private String wx_id;
        private String wx_name;
        private String wx_pic;

        public String getWx_id() {
            return wx_id;
        }

        public String getWx_name() {
            return wx_name;
        }

        public String getWx_pic() {
            return wx_pic;
        }

        public void setWx_id(String wx_id) {
            this.wx_id = wx_id;
        }

        public void setWx_name(String wx_name) {
            this.wx_name = wx_name;
        }

        public void setWx_pic(String wx_pic) {
            this.wx_pic = wx_pic;
        }
    }
}
