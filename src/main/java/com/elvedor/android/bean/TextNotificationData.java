/*
 * Holds fixed text and channel settings for a local reminder notification as one shared instance.
 * The private constructor fills the inherited content, priority and channel fields plus three
 * expanded-style strings. getInstance creates that instance lazily on first use.
 */
package com.elvedor.android.bean;

import android.app.Notification;
import android.app.NotificationManager;

/**
 * 本地通知数据
 */

public class TextNotificationData extends NotificationData {

    /**
     * Single shared instance, null until getInstance is first called.
     */
    private static TextNotificationData sInstance = null;
    private String mBigContentTitle;
    private String mBigText;
    private String mSummaryText;

    private TextNotificationData(){
        //setting contents of TextNotification
        mContentTitle="快来领红包...";
        mContentText="保持良好喝水习惯，金币福利领不停~";
        mPriority=Notification.PRIORITY_MAX;
        mBigContentTitle="今天已经喝5杯水";
        mBigText="今天已经喝5杯水";
        mSummaryText="每天喝足水，健康好身体~";

        //setting for Android 8.0
        mChannelId = "channel_reminder_1";
        mChannelName = "Sample Reminder";
        mChannelDescription = "Sample Reminder Notifications";
        mChannelImportance = NotificationManager.IMPORTANCE_DEFAULT;
        mChannelEnableVibrate = true;
        mChannelLockscreenVisibility = Notification.VISIBILITY_PUBLIC;

    }

    /**
     * Checks first without locking and enters synchronized getSync only while the instance is
     * empty. getSync checks again, so two racing first calls still build one instance.
     */
    public static TextNotificationData getInstance() {
        if (sInstance == null)
            sInstance = getSync();

        return sInstance;
    }

    private static synchronized TextNotificationData getSync()
    {
        if (sInstance == null)
            sInstance = new TextNotificationData();

        return sInstance;
    }

    public String getBigContentTitle(){
        return mBigContentTitle;
    }

    public String getBigText() {
        return mBigText;
    }

    public String getSummaryText() {
        return mSummaryText;
    }

    @Override
    public String toString() {
        // The result joins the big title and big text with no separator.
        return this.getBigContentTitle() + this.getBigText();
    }
}
