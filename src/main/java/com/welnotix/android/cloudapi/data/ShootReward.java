package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.ReflectUtils;

public class ShootReward {

    @SerializedName("id")
    private String mId;

    @SerializedName("price")
    private String price;
    @SerializedName("desc")
    private String desc;


    public String getDesc() {
        // Runs desc through ReflectUtils.getOrCreate on every read. setDesc stores the raw value.
        return ReflectUtils.getOrCreate(desc,String.class);
    }


    public void setDesc(String desc) {
        this.desc = desc;
    }
}
