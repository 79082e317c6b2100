/*
 * Holds this week's and last week's member contribution rankings, each a list of
 * FamilyMemberCostData inside a Data object. getData and both list getters create and store empty
 * values when keys are missing, so getData().getCurList().size() gives 0 rather than a crash.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.FamilyMemberCostData;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 家族成员贡献榜：本周与上周
 */
public class FamilyMemberCostListResult extends DataResult<FamilyMemberCostListResult.Data> {
    private static final long serialVersionUID = 1L;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("cur_list")
        private List<FamilyMemberCostData> curList;
        @SerializedName("last_list")
        private List<FamilyMemberCostData> lastList;

        public List<FamilyMemberCostData> getCurList() {
            // The empty list is stored, so a list filled locally persists on this Data.
            if (curList == null) {
                curList = new ArrayList<>();
            }
            return curList;
        }

        public List<FamilyMemberCostData> getLastList() {
            if (lastList == null) {
                lastList = new ArrayList<>();
            }
            return lastList;
        }
    }

    @Override
    public Data getData() {
        // Never null, so the list sections can be counted directly.
        if (mData == null) {
            mData = new Data();
        }
        return mData;
    }
}
