/*
 * Names groups of receivers by the simple class name of their host Activity, so that
 * CommandCenter.removeGroup can drop a page and its Fragments together.
 */
package com.welnotix.android.framework.control.command;

/**
 * 命令接收方的分组：按所在页面划分，CommandCenter.removeGroup 一次移除一组
 */
public enum GroupID {
    /** 主页面及其中的 Fragment */
    MAIN_ACTIVITY("MainActivity");

    private final String activityName;

    GroupID(String activityName) {
        this.activityName = activityName;
    }

    /** 该组所在页面的类名 */
    public String getActivityName() {
        return activityName;
    }
}
