/*
 * Lists the rooms of one broker, along with the broker name and star count read from borker_name
 * and star_num. Each room Data holds an id, nick name, live type, picture URL and a second star
 * id, and getmRoomList hands back an empty list instead of null.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BrokerStarListResult extends BaseResult {

	private static final long serialVersionUID = 3805223337923005402L;

	@SerializedName("borker_name")
	private String borker_name;

	@SerializedName("star_num")
	private int star_num;

	/**
	 * Package-private, so classes in this package can read the raw list, which may be null,
	 * without going through the getter.
	 */
	@SerializedName("rooms")
	List<Data> mRoomList;

	public String getBorker_name() {
		return borker_name;
	}

	public int getStar_num() {
		return star_num;
	}

	/**
	 * The empty list is new on each call and not stored, so adding to it leaves mRoomList
	 * unchanged.
	 */
	public List<Data> getmRoomList() {
		return mRoomList == null ? new ArrayList<>() : mRoomList;
	}

	public void setBorker_name(String borker_name) {
		this.borker_name = borker_name;
	}

	public void setStar_num(int star_num) {
		this.star_num = star_num;
	}

	public void setmRoomList(List<Data> mRoomList) {
		this.mRoomList = mRoomList;
	}

	public static class Data implements Serializable {

		private static final long serialVersionUID = -1411308394371684190L;
		@SerializedName("id")
		private long id;
		@SerializedName("nick_name")
		private String nick_name;
		/**
		 * Has no annotation and is matched by field name; it stays 0 when absent.
		 */
		private int live_type;
		@SerializedName("app_pic_url")
		private String app_pic_url;
		@SerializedName("xy_star_id")
		private long xy_star_id;

		public String getApp_pic_url() {
			return app_pic_url;
		}

		public long getId() {
			return id;
		}

		public int getLive_type() {
			return live_type;
		}

		public String getNick_name() {
			return nick_name;
		}

		public long getXy_star_id() {
			return xy_star_id;
		}

		public void setApp_pic_url(String app_pic_url) {
			this.app_pic_url = app_pic_url;
		}

		public void setId(long id) {
			this.id = id;
		}

		public void setLive_type(int live_type) {
			this.live_type = live_type;
		}

		public void setNick_name(String nick_name) {
			this.nick_name = nick_name;
		}

		public void setXy_star_id(long xy_star_id) {
			this.xy_star_id = xy_star_id;
		}
	}
}
