/*
 * Holds a list of viewer entries on top of the shared result fields, each entry carrying a user
 * id, nickname, picture URL, coin level, score and a remark string; getItems never hands back
 * null.
 */
package com.welnotix.android.sdk.lib.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RoomNewUserViewerResult extends BaseResult {

	private List<ItemsBean> items;

	/**
	 * Creates and stores an empty list when none is set, so after setItems(null) a later call
	 * returns a fresh empty list, and items added to that list are kept.
	 */
	public List<ItemsBean> getItems() {
		if (items == null) {
			items = new ArrayList<>();
		}
		return items;
	}

	public void setItems(List<ItemsBean> items) {
		this.items = items;
	}

	public static class ItemsBean implements Serializable {

		private int coin_level;
		private String nick_name;
		private String pic_url;
		// serialized under the JSON key "s"
		private String s;
		private int score;
		private long uid;

		public int getCoinLevel() {
			return coin_level;
		}

		public String getNickName() {
			return nick_name;
		}

		public String getPicUrl() {
			return pic_url;
		}

		public String getRemark() {
			return s;
		}

		public int getScore() {
			return score;
		}

		public long getUid() {
			return uid;
		}

		public void setCoinLevel(int coin_level) {
			this.coin_level = coin_level;
		}

		public void setNickName(String nick_name) {
			this.nick_name = nick_name;
		}

		public void setPicUrl(String pic_url) {
			this.pic_url = pic_url;
		}

		public void setRemark(String remark) {
			this.s = remark;
		}

		public void setScore(int score) {
			this.score = score;
		}

		public void setUid(long uid) {
			this.uid = uid;
		}
	}
}
