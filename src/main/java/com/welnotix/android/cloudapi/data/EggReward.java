/*
 * Gson model for one reward: the JSON key 'id' maps to key and 'img' maps to pic, while 'count'
 * and 'desc' keep their names. Parsing goes by the SerializedName annotation, so a field can be
 * renamed only while its annotation stays the same.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.ReflectUtils;

/**
 * Every getter passes its field through ReflectUtils.getOrCreate, while the setters store values
 * unchanged.
 */
public class EggReward {
	@SerializedName("id")
	private String key;
	/**
	 * count is typed String, so whoever reads it must parse it before doing any numeric work.
	 */
	@SerializedName("count")
	private String count;
	@SerializedName("img")
	private String pic;
	@SerializedName("desc")
	private String desc;
	
	public String getCount() {
		return ReflectUtils.getOrCreate(this.count, String.class);
	}
	public String getDesc() {
		return ReflectUtils.getOrCreate(this.desc, String.class);
	}
	public String getKey() {
		return ReflectUtils.getOrCreate(this.key, String.class);
	}
	public String getPic() {
		return ReflectUtils.getOrCreate(this.pic, String.class);
	}
	public void setCount(String count) {
		this.count = count;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	
}
