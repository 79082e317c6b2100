/*
 * Carries a boolean read from the JSON key "flag" and a list of strings read from "info". The flag
 * has only a getter, while the list can be replaced through its setter.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FirstCharge implements Serializable {
    private static final long serialVersionUID = 642232142737358679L;
    @SerializedName("flag")
    private boolean mFlag;
    private List<String> info;

    public List<String> getInfo() {
        return info;
    }

    public void setInfo(List<String> info) {
        this.info = info;
    }

    public boolean isFlag() {
        return mFlag;
    }
}
