/*
 * Abstract holder with fields only; subclasses assign the notification content, priority and the
 * channel settings directly.
 */
package com.elvedor.android.bean;

/**
 * 本地通知数据基类：通知内容和 Android 8.0 的渠道设置，由子类在构造时填好。
 */
public abstract class NotificationData {

    protected String mContentTitle;
    protected String mContentText;
    protected int mPriority;

    // Android 8.0 渠道
    protected String mChannelId;
    protected String mChannelName;
    protected String mChannelDescription;
    protected int mChannelImportance;
    protected boolean mChannelEnableVibrate;
    protected int mChannelLockscreenVisibility;
}
