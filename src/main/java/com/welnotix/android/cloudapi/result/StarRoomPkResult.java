/*
 * Maps a PK response as a chain of Gson objects. The "data" object holds "pk", which pairs two
 * Star entries, "star" and "vs_star", with a "total" value.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class StarRoomPkResult extends BaseResult {

	@SerializedName("data")
	private Data mData;

	/**
	 * Any level may be null if the response omits it, so a chain such as
	 * getData().getPkInfo().getPKStar() needs a null check at each step.
	 */
	public Data getData() {
		return mData;
	}

	public static class Data {

		@SerializedName("pk")
		private PK mPk;

		public PK getPkInfo() {
			return mPk;
		}
	}

	public static class PK implements Serializable {

		@SerializedName("star")
		private Star mPkStar;

		@SerializedName("vs_star")
		private Star mVsStar;

		@SerializedName("total")
		private long mTotal;

		public Star getPKStar() {
			return mPkStar;
		}

		public Star getVSStar() {
			return mVsStar;
		}

		public long getTotal() {
			return mTotal;
		}
	}

	public static class Star implements Serializable {

		@SerializedName("_id")
		private long mId;

		@SerializedName("nick_name")
		private String mNickName;

		@SerializedName("pic")
		private String mPic;

		/**
		 * Read from the JSON key "curr". A missing key leaves it at 0.
		 */
		@SerializedName("curr")
		private long mCurrentJuice;

		public long getId() {
			return mId;
		}

		public String getNickName() {
			return mNickName;
		}

		public String getPic() {
			return mPic;
		}

		public long getCurrentJuice() {
			return mCurrentJuice;
		}
	}
}
