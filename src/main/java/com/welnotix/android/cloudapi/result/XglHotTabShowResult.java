/*
 * Holds switches and a time window for a hot tab display. Each has a default, so an object built
 * without server values is open, checks the user and spans two days.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

public class XglHotTabShowResult extends BaseResult {
    private boolean isOpen = true; // 是否开启
    /**
     * The default pair starts at 22:00 and ends at 01:00, so the later hour comes first, which
     * fits the isCrossDay default of true.
     */
    private String[] time_duration = new String[]{"22:00", "01:00"}; // 活动时间
    private boolean checkUser = true; // 检测用户
    private boolean isCrossDay = true; // 是否跨天

    public boolean isCheckUser() {
        return checkUser;
    }

    public boolean isCrossDay() {
        return isCrossDay;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setCheckUser(boolean checkUser) {
        this.checkUser = checkUser;
    }

    public void setCrossDay(boolean crossDay) {
        isCrossDay = crossDay;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public String[] getTime_duration() {
        return time_duration;
    }

    public void setTime_duration(String[] time_duration) {
        this.time_duration = time_duration;
    }
}
