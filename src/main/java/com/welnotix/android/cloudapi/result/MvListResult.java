/*
 * Wraps a list of MV song entries. The "total" key maps to a count and "items" to the entries,
 * each with an id, name, artists, and the URLs of the video and its cover. Every accessor simply
 * reads or writes a field.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.List;

public class MvListResult extends BaseResult {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Package-private, like list, so classes in this package can read both without the accessors.
	 */
	@SerializedName("total")
	long total;
	@SerializedName("items")
	List<SongItemInfo> list;
	
	public long getTotal() {
		return total;
	}

	/**
	 * Unlike getItems in NewUserEnterInfo, returns null when "items" was absent.
	 */
	public List<SongItemInfo> getList() {
		return list;
	}

	public void setList(List<SongItemInfo> list) {
		this.list = list;
	}

	public void setTotal(long total) {
		this.total = total;
	}
	

	/**
	 * Every field has both a getter and a setter, so instances can also be filled by hand.
	 */
	public static class SongItemInfo implements Serializable{
		
		private static final long serialVersionUID = 1L;
		
		@SerializedName("id")
		private long id;
		
		@SerializedName("name")
		private String name;
		
		@SerializedName("artists")
		private String artists;
		
		@SerializedName("mv_url")
		private String mv_url;
		
		@SerializedName("mv_cover_url")
		private String mv_cover_url;
		
		public long getId() {
			return id;
		}
		
		public void setId(long id) {
			this.id = id;
		}
		
		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
		public String getArtists() {
			return artists;
		}
		
		public void setArtists(String artists) {
			this.artists = artists;
		}
		
		public String getMv_url() {
			return mv_url;
		}
		
		public void setMv_url(String mv_url) {
			this.mv_url = mv_url;
		}
		
		public String getMv_cover_url() {
			return mv_cover_url;
		}
		
		public void setMv_cover_url(String mv_cover_url) {
			this.mv_cover_url = mv_cover_url;
		}


	}
}
