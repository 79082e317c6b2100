/*
 * Holds a lucky tail number and a coefficient, both public with getters and setters.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class BaseBallInfo extends BaseResult {

	/**
	 * Keeps -1 unless lucky_tail is present, and coefficient keeps 0.8 unless set.
	 */
	@SerializedName("lucky_tail")
	public int luckyNum = -1;
	public float coefficient = 0.8f;//百分比
	
	public float getCoefficient() {
		return coefficient;
	}
	public int getLuckyNum() {
		return luckyNum;
	}
	public void setCoefficient(float coefficient) {
		this.coefficient = coefficient;
	}
	public void setLuckyNum(int luckyNum) {
		this.luckyNum = luckyNum;
	}

	
}
