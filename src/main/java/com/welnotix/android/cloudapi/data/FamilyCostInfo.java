/*
 * Three family spending figures parsed by Gson as longs and read-only afterwards. A missing key
 * reads as 0, the same as a real zero.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 家族消费统计
 */
public class FamilyCostInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 本周消费
     */
    @SerializedName("cur_week_cost")
    private long curWeekCost;
    /**
     * 总消费
     */
    @SerializedName("total_cost")
    private long totalCost;
    /**
     * 上周经验
     */
    @SerializedName("last_week_experience")
    private long lastWeekExperience;

    /**
     * All three getters return the parsed value unchanged; nothing is summed or derived here.
     */
    public long getCurWeekCost() {
        return curWeekCost;
    }

    public long getTotalCost() {
        return totalCost;
    }

    public long getLastWeekExperience() {
        return lastWeekExperience;
    }
}
