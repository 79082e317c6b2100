/*
 * Wraps a list of LadderData entries. Each entry carries current and previous ladder level and
 * score, a score delta, an upgrade requirement, result and score values, a uid, nickname and
 * picture URL, and an optional nested UserInfoBean. Only plain getters and setters exist, and
 * items has no default, so it reads null until set.
 */
package com.welnotix.android.cloudapi.data;

import java.io.Serializable;
import java.util.List;

public class MultiPkLadderResult implements Serializable {

	private static final long serialVersionUID = -3678604804343430898L;
	private List<LadderData> items;


	public static class LadderData implements Serializable {
		private int ladder_level;
		private int ladder_pre_level;
		private int ladder_pre_score;
		private int ladder_score;
		private String nickname;
		private String pic_url;
		private int ladder_upgrade_require;
		private long ladder_score_delta;

		public int getLadder_level() {
			return ladder_level;
		}

		public int getLadder_pre_level() {
			return ladder_pre_level;
		}

		public int getLadder_pre_score() {
			return ladder_pre_score;
		}

		public int getLadder_score() {
			return ladder_score;
		}

		public long getLadder_score_delta() {
			return ladder_score_delta;
		}

		public int getLadder_upgrade_require() {
			return ladder_upgrade_require;
		}

		public String getNickname() {
			return nickname;
		}

		public String getPic_url() {
			return pic_url;
		}

		public int getResult() {
			return result;
		}

		public long getScore() {
			return score;
		}

		public long getUid() {
			return uid;
		}

		private int result;
		private long score;
		private long uid;
		private static final long	serialVersionUID	= 7799727981158590057L;

		public UserInfoBean getUser_info() {
			return user_info;
		}

		private UserInfoBean user_info;

		public void setLadder_level(int ladder_level) {
			this.ladder_level = ladder_level;
		}

		public void setLadder_pre_level(int ladder_pre_level) {
			this.ladder_pre_level = ladder_pre_level;
		}

		public void setLadder_pre_score(int ladder_pre_score) {
			this.ladder_pre_score = ladder_pre_score;
		}

		public void setLadder_score(int ladder_score) {
			this.ladder_score = ladder_score;
		}

		/**
		 * Takes an int and widens it into the long field, so values beyond int range cannot be
		 * stored through this setter. setScore and setUid work the same way.
		 */
		public void setLadder_score_delta(int ladder_score_delta) {
			this.ladder_score_delta = ladder_score_delta;
		}

		public void setLadder_upgrade_require(int ladder_upgrade_require) {
			this.ladder_upgrade_require = ladder_upgrade_require;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public void setPic_url(String pic_url) {
			this.pic_url = pic_url;
		}

		public void setResult(int result) {
			this.result = result;
		}

		public void setScore(int score) {
			this.score = score;
		}

		public void setUid(int uid) {
			this.uid = uid;
		}

		public void setUser_info(UserInfoBean user_info) {
			this.user_info = user_info;
		}

		/**
		 * Repeats nickname, pic_url, score and uid at a nested level, with score and uid held as
		 * int rather than the long used in LadderData.
		 */
		public static class UserInfoBean {
			private String nickname;
			private String pic_url;
			private int score;

			public int getUid() {
				return uid;
			}

			private int uid;

			public String getNickname() {
				return nickname;
			}

			public String getPic_url() {
				return pic_url;
			}

			public int getScore() {
				return score;
			}

			public void setNickname(String nickname) {
				this.nickname = nickname;
			}

			public void setPic_url(String pic_url) {
				this.pic_url = pic_url;
			}

			public void setScore(int score) {
				this.score = score;
			}

			public void setUid(int uid) {
				this.uid = uid;
			}
		}
	}

	/**
	 * Returns the stored list itself, which is null when nothing was set, so iterating it needs a
	 * null check.
	 */
	public List<LadderData> getItems() {
		return items;
	}

	public void setItems(List<LadderData> items) {
		this.items = items;
	}
}
