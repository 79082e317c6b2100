/*
 * Wraps a list of love-group entries returned by the server, each one a LoveGroupInfo parsed by
 * Gson from an object in the "items" array. The outer result adds only that list to BaseResult.
 * The nested class is a plain Serializable bean whose annotated fields map snake_case keys onto
 * camelCase names.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.List;

public class LoveGroupInfoResult extends BaseResult{

	private static final long serialVersionUID = 5011403801608271763L;
	
	/**
	 * Stays null when the JSON has no "items" key, so callers must check it before iterating.
	 */
	private List<LoveGroupInfo> items;
	
	public LoveGroupInfoResult(){
		
	}

	public List<LoveGroupInfo> getItems() {
		return items;
	}

	public void setItems(List<LoveGroupInfo> items) {
		this.items = items;
	}

	/**
	 * Declared static, so instances need no enclosing LoveGroupInfoResult and serialize on their
	 * own.
	 */
	public static class LoveGroupInfo implements Serializable {

		private static final long serialVersionUID = -404433231110010094L;
		
		@SerializedName("is_member")
		private boolean isMember;
		@SerializedName("anchor_id")
		private long anchorId;
		private int level;
		@SerializedName("group_name")
		private String groupName;
		@SerializedName("love_group_level")
		private int loveGroupLevel;
		@SerializedName("exist_love_group")
		private boolean existLoveGroup;

		private int type;

		private int status;
		
		public LoveGroupInfo(){ 
			
		}

		public boolean isMember() {
			return isMember;
		}

		public long getAnchorId() {
			return anchorId;
		}

		public int getLevel() {
			return level;
		}

		public String getGroupName() {
			return groupName;
		}

		public int getLoveGroupLevel() {
			return loveGroupLevel;
		}

		public boolean isExistLoveGroup() {
			return existLoveGroup;
		}

		public int getType() {
			return type;
		}

		public int getStatus() {
			return status;
		}

		/**
		 * Named setMember to pair with isMember, matching the usual bean form for a boolean field.
		 */
		public void setMember(boolean isMember) {
			this.isMember = isMember;
		}

		public void setAnchorId(long anchorId) {
			this.anchorId = anchorId;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public void setGroupName(String groupName) {
			this.groupName = groupName;
		}

		public void setLoveGroupLevel(int loveGroupLevel) {
			this.loveGroupLevel = loveGroupLevel;
		}

		public void setExistLoveGroup(boolean existLoveGroup) {
			this.existLoveGroup = existLoveGroup;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setStatus(int status) {
			this.status = status;
		}
		
	}
	
}
