/*
 * DataResult whose data object holds only count, the number of family reward bags; count reads 0
 * when missing. getData itself is not overridden and may return null.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 家族奖励礼包个数
 */
public class FamilyAwardBagCountResult extends DataResult<FamilyAwardBagCountResult.Data> {
    private static final long serialVersionUID = 1L;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("count")
        private int count;

        public int getCount() {
            return count;
        }
    }
}
