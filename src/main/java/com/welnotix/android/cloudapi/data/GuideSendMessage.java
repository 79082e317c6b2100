/*
 * Holds candidate lines parsed from a data array.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导发言的候选话术（公共配置 guide_sendMsg）
 */
public class GuideSendMessage {

    @SerializedName("data")
    private List<String> data;

    /**
     * Never returns null: a missing array is replaced once by an empty list, which is kept.
     */
    public List<String> getData() {
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }
}
