package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.StringUtils;

public class FamilyRank extends FamilyData {

	private static final long serialVersionUID = -8149433767574779165L;
	@SerializedName("rank")
    private int mRank;
    
    public int getRank() {
        return mRank;
    }

    /**
     * The inherited "leader_name" (FamilyData's: a field of its own under the same JSON name made Gson refuse
     * the class), never null.
     */
    @Override
    public String getLeaderName(){
    	return StringUtils.nullToEmpty(super.getLeaderName());
    }
}
