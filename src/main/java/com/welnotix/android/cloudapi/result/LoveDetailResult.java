/*
 * Carries a user's standing in a love group as parsed by Gson from a server reply, on top of
 * whatever BaseResult holds. Fields without @SerializedName keep snake_case names such as
 * guard_price and next_intimate_value, which under Gson's default naming match the JSON keys
 * exactly. The getters and setters only pass values through.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class LoveDetailResult extends BaseResult{

	/**
	 * Read from the key "describe", while the accessors call it desc.
	 */
	@SerializedName("describe")
	private String desc;
	/**
	 * Held as float, so a price such as 9.9 keeps its fraction but is rounded to single precision.
	 */
	private float guard_price;
	private int level;
	/**
	 * The intimacy counters come straight from the JSON; none is computed from the others in this
	 * class.
	 */
	private long intimate_value;
	private long next_intimate_value;
	private long total_intimate_value;
	private boolean exist_love_group;
	private boolean is_member;
	private int member_count;
	private boolean is_guard;
	private long day_add_intimate_value;
	private String nick_name;
	private String name;
	
	/**
	 * Taken from "join_group_time", so despite the generic name it is the join time reported by
	 * the server, in whatever unit the server uses.
	 */
	@SerializedName("join_group_time")
	private long timeStamp;

	public String getDesc() {
		return desc;
	}

	public float getGuard_price() {
		return guard_price;
	}

	public int getLevel() {
		return level;
	}

	public long getIntimate_value() {
		return intimate_value;
	}

	public long getNext_intimate_value() {
		return next_intimate_value;
	}

	public long getTotal_intimate_value() {
		return total_intimate_value;
	}

	public boolean isExist_love_group() {
		return exist_love_group;
	}

	public boolean isIs_member() {
		return is_member;
	}

	public int getMember_count() {
		return member_count;
	}

	public boolean isIs_guard() {
		return is_guard;
	}

	public long getDay_add_intimate_value() {
		return day_add_intimate_value;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setGuard_price(float guard_price) {
		this.guard_price = guard_price;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setIntimate_value(long intimate_value) {
		this.intimate_value = intimate_value;
	}

	public void setNext_intimate_value(long next_intimate_value) {
		this.next_intimate_value = next_intimate_value;
	}

	public void setTotal_intimate_value(long total_intimate_value) {
		this.total_intimate_value = total_intimate_value;
	}

	public void setExist_love_group(boolean exist_love_group) {
		this.exist_love_group = exist_love_group;
	}

	public void setIs_member(boolean is_member) {
		this.is_member = is_member;
	}

	public void setMember_count(int member_count) {
		this.member_count = member_count;
	}

	public void setIs_guard(boolean is_guard) {
		this.is_guard = is_guard;
	}

	public void setDay_add_intimate_value(long day_add_intimate_value) {
		this.day_add_intimate_value = day_add_intimate_value;
	}

	public String getNick_name() {
		return nick_name;
	}

	public String getName() {
		return name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	
}
