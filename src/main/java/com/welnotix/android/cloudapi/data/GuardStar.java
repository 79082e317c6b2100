/*
 * A guard star record filled by Gson from the annotated keys, while the unannotated fields use
 * their own names as keys. The getters mostly return fields raw. The nickname passes through
 * StringUtils.nullToEmpty, and the picture and finance pass through ReflectUtils.getOrCreate. The
 * visitor count has two readers: getVisiterCount returns the value after
 * APIConfig.computeRetryDelay, and getRealVisiterCount returns it as received.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.sdk.lib.util.ReflectUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;

public class GuardStar implements Serializable {
	private static final long serialVersionUID = 3696223395564371677L;
	@SerializedName("id")
	private long id;
	@SerializedName("nick_name")
	private String nickName;
	@SerializedName("pic")
	private String pic;
	@SerializedName("finance")
	private Finance finance;
	/**
	 * Here live maps to a boolean, whereas Guard reads the same key as an int and compares it with
	 * 1.
	 */
	@SerializedName("live")
	private boolean isLive;
	/**
	 * The JSON key is v_type. The setter is named setmVtype and the getter getVtype.
	 */
	@SerializedName("v_type")
	private int mVtype;
	@SerializedName("timestamp")
	private long timeStamp;
	/**
	 * The JSON key is expire. The value is returned as a raw long, and no unit is applied here.
	 */
	@SerializedName("expire")
	private long expireTime;
	/**
	 * The JSON key is visiter_count.
	 */
	@SerializedName("visiter_count")
	private int visiterCount;
	@SerializedName("room")
	private long roomId;
	@SerializedName("live_type")
	private int liveType;
	/**
	 * This has no annotation, so its JSON key is "showing", and it can also be changed through
	 * setShowing.
	 */
	private boolean showing;

	/**
	 * These snake-case fields use their own names as JSON keys, so renaming one would stop it
	 * being filled.
	 */
	private int heat;
	private int extension_type;
	private long extension_room_id;

	private int multi_room_extension_type;


	public long getExpireTime() {
		return expireTime;
	}
	
	public long getId() {
		return id;
	}
	
	/**
	 * This goes through StringUtils.nullToEmpty instead of returning the field directly, the same
	 * way Guard.getNickName does.
	 */
	public String getNickName() {
		return StringUtils.nullToEmpty(nickName);
	}
	
	public String getPic() {
		return ReflectUtils.getOrCreate(pic, String.class);
	}
	
	public Finance getFinance() {
        return ReflectUtils.getOrCreate(finance, Finance.class);
	}
	
	public boolean isLive() {
		return isLive;
	}
	
	public int getVtype() {
		return mVtype;
	}
	
	public long getTimeStamp() {
		return timeStamp;
	}
	
	public int getVisiterCount() {
		// The stored count is passed through APIConfig.computeRetryDelay, so the result can differ
		// from the received value that getRealVisiterCount returns.
		return APIConfig.computeRetryDelay(this.visiterCount);
	}
	
	public int getRealVisiterCount() {
		return this.visiterCount;
	}
	
	public long getRoomId() {
		return this.roomId;
	}

	public boolean isShowing() {
		return showing;
	}

	public void setShowing(boolean showing) {
		this.showing = showing;
	}

	public int getExtension_type() {
		return extension_type;
	}

	public long getExtension_room_id() {
		return extension_room_id;
	}

	public void setExtension_room_id(long extension_room_id) {
		this.extension_room_id = extension_room_id;
	}

	public void setmVtype(int mVtype) {
		this.mVtype = mVtype;
	}

	public int getLiveType() {
		return liveType;
	}

	public int getHeat() {
		return heat;
	}

	public void setExtension_type(int extension_type) {
		this.extension_type = extension_type;
	}

	public int getMulti_room_extension_type() {
		return multi_room_extension_type;
	}

	public void setHeat(int heat) {
		this.heat = heat;
	}

	public void setMulti_room_extension_type(int multi_room_extension_type) {
		this.multi_room_extension_type = multi_room_extension_type;
	}
}
