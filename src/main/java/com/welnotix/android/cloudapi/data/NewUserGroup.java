/*
 * Holds the new-user group card: an on/off switch, a title, the group's name, number and picture,
 * and a level shown to users. Only show_level has a setter; the other fields are read-only here.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 新手QQ群
 */

public class NewUserGroup implements Serializable {

    /**
     * 是否打开
     */
    @SerializedName("switch")
    private boolean switchX;

    /**
     * 标题
     */
    private String title;

    /**
     * QQ 群信息
     */
    private QQGroup qq_group;

    /**
     * 用户显示的等级
     */
    private int show_level;

    public boolean isOpen() {
        return switchX;
    }

    public String getTitle() {
        return title;
    }

    public QQGroup getQqGroup() {
        return qq_group;
    }

    public int getShow_level() {
        return show_level;
    }

    public void setShow_level(int show_level) {
        this.show_level = show_level;
    }

    public class QQGroup implements Serializable {

        private String group_name;
        private String group_number;
        private String group_pic;

        public String getGroup_name() {
            return group_name;
        }

        public String getGroup_number() {
            return group_number;
        }

        public String getGroup_pic() {
            return group_pic;
        }
    }

}
