/*
 * Holds a mount catalogue response: the inherited data list of MountItem entries, a list of
 * categories from "categories", and a second list of MountItem entries from "all". Gson fills the
 * annotated fields, and the lazy getters make sure callers never receive a null list. A few fields
 * have no annotation: the category item count, the sale flag, and the effective and activation
 * times. These are set by calling code through setters. MountItem also turns raw values into
 * display values: the experience ratio as a whole percent or a localized hint, the coin price
 * through StringUtils.formatCount, and the type and category codes as booleans.
 */
package com.welnotix.android.cloudapi.result;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.framework.R;
import com.welnotix.android.sdk.lib.util.ReflectUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MountListResult extends DataListResult<MountListResult.MountItem> {

	private static final long serialVersionUID = -6905729143831102188L;

	@SerializedName("categories")
	private List<CategoriesItem> mCategoriesList;

	@SerializedName("all")
	private List<MountItem> mNoSaleDataList;

	/**
	 * Creates and stores an empty list when the key was absent or null, so later calls return that
	 * same instance and entries added to it stay in this result.
	 */
	public List<CategoriesItem> getCategoriesList() {
		if (mCategoriesList == null){
			mCategoriesList = new ArrayList<CategoriesItem>();
		}
		return mCategoriesList;
	}

	public List<MountItem> getNoSaleDataList() {
		if (mNoSaleDataList == null){
			mNoSaleDataList = new ArrayList<MountItem>();
		}
		return mNoSaleDataList;
	}

	/**
	 * Accepts null; the next getNoSaleDataList call then stores and returns a fresh empty list.
	 */
	public void setNoSaleDataList(List<MountItem> noSaleDataList) {
		mNoSaleDataList = noSaleDataList;
	}

	/**
	 * One category entry; when built through this constructor only name and status are set, so id
	 * and order stay zero.
	 */
	public static class CategoriesItem implements Serializable{

		private static final long serialVersionUID = -2144714718334898149L;

		@SerializedName("_id")
		private long mId;

		@SerializedName("name")
		private String mName;

		@SerializedName("order")
		private int mOrder;

		@SerializedName("status")
		private boolean mStatus;

		private int mItemCount;

		public CategoriesItem(String name,boolean status){
			this.mName = name;
			this.mStatus = status;
		}
		public long getId() {
			return mId;
		}
		public int getItemCount() {
			return mItemCount;
		}
		public String getName() {
			return mName;
		}
		public int getOrder() {
			return mOrder;
		}
		public boolean getStatus() {
			return mStatus;
		}
		public void setItemCount(int itemCount) {
			mItemCount = itemCount;
		}

	}

	/**
	 * One mount; annotated fields map to the JSON keys named beside them, while isSale,
	 * mEffectiveTime and mActivationTime are set only through their setters in the shown code.
	 */
	public static class MountItem implements Serializable{

		private static final long serialVersionUID = -2144714718334898149L;

		@SerializedName("_id")
		private long mId;

		@SerializedName("name")
		private String mName;

		@SerializedName("cat")
		private String mCat;

		@SerializedName("desc")
		private String mDesc;

		@SerializedName("category_id")
		private int mCategoryId;

		/**
		 * Kept as a fraction; both percent getters multiply it by 100 before use.
		 */
		@SerializedName("exp_ratio")
		private float mExpRatio;

		@SerializedName("coin_price")
		private long mPrice;

		@SerializedName("pic_url")
		private String mPicUrl;

		@SerializedName("pic_pre_url")
		private String mPicPreUrl;

		@SerializedName("new_swf_url")
		private String mH5Url;

		@SerializedName("svga_h5_url")
		private String mSVGAUrl;

		@SerializedName("is_unlock")
		private boolean mUnlock;

		@SerializedName("is_custom")
		private boolean mCustom;

		@SerializedName("is_renew")
		private boolean mRenew;

		@SerializedName("order")
		private int mOrder;

		@SerializedName("status")
		private boolean mStatus;

		@SerializedName("enter_info")
		private String mEnterInfo;

		@SerializedName("unlock_level")
		private int mUnlockLevel;

		@SerializedName("unlock_level_desc")
		private String mUnlockLevelDesc;

		/** 用于在主播自己房间中是否显示自己的职业坐骑 **/
		@SerializedName("enable_vap_img_anchor")
		private int vapStar;
		/** 用于在其他人房间中是否显示自己的职业坐骑 **/
		@SerializedName("enable_vap_img_user")
		private int vapUser;

		@SerializedName("vap_url")
		private String mMp4Url;

		@SerializedName("type")
		private int mType;

		private boolean isSale;

		private long mEffectiveTime;

		private long mActivationTime;

		@SerializedName("award_days")
		private int mAwardDays;

		public long getActivationTime() {
			return mActivationTime;
		}

		public int getAwardDays() {
			return mAwardDays;
		}

		public String getCat() {
			return mCat;
		}

		public int getCategoryId() {
			return mCategoryId;
		}

		public String getDesc() {
			return mDesc;
		}

		public long getEffectiveTime() {
			return mEffectiveTime;
		}

		public String getEnterInfo() {
			return mEnterInfo;
		}

		/**
		 * Multiplies by 100 and truncates toward zero, so 0.125 gives 12 and 0.5 gives 50.
		 */
		public int getExpRatioPer() {
			return (int)(mExpRatio * 100);
		}

		/**
		 * Returns null only when the ratio is exactly 0; any other value, even 0.004, which
		 * truncates to 0 percent, is formatted into the mount_exp_ratio_hint resource with the
		 * truncated percent.
		 */
		public String getExpRatioStr(Context context) {
			if (mExpRatio == 0){
				return null;
			}
			return context.getString(R.string.mount_exp_ratio_hint, (int)(100 * mExpRatio));
		}

		public String getFormatPrice(){
			return StringUtils.formatCount(this.mPrice);
		}

		public String getH5Url() {
			return mH5Url;
		}

		public long getId() {
			return mId;
		}

		public String getName() {
			// The name passes through ReflectUtils.getOrCreate with String.class instead of being
			// returned as stored.
			return ReflectUtils.getOrCreate(mName, String.class);
		}

		public int getOrder() {
			return mOrder;
		}

		public String getPicPreUrl() {
			return mPicPreUrl;
		}

		public String getPicUrl() {
			return mPicUrl;
		}

		public long getPrice() {
			return mPrice;
		}

		public String getSVGAUrl() {
			return mSVGAUrl;
		}

		public boolean getStatus() {
			return mStatus;
		}

		public String getUnlockDesc() {
			return mUnlockLevelDesc;
		}

		public int getUnlockLevel(){
			return mUnlockLevel;
		}

		public int getVapStar() {
			return vapStar;
		}

		public int getVapUser() {
			return vapUser;
		}

		public String getmMp4Url() {
			return mMp4Url;
		}

		public boolean isCustom() {
			return mCustom;
		}

		/**
		 * True only when the type code is exactly 1; every other value, including the default 0,
		 * reads as false.
		 */
		public boolean isPutable(){
			return (mType == 1);
		}

		public boolean isRenew() {
			return mRenew;
		}

		public boolean isSale() {
			return isSale;
		}

		public boolean isUnlock() {
			return this.mUnlock;
		}

		public boolean isVipMount(){
			// Calls equals on the literal, so a null category gives false instead of throwing.
			return "1".equals(mCat);
		}

		public void setActivationTime(long activationTime) {
			mActivationTime = activationTime;
		}

		public void setEffectiveTime(long effectiveTime) {
			mEffectiveTime = effectiveTime;
		}

		public void setEnterInfo(String enterInfo) {
			mEnterInfo = enterInfo;
		}

		public void setName(String name) {
			mName = name;
		}

		public void setSVGAUrl(String url) {
			mSVGAUrl = url;
		}

		public void setSale(boolean isSale) {
			this.isSale = isSale;
		}

		 /** 用于在主播自己房间中是否显示自己的职业坐骑 **/
		public void setVapStar(int vapStar) {
			this.vapStar = vapStar;
		}

		 /** 用于在其他人房间中是否显示自己的职业坐骑 **/
		public void setVapUser(int vapUser) {
			this.vapUser = vapUser;
		}

		public void setmMp4Url(String mMp4Url) {
			this.mMp4Url = mMp4Url;
		}
	}
}
