/*
 * Holds four Gson-mapped values from a command response: exp, gift_id, qty and a type string, each
 * with a getter and a setter.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class TakeCommandResult extends BaseResult {

	/**
	 * Java serialization compares this id when reading an instance back. Keep it unchanged unless
	 * the field layout changes in an incompatible way.
	 */
	private static final long serialVersionUID = 9014703964424140296L;
	@SerializedName("exp")
	private int exp;
	@SerializedName("gift_id")
	private int gift_id;
	@SerializedName("qty")
	private int qty;
	@SerializedName("type")
	private String type;
	public int getExp() {
		return exp;
	}
	public int getGift_id() {
		return gift_id;
	}
	public int getQty() {
		return qty;
	}
	public String getType() {
		return type;
	}
	public void setExp(int exp) {
		this.exp = exp;
	}
	public void setGift_id(int gift_id) {
		this.gift_id = gift_id;
	}
	public void setQty(int qty) {
		this.qty = qty;
	}
	public void setType(String type) {
		this.type = type;
	}
}
