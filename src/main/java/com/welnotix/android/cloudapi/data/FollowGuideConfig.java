/*
 * Three limits for a follow prompt, each with a getter and setter. The initializers supply 3, 5
 * and 90 whenever nothing overwrites them.
 */
package com.welnotix.android.cloudapi.data;

import java.io.Serializable;

public class FollowGuideConfig implements Serializable {
    private int max_follow_count = 3;   //最多引导关注次数
    private int max_show_count = 5;     //每单次引导关注最多显示次数
    /**
     * The setters accept any int, including zero or negative values; the unit of this duration is
     * not fixed here.
     */
    private int max_watch_duration = 90; //每单次引导关注最长观看时长


    public int getMax_follow_count() {
        return max_follow_count;
    }

    public void setMax_follow_count(int max_follow_count) {
        this.max_follow_count = max_follow_count;
    }

    public int getMax_show_count() {
        return max_show_count;
    }

    public void setMax_show_count(int max_show_count) {
        this.max_show_count = max_show_count;
    }

    public int getMax_watch_duration() {
        return max_watch_duration;
    }

    public void setMax_watch_duration(int max_watch_duration) {
        this.max_watch_duration = max_watch_duration;
    }
}
