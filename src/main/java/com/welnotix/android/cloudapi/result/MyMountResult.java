/*
 * Holds the "data" object of a user's mount response: the user id plus two string-keyed maps,
 * "car" with Long values and "custom_car" with String values.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.HashMap;

public class MyMountResult extends BaseResult {

	private static final long serialVersionUID = -8044004089055174884L;

	@SerializedName("data")
	private Data mData;
	
	/**
	 * Returns null when "data" is absent; the maps inside are not created lazily either, so
	 * callers check each level.
	 */
	public Data getData() {
		return mData;
	}
	
	public static class Data implements Serializable{
		
		@SerializedName("custom_car")
		private HashMap<String, String> mCustomCar;
		
		@SerializedName("car")
		private HashMap<String, Long> mCars;
		
		@SerializedName("_id")
		private long mUserId;

		public HashMap<String, Long> getCars() {
			return mCars;
		}

		public HashMap<String, String> getCustomCar() {
			return mCustomCar;
		}

		public long getUserId() {
			return mUserId;
		}
	}
}
