/*
 * Wraps a "data" object with a nickname and an "expire_time" long. getData never returns null:
 * when the field is empty it stores a new Data whose name is null and time is 0.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class SpoofInfoResult extends BaseResult implements Serializable {
	private static final long serialVersionUID = 5029133093614898487L;

	@SerializedName("data")
	private Data mData;

	public Data getData() {
		if (this.mData == null) {
			this.mData = new Data();
		}
		return this.mData;
	}

	public static class Data implements Serializable {
		private static final long serialVersionUID = 2359012741046422435L;
		@SerializedName("nickname")
		private String mName;
		/**
		 * Kept as sent; no unit conversion happens here.
		 */
		@SerializedName("expire_time")
		private long mTime;

		public String getName() {
			return mName;
		}

		public long getTime() {
			return mTime;
		}
	}
}
