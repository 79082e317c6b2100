/*
 * Carries a PK state: a type code that starts at -1, two counts, and optional match and invite
 * sections. The invite section nests a member list of StarInfo entries, and MatchInfo holds only a
 * timestamp. No field has @SerializedName, so any mapping to payload keys relies on the snake_case
 * field names as written.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

import java.util.List;

public class MutiPkInfo extends BaseResult {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts at -1, so a result whose type was never set reads -1 rather than 0.
	 */
	private int type = -1;
	private int star_num;
	private int host_num;
	private MatchInfo match_info;
	private InviteInfo invite_info;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStar_num() {
		return star_num;
	}

	public void setStar_num(int star_num) {
		this.star_num = star_num;
	}

	public int getHost_num() {
		return host_num;
	}

	public void setHost_num(int host_num) {
		this.host_num = host_num;
	}

	public MatchInfo getMatch_info() {
		return match_info;
	}

	public void setMatch_info(MatchInfo match_info) {
		this.match_info = match_info;
	}

	/**
	 * Has no matching setter in this class, unlike match_info.
	 */
	public InviteInfo getInvite_info() {
		return invite_info;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public static class MatchInfo {

		private long timestamp;

		public long getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}
	}

	/**
	 * Every field here has a getter and none has a setter, so values can only be written by
	 * whatever fills the object reflectively.
	 */
	public static class InviteInfo {

		private long uid;
		private long self_assign_room_id;
		private String nickname;
		private long room_id;
		private String room_name;
		private String host_pic_url;
		private long timestamp;
		private List<StarInfo> members;
		private int status;
		private int host_round;
		private int member_source;

		public long getUid() {
			return uid;
		}

		public long getRoom_id() {
			return room_id;
		}

		public String getHost_pic_url() {
			return host_pic_url;
		}

		public long getTimestamp() {
			return timestamp;
		}

		/**
		 * May be null when the invite carries no members; there is no lazy list here.
		 */
		public List<StarInfo> getMembers() {
			return members;
		}

		public long getSelf_assign_room_id() {
			return self_assign_room_id;
		}

		public String getNickname() {
			return nickname;
		}

		public String getRoom_name() {
			return room_name;
		}

		public int getStatus() {
			return status;
		}

		public int getHost_round() {
			return host_round;
		}

		public int getMember_source() {
			return member_source;
		}
	}

	public static class StarInfo {

		/**
		 * A String here, while InviteInfo.uid is a long, so comparing the two needs a conversion.
		 */
		private String uid;
		private String pic_url;
		private String nickname;
		private int index;
		private long timestamp;

		public String getPic_url() {
			return pic_url;
		}

		public int getIndex() {
			return index;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public String getNickname() {
			return nickname;
		}

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}
	}

}
