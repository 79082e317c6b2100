/*
 * Holds the list of thank-you message strings that Gson reads from the "data" key.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 新用户收到礼物后的私聊答谢话术（公共配置 new_user_tip_message）
 */
public class NewUserTipMessage {

    @SerializedName("data")
    private List<String> data;

    public List<String> getData() {
        // If "data" is missing, the field stays null. An empty list is then made once and kept, so
        // callers never get null.
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }
}
