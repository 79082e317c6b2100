/*
 * Holds a list of entries read from the data key, each pairing a user id with a time value; unlike
 * the result classes it has no base class.
 */
package com.welnotix.android.sdk.lib.request;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserDailySendMsgInfo {

	@SerializedName("data")
	private List<Data> data;

	/**
	 * Never returns null: a missing list is replaced by a stored empty one.
	 */
	public List<Data> getData() {
		if (data == null) {
			data = new ArrayList<>();
		}
		return data;
	}

	public void setData(List<Data> data) {
		this.data = data;
	}

	public static class Data {
		@SerializedName("userId")
		private long userId;
		@SerializedName("time")
		private long time;

		public long getTime() {
			return this.time;
		}

		public long getUserId() {
			return this.userId;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public void setUserId(long userId) {
			this.userId = userId;
		}
	}
}
