/*
 * Models a bag response whose data object carries a gift-id-to-count map, a
 * gift-id-to-remaining-days map and an id. getData builds an empty Data when none was parsed, so
 * the Data helpers can be called without a null check, and they fall back to 0 or -1 when the maps
 * are missing.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.Map;

public class BagGiftResult extends BaseResult {

	private static final long serialVersionUID = -2313359799751724110L;
	@SerializedName("data")
	private Data mData;
	
	
	public BagGiftResult(){}
	
	/**
	 * Stores the new Data back into mData, so later calls and setEmptyBag all act on the same
	 * instance.
	 */
	public Data getData(){
		if (mData == null){
			mData = new Data();
		}
		return mData;
	}
	
	public static class Data implements Serializable{

		private static final long serialVersionUID = -5724461869039249459L;
		@SerializedName("bag") 
		private Map<Long, Integer> mBagMap;
		@SerializedName("valid_bag")
		private Map<Long, Integer> remainDayMap;
		@SerializedName("_id") 
		private long mId;
		/**
		 * 
		 * 用于标识背包为空
		 */
		private boolean isEmptyBag = false;
		
		public Map<Long, Integer> getBagMap(){
			return this.mBagMap;
		}
		/**
		 * Sums every count in the bag map, e.g. {101=3, 102=2} gives 5; a missing map gives 0.
		 */
		public int getBagTotalGiftCount(){
			int totalCount = 0;
			if (this.mBagMap != null){
				for (Integer aCount : mBagMap.values()){
					totalCount += aCount;
				}	
			}
			return totalCount;
		}
		
		public long getId(){
			return mId;
		}
		
		/**
		 * 
		 * @param aGiftId
		 * @return 小于0 表示非限时有效礼物
		 */
		public int getRemainDay(final Long aGiftId) {
			int remain = -1;
			if (remainDayMap != null && !remainDayMap.isEmpty()){
				Integer aId = remainDayMap.get(aGiftId);
				if (aId != null){
					remain = aId;
				}
			}
			return remain;
		}
		
		public boolean isEmptyBag(){
			return isEmptyBag;
		}
		
		public void setEmptyBag(boolean isEmpty){
			this.isEmptyBag = isEmpty;
		}
		
	}

}
