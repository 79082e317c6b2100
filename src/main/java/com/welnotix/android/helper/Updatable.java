/*
 * Single update callback a page implements to refresh its contents.
 */
package com.welnotix.android.helper;

/**
 * 页面可被刷新时的更新入口，如切回该页或点击当前tab
 */
public interface Updatable {

    public void update();
}
