/*
 * Holds one user's noble status: nickname, uid, level, senior and safeguarding flags, a count and
 * a needs value, and both a long expire_at and a separate String date. Fields are package-private
 * with no @SerializedName, and each has a getter and a setter.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

public class NobleDetailResult extends BaseResult {
	 	 String nickname;
		 long expire_at;
		 String date;
		 long needs;
		 long count;
		 long uid;
		 boolean safeguarding;
		 int level;
		 boolean senior;
		
		public long getCount() {
			return count;
		}
		public String getDate() {
			return date;
		}
		/**
		 * Nothing links expire_at to date; setting one leaves the other unchanged.
		 */
		public long getExpire_at() {
			return expire_at;
		}
		public int getLevel() {
			return level;
		}
		public long getNeeds() {
			return needs;
		}
		public String getNickname() {
			return nickname;
		}
		public long getUid() {
			return uid;
		}
		public boolean isSafeguarding() {
			return safeguarding;
		}
		public boolean isSenior() {
			return senior;
		}
		public void setCount(long count) {
			this.count = count;
		}
		public void setDate(String date) {
			this.date = date;
		}
		public void setExpire_at(long expire_at) {
			this.expire_at = expire_at;
		}
		public void setLevel(int level) {
			this.level = level;
		}
		public void setNeeds(long needs) {
			this.needs = needs;
		}
		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
		public void setSafeguarding(boolean safeguarding) {
			this.safeguarding = safeguarding;
		}
		public void setSenior(boolean senior) {
			this.senior = senior;
		}
		public void setUid(long uid) {
			this.uid = uid;
		}


	 }
