/*
 * Holds three daily ranking lists from one server reply, each a list of StarRank that Gson fills
 * from the star_day, user_day and feather_day keys. Each getter substitutes a new empty list when
 * its key was absent, so callers can iterate without null checks. That empty list is not stored,
 * so items added to it are lost.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.StarRank;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RankPageResult extends DataResult<RankPageResult.Data> {
    
	private static final long serialVersionUID = -1541276571745399618L;

	public static class Data implements Serializable {

		private static final long serialVersionUID = 4027382216426687110L;
		
	    @SerializedName("star_day")
	    private List<StarRank> mStarDays;

	    @SerializedName("user_day")
	    private List<StarRank> mUserDays;
	    
	    @SerializedName("feather_day")
	    private List<StarRank> mFeatherDays;

	    public List<StarRank> getStarDayList() {
	        if (mStarDays == null) {
	            return new ArrayList<StarRank>();
	        }
	        return mStarDays;
	    }

	    public List<StarRank> getUserDayList() {
	        if (mUserDays == null) {
	            return new ArrayList<StarRank>();
	        }
	        return mUserDays;
	    }

	    public List<StarRank> getFeatherDayList() {
	        if (mFeatherDays == null) {
	            return new ArrayList<StarRank>();
	        }
	        return mFeatherDays;
	    }
	}
}
