/*
 * A guard entry, deserialized from JSON under the annotated keys, that plugs into ChatUserInfo by
 * overriding getName, getId, getUserPic and getLevel with its own fields. The picture and finance
 * reads go through ReflectUtils.getOrCreate rather than returning the fields directly. The level
 * is worked out on every call from the finance data and is never stored.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.sdk.lib.util.ReflectUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;

public class Guard extends ChatUserInfo implements Serializable {
	private static final long serialVersionUID = 8215891757331020647L;
	
	/**
	 * The values run from 1 for DRAGON to 4 for TORTOISE. The rank field is returned raw and is
	 * never checked against these here.
	 */
	public static final int RANK_TORTOISE = 4;
	public static final int RANK_BIRD = 3;
	public static final int RANK_TIGER = 2;
	public static final int RANK_DRAGON = 1;
	
	/**
	 * This is read from "_id" and is what getId returns. It is separate from userId.
	 */
	@SerializedName("_id")
	private long id;
	@SerializedName("nick_name")
	private String nickName;
	@SerializedName("user_id")
	private long userId;
	@SerializedName("finance")
	private Finance finance;
	@SerializedName("pic")
	private String pic;
	@SerializedName("last_rank")
	private int lastRank;
	@SerializedName("curr_cost")
	private int currentCost;
	@SerializedName("rank")
	private int rank;
	
	/**
	 * This is kept as an int from the JSON key live.
	 */
	@SerializedName("live")
	private int live;
	
	public String getNickName() {
		// getName delegates here, so both go through StringUtils.nullToEmpty.
		return StringUtils.nullToEmpty(nickName);
	}
	
	public String getPic() {
		return ReflectUtils.getOrCreate(pic, String.class);
	}
	
	public long getUserId() {
		return userId;
	}
	
	public Finance getFinance() {
        return ReflectUtils.getOrCreate(finance, Finance.class);
	}
	
	public int getLastRank() {
		return lastRank;
	}
	
	public int getCurrentCost() {
		return currentCost;
	}
	
	public int getRank() {
		return rank;
	}

	
	/**
	 * Only the value 1 counts as live, so 0, 2 or any other value gives false.
	 */
	public boolean isLive() {
		return this.live == 1;
	}

	@Override
	public long getLevel() {
		// Reads finance through getFinance(). The level is derived
		// from the total coin spend via LevelUtils.
		return LevelUtils.getLevelInfo(getFinance().getCoinSpendTotal()).getLevel();
	}

	@Override
	public String getName() {
		return getNickName();
	}

	/**
	 * This returns the "_id" record id and not the user id. Callers that need the user should use
	 * getUserId.
	 */
	@Override
	public long getId() {
		return this.id;
	}

	/**
	 * This delegates to getPic, so it takes the same ReflectUtils.getOrCreate path.
	 */
	@Override
	public String getUserPic() {
		return getPic();
	}
}
