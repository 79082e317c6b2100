/*
 * Result holding a list of strings from "items" that is never returned as null.
 */
package com.welnotix.android.sdk.lib.request;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

/**
 * 本期我的锦鲤彩券
 */
public class MyJinliQuanResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("items")
    private List<String> items;

    public List<String> getItems() {
        // Same lazy empty list as other results, so callers can iterate without a null check.
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }
}
