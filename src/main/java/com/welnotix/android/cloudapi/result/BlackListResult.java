/*
 * Holds a page of blocked users inside a DataResult whose data is the inner Data class. getData
 * passes the inherited mData and Data.class to ReflectUtils.getOrCreate, getUserList swaps a null
 * list for an empty one, and isAllDataLoaded compares that list's length with the size field kept
 * here.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.sdk.lib.util.ReflectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BlackListResult extends DataResult<BlackListResult.Data> {

	private static final long serialVersionUID = 3805223337923005402L;

	private int page;

	private int size;
	
	public class User implements Serializable {

		@SerializedName("finance")
		private Finance finance;
		@SerializedName("_id")
		private long id;
		@SerializedName("nick_name")
		private String nickName;
		@SerializedName("pic")
		private String pic;
		@SerializedName("priv")
		private String priv;
		
		public Finance getFinance() {
			return finance;
		}
		public long getId() {
			return id;
		}
		public String getNickName() {
			return nickName;
		}
		public String getPic() {
			return pic;
		}
		public String getPriv() {
			return priv;
		}
		public void setFinance(Finance finance) {
			this.finance = finance;
		}
		public void setId(long id) {
			this.id = id;
		}
		public void setNickName(String nickName) {
			this.nickName = nickName;
		}
		public void setPic(String pic) {
			this.pic = pic;
		}
		public void setPriv(String priv) {
			this.priv = priv;
		}
		
	}

	public class Data implements Serializable {
		private static final long serialVersionUID = -1411308394371684190L;

		@SerializedName("users")
		private List<User> mUserList;

		public List<User> getUserList() {
			// A null list yields a fresh ArrayList on each call, so items added to it are not
			// kept.
			return mUserList == null ? new ArrayList<>() : mUserList;
		}

		public void setUserList(List<User> userList) {
			this.mUserList = userList;
		}
	}

	/**
	 * These overrides read and write the page and size fields declared in this class.
	 */
	@Override
	public int getPage() {
		return page;
	}

	@Override
	public int getSize() {
		return size;
	}

	/**
	 * True when fewer users arrived than size: size 20 with 15 users gives true, with 20 users
	 * false; with size left at 0 it is always false.
	 */
	public boolean isAllDataLoaded() {
		int xx = getData().getUserList()
				.size();
		int yy = getSize();
		return  xx < yy;
	}

	@Override
	public void setPage(int page) {
		this.page = page;
	}

	@Override
	public void setSize(int size) {
		this.size = size;
	}

	@Override
	public  Data  getData() {
		return ReflectUtils.getOrCreate(mData, Data.class);
	}

}
