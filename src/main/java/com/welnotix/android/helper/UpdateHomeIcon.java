/*
 * Single callback that refreshes the state of the home or back-to-top icon.
 */
package com.welnotix.android.helper;

/**
 * 刷新首页按钮（回到顶部图标）的状态
 */
public interface UpdateHomeIcon {

    public void updateHomeIcon();
}
