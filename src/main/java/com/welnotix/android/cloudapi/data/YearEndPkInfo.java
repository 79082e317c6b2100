/*
 * Gson-mapped PK status and score, read from the JSON keys "pk" and "score" into the isPk and
 * score fields.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 年终活动pk信息
 */

public class YearEndPkInfo implements Serializable {

    /**
     * 是否PK状态
     */
    @SerializedName("pk")
    boolean isPk;

    /**
     * 拥有PK分数
     */
    @SerializedName("score")
    int score;

    public int getScore() {
        return score;
    }

    public boolean isPk() {
        return isPk;
    }

    public void setPk(boolean pk) {
        isPk = pk;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
