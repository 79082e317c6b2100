/*
 * Carries three integer counts, bigr, heat and new, on top of the shared result fields.
 */
package com.welnotix.android.sdk.lib.request;

import com.google.gson.annotations.SerializedName;

public class StarHeatRankResult extends BaseResult {

	private int bigr;
	private int heat;
	/**
	 * The key new is a Java keyword, so it is bound to newX.
	 */
	@SerializedName("new")
	private int newX;

	public int getBigr() {
		return bigr;
	}

	public int getHeat() {
		return heat;
	}

	public int getNewX() {
		return newX;
	}

	public void setBigr(int bigr) {
		this.bigr = bigr;
	}

	public void setHeat(int heat) {
		this.heat = heat;
	}

	public void setNewX(int newX) {
		this.newX = newX;
	}
}
