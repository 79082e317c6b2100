/*
 * Wraps a "data" object with two ints, sec and count, exposed through Data's getters and setters.
 * getData creates no default, so it returns null when the response has no "data" key.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

/**
 * 禁止冒泡时，剩余多少人提交申请数据
 */
public class ShutupRoomCountResult extends BaseResult{

	private static final long serialVersionUID = 8209255967609028411L;
	
	@SerializedName("data")
	private Data mData;
	
	public Data getData() {
		return mData;
	}
	/**
	 * Static nested, so Gson can create it without an outer instance.
	 */
	public static class Data implements Serializable {
	    private static final long serialVersionUID = 8385410929456238154L;
		public int getSec() {
			return sec;
		}

		public void setSec(int sec) {
			this.sec = sec;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}
		
		@SerializedName("sec")
		private int sec ;
		@SerializedName("count")
		private int count;
	}
}
