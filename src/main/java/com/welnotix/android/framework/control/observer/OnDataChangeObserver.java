package com.welnotix.android.framework.control.observer;

/**
 * 数据变化的观察者，通过 DataChangeNotification 注册到某个主题
 */
public interface OnDataChangeObserver {

    /**
     * 主题有变化时在主线程回调
     *
     * @param issueKey 主题
     * @param data     通知带的数据，可能为 null
     */
    void onDataChanged(IssueKey issueKey, Object data);
}
