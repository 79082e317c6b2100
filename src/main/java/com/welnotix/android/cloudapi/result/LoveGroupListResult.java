/*
 * Describes one page of love-group membership rows, reusing DataListResult with Data as its
 * element type. Gson fills each Data row from a JSON object. Most fields are renamed from
 * snake_case keys onto m-prefixed names, while the extension fields keep their snake_case names
 * and match those keys directly. Two flags, live and showing, can also be changed from code after
 * parsing.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoveGroupListResult extends DataListResult<LoveGroupListResult.Data> {

	private static final long serialVersionUID = 5916989239678228317L;

	public static class Data implements Serializable{
		
		private static final long serialVersionUID = -236064364129766624L;
		
		/**
		 * The row id arrives as a string, unlike user_id and group_id, which are parsed as long.
		 */
		@SerializedName("_id")
		private String mId;
		@SerializedName("user_id")
		private long mUserId;
		@SerializedName("nick_name")
		private String mNickName;
		@SerializedName("pic")
		private String mPic;
		/**
		 * Intimacy values are floats, so fractional scores from the server survive parsing.
		 */
		@SerializedName("intimate")
		private float mIntimate;
		@SerializedName("level")
		private int mLevel;
		@SerializedName("intimate_top")
		private float mIntimateTop;
		@SerializedName("day_intimate")
		private float mDayIntimate;
		@SerializedName("day_intimate_top")
		private float mDayIntimateTop;
		@SerializedName("group_id")
		private long mGroupId;
		@SerializedName("group_name")
		private String mGroupName;
		@SerializedName("timestamp")
		private long mTimestamp;
		
		@SerializedName("live")
		private boolean live;

		private int extension_type;
		private long extension_room_id;
		private int multi_room_extension_type;

		/**
		 * Not annotated, so Gson fills it only from a key spelled "showing"; otherwise it stays
		 * false until setShowing is called.
		 */
		private boolean showing;
		
		public Data() {
			super();
		}
		public String getId() {
			return mId;
		}
		public long getUserId() {
			return mUserId;
		}
		public String getNickName() {
			return mNickName;
		}
		public String getPic() {
			return mPic;
		}
		public float getIntimate() {
			return mIntimate;
		}
		public int getLevel() {
			return mLevel;
		}
		public float getIntimateTop() {
			return mIntimateTop;
		}
		public float getDayIntimate() {
			return mDayIntimate;
		}
		public float getDayIntimateTop() {
			return mDayIntimateTop;
		}
		public long getGroupId() {
			return mGroupId;
		}
		public String getGroupName() {
			return mGroupName;
		}

		public long getTimestamp() {
			return mTimestamp;
		}
		public boolean isLive() {
			return live;
		}
		public int getExtension_type() {
			return extension_type;
		}
		public long getExtension_room_id() {
			return extension_room_id;
		}

		public int getMulti_room_extension_type() {
			return multi_room_extension_type;
		}

		/**
		 * Returns this so calls can be chained, e.g. row.setLive(true).getUserId(); the other
		 * setters return void.
		 */
		public Data setLive(boolean live) {
			this.live = live;
			return this;
		}

		public boolean isShowing() {
			return showing;
		}

		public void setShowing(boolean showing) {
			this.showing = showing;
		}

		public void setExtension_type(int extension_type) {
			this.extension_type = extension_type;
		}

		public void setExtension_room_id(long extension_room_id) {
			this.extension_room_id = extension_room_id;
		}

		public void setMulti_room_extension_type(int multi_room_extension_type) {
			this.multi_room_extension_type = multi_room_extension_type;
		}
	}
}
