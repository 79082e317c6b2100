/*
 * Reads the private-chat opener phrases from the items key; getItems returns the list as parsed,
 * null when the key is absent.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import java.util.List;

/**
 * 私聊破冰语
 */
public class RecommendPhrasesResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("items")
    private List<String> items;

    public List<String> getItems() {
        return items;
    }
}
