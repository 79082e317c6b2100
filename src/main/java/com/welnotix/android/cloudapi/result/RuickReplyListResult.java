/*
 * Holds the chat quick-reply strings found under the JSON key "data". The getter swaps a missing
 * or null list for an empty one and keeps it.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天快捷回复
 */
public class RuickReplyListResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private List<String> listData;

    public List<String> getListData() {
        if (listData == null) {
            listData = new ArrayList<>();
        }
        return listData;
    }
}
