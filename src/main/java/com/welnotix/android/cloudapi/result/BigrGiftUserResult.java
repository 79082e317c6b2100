/*
 * Parses the "items" array of seated users who can receive gifts. getItems returns null when the
 * key is missing.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import java.util.List;

/**
 * 神豪厅可送礼的麦上用户
 */
public class BigrGiftUserResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("items")
    private List<StageStar> items;

    public List<StageStar> getItems() {
        return items;
    }
}
