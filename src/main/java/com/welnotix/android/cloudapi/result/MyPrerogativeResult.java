/*
 * Declares the item type for a DataListResult of prerogative entries. Data holds one entry's
 * label, type, title, description, order and active flag, plus separate icon, active icon and link
 * URLs. Apart from setIndex, each member only reads a parsed field.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MyPrerogativeResult extends DataListResult<MyPrerogativeResult.Data> {
	
	private static final long serialVersionUID = 4035503340486427160L;
	
	public static class Data implements Serializable{
		
		@SerializedName("_id")
		private long mId;
		
		@SerializedName("label")
		private String mLable;
		
		@SerializedName("type")
		private int mType;
		
		@SerializedName("title")
		private String mTitle;
		
		@SerializedName("desc")
		private String mDesc;
		
		@SerializedName("icon_url")
		private String mIconUrl;
		
		@SerializedName("link_url")
		private String mLinkUrl;
		
		@SerializedName("order")
		private int mOrder;

		@SerializedName("active_icon_url")
		private String mActiveIconUrl;

		@SerializedName("is_active")
		private boolean mActive;
		
		private int index;
		
		/**
		 * Reads "active_icon_url", a key separate from the "icon_url" behind getIconUrl.
		 */
		public String getActiveIconUrl() {
			return mActiveIconUrl;
		}
		
		public String getDesc() {
			return mDesc;
		}
		public String getIconUrl() {
			return mIconUrl;
		}
		public int getIndex() {
			return index;
		}
		public String getLable() {
			return mLable;
		}
		public String getLinkUrl() {
			return mLinkUrl;
		}
		public int getOrder() {
			return mOrder;
		}
		public String getTitle() {
			return mTitle;
		}
		public int getType() {
			return mType;
		}
		public boolean isActive() {
			return mActive;
		}
		public void setIndex(int index) {
			this.index = index;
		}

	}
}
