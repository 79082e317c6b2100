/*
 * Holds three int thresholds, firstblood, secondblood and thirdblood, which default to 10000,
 * 40000 and 50000. Because Gson uses the implicit no-argument constructor, it overwrites each one
 * only when its key is present in the JSON.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PkGameBloodInit implements Serializable {

    @SerializedName("firstblood")
    private int firstblood = 10000;
    @SerializedName("secondblood")
    private int secondblood = 40000;
    @SerializedName("thirdblood")
    private int thirdblood = 50000;

    public int getFirstblood() {
        return firstblood;
    }

    public int getSecondblood() {
        return secondblood;
    }

    public int getThirdblood() {
        return thirdblood;
    }

    /**
     * The setters accept any value, so the ascending order of the defaults is not enforced.
     */
    public void setFirstblood(int firstblood) {
        this.firstblood = firstblood;
    }

    public void setSecondblood(int secondblood) {
        this.secondblood = secondblood;
    }

    public void setThirdblood(int thirdblood) {
        this.thirdblood = thirdblood;
    }
}
