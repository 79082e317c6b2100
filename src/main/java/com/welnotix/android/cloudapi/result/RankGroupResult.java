/*
 * Models a ranked list from the server in which each row is a Data that extends ChatUserInfo, so a
 * row can be used wherever ChatUserInfo is expected. Gson fills the annotated fields from the
 * JSON, while expenseType and spendRank are assigned through their setters. The getters adapt raw
 * fields for display: names are HTML-unescaped, a missing finance object becomes an empty Finance,
 * the intimate float is formatted to one decimal, and the numeric vip code is mapped to a VipType.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.ExpenseType;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;
import java.text.DecimalFormat;

public class RankGroupResult extends DataListResult<RankGroupResult.Data> {

	private static final long serialVersionUID = 8930572974345012195L;

	public static class Data extends ChatUserInfo implements Serializable {
		private static final long serialVersionUID = 4027382216426687110L;
		@SerializedName("_id")
		private long mId;
		@SerializedName("s")
		private String mDeviceType;
		@SerializedName("nick_name")
		private String mNickName;
		@SerializedName("pic")
		private String mPicUrl;
		@SerializedName("priv")
		private int mType;
		@SerializedName("count")
		private long mCount;
		@SerializedName("finance")
		private Finance mFinance;
		@SerializedName("member_count")
		private int mFansCount;
		@SerializedName("coin_spend")
		private long mCoinSpend;
		@SerializedName("rank")
		private int mLoveGroupRank;
		@SerializedName("intimate")
		private float mLoveGroupIntimate;
		@SerializedName("level")
		private int mLoveGrouplevel;
		@SerializedName("vip")
		private int mVip;
		@SerializedName("live")
		private boolean live;
		private ExpenseType expenseType;

		private int spendRank;//消费排行

		public boolean isLive() {
			return live;
		}

		public ExpenseType getExpenseType() {
			return expenseType;
		}

		public void setExpenseType(ExpenseType expenseType) {
			this.expenseType = expenseType;
		}

		public long getCoinSpend() {
			return mCoinSpend;
		}

		public void setCoinSpend(long coinSpend) {
			this.mCoinSpend = coinSpend;
		}

		public long getId() {
			return mId;
		}

		public String getDeviceType() {
			return mDeviceType;
		}

		/**
		 * Unescapes HTML on every call rather than storing decoded text, so mNickName keeps the
		 * raw form. A value passed to setNickName is therefore unescaped again when it is read.
		 */
		public String getNickName() {
			return StringUtils.unescapeHtml(mNickName);
		}

		public void setNickName(String nickName) {
			mNickName = nickName;
		}

		/**
		 * Overrides the ChatUserInfo name with the same unescaped nickname that getNickName
		 * returns, so code holding the base type sees this row's name.
		 */
		@Override
		public String getName() {
			return StringUtils.unescapeHtml(mNickName);
		}

		public String getPicUrl() {
			return mPicUrl;
		}

		public int getType() {
			return mType;
		}

		public long getCont() {
			return mCount;
		}

		/**
		 * When the field is absent this returns a new empty Finance instead of null, without
		 * storing it. Each such call yields a separate object, and changes made to it are not
		 * kept.
		 */
		public Finance getFinance() {
			if (mFinance == null) {
				return new Finance();
			}
			return mFinance;
		}

		public int getFansCount() {
			return mFansCount;
		}

		public int getLoveGroupRank() {
			return mLoveGroupRank;
		}

		/**
		 * Formats with the pattern 0.0 using DecimalFormat's default HALF_EVEN rounding and the
		 * default locale's decimal separator. For example, 12.345 becomes 12.3 and 7 becomes 7.0.
		 */
		public String getLoveGroupIntimate() {
			final DecimalFormat format = new DecimalFormat("0.0");
			return format.format(mLoveGroupIntimate);
		}

		public int getLoveGrouplevel() {
			return mLoveGrouplevel;
		}

		public int getVip() {
			return mVip;
		}

		/**
		 * Returns the first VipType whose getValue equals mVip and falls back to VipType.NONE when
		 * no constant matches, such as for a code the enum does not list.
		 */
		public VipType getVipType() {
			for (VipType vipType : VipType.values()) {
				if (vipType.getValue() == mVip) {
					return vipType;
				}
			}
			return VipType.NONE;
		}

        public int getSpendRank() {
            return spendRank;
        }

        public void setSpendRank(int spendRank) {
            this.spendRank = spendRank;
        }
	}
}
