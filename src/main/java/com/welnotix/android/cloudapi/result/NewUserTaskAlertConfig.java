/*
 * Holds settings for task-complete prompts: a time value that defaults to 20, and two prompt
 * texts, a general one and a daily-task one. Each has a built-in default that its setter replaces.
 */
package com.welnotix.android.cloudapi.result;

import java.io.Serializable;

public class NewUserTaskAlertConfig implements Serializable {
    private int time = 20 ;
    private String alert = "已完成任务，快来领礼物吧~";
    private String dailyTaskAlert = "已完成日常任务，快来领星星吧";

    public String getDailyTaskAlert() {
        return dailyTaskAlert;
    }

    public void setDailyTaskAlert(String dailyTaskAlert) {
        this.dailyTaskAlert = dailyTaskAlert;
    }

    public String getAlert() {
        return alert;
    }

    public int getTime() {
        return time;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
