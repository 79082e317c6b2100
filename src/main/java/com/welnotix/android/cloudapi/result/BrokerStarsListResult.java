/*
 * Gives one row per star under a DataListResult whose row type is fixed to Data. Each Data holds a
 * string id, picture, nick name, three long totals, a grey mark flag, a Finance object and a
 * nested Star carrying a timestamp.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.Finance;

import java.io.Serializable;

public class BrokerStarsListResult extends DataListResult<BrokerStarsListResult.Data> {

	private static final long serialVersionUID = -155319837150187017L;

	/**
	 * Offers getters only, so its values come solely from deserialization; mStar and mFinance are
	 * null when their keys are absent.
	 */
	public static class Data implements Serializable {

		private static final long serialVersionUID = -3234619495966497444L;

		@SerializedName("_id")
		private String mId;

		@SerializedName("pic")
		private String mPic;

		@SerializedName("nick_name")
		private String mNickName;

		@SerializedName("day_total")
		private long mDayTotal;

		@SerializedName("second_total")
		private long mSecondTotal;

		@SerializedName("bean_total")
		private long mBeanTotal;
		
		@SerializedName("star")
		private Star mStar;
		
		@SerializedName("grey_mark")
		private boolean mGreyMark;

		@SerializedName("finance")
		private Finance mFinance;
		
		public long getBeanTotal() {
			return mBeanTotal;
		}

		public long getDayTotal() {
			return mDayTotal;
		}

		public Finance getFinance() {
			return mFinance;
		}

		public boolean getGreyMark() {
			return mGreyMark;
		}

		public String getId() {
			return mId;
		}

		public String getNickName() {
			return mNickName;
		}

		public String getPic() {
			return mPic;
		}

		public long getSecondTotal() {
			return mSecondTotal;
		}

		public Star getStar() {
			return mStar;
		}

	}

	public static class Star implements Serializable {

		private static final long serialVersionUID = -4289528979209157645L;

		/**
		 * Star is the only nested type here with a setter, which overwrites the timestamp.
		 */
		@SerializedName("timestamp")
		private long mTimestamp;

		public long getTimestamp() {
			return mTimestamp;
		}

		public void setTimestamp(long timestamp) {
			this.mTimestamp = timestamp;
		}

	}

}
