/*
 * Carries the user's task targets parsed by Gson from chatCount and watchSpan; the starting values
 * 3 and 15 remain whenever the JSON omits a key, since Gson runs the no-argument constructor.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 用户任务信息
 */
public class UserTaskData implements Serializable {
    /**
     * 聊天任务数
     */
    @SerializedName("chatCount")
    private int chatCount = 3;
    /**
     * 观看时长
     */
    @SerializedName("watchSpan")
    private int watchSpan = 15;

    public int getChatCount() {
        return chatCount;
    }

    public int getWatchSpan() {
        return watchSpan;
    }

    public void setChatCount(int newCount) {
        chatCount = newCount;
    }

    public void setWatchSpan(int span) {
        watchSpan = span;
    }
}
