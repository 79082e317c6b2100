/*
 * Extends DataResult with YearEndPkInfo as its data type and adds three top-level keys: score,
 * type and pk.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.YearEndPkInfo;

public class YearEndPkInfoResult extends DataResult<YearEndPkInfo> {
    private static final long serialVersionUID = -1315083183081409941L;
    @SerializedName("score")
    int score;
    /**
     * The "pk" key fills isPk, which is read through isPk and written through setPk. These fields
     * are package-private, so classes in this package can also read them directly.
     */
    @SerializedName("pk")
    boolean isPk;
    @SerializedName("type")
    int type;

    public int getScore() {
        return score;
    }

    public int getType() {
        return type;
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

    public void setType(int type) {
        this.type = type;
    }
}
