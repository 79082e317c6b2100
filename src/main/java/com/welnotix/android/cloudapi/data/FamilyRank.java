package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.StringUtils;

public class FamilyRank extends FamilyData {

	private static final long serialVersionUID = -8149433767574779165L;
	@SerializedName("rank")
    private int mRank;
    
    @SerializedName("leader_name")
    private String mLeaderName;
    
    public int getRank() {
        return mRank;
    }

    /**
     * Reads this class's own "leader_name" field through StringUtils.nullToEmpty rather than using
     * the inherited getter.
     */
    @Override
    public String getLeaderName(){
    	return StringUtils.nullToEmpty(mLeaderName);
    }
}
