/*
 * Describes one reward whose type string decides which field holds its amount; getRealValue turns
 * that field into text and getRealId gives the gift id.
 */
package com.welnotix.android.sdk.lib.request;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class StarPacketResult extends BaseResult {

	@SerializedName("day")
	private int day;
	@SerializedName("gift_id")
	private int gift_id;
	@SerializedName("money")
	private BigDecimal money;
	@SerializedName("spall")
	private BigDecimal spall;
	@SerializedName("type")
	private String type;
	@SerializedName("v")
	private int value;

	public int getDay() {
		return day;
	}

	public int getGift_id() {
		return gift_id;
	}

	public BigDecimal getMoney() {
		return money;
	}

	/**
	 * Returns gift_id for any non-null type; a null type throws NullPointerException at the
	 * switch.
	 */
	public int getRealId() {

		switch (type) {
		case "GIFT":
		case "WEEK_STAR":
			return gift_id;
		default:
			return gift_id;
		}
	}

	/**
	 * Chooses the field by type: GIFT, WEEK_STAR, EXP and unknown types use value, CAR and VIP use
	 * day (day 30 gives "30"), and SPALL and CASH use their BigDecimal, or an empty string if it
	 * is null; a null type throws NullPointerException.
	 */
	public String getRealValue() {

		switch (type) {
		case "GIFT":
		case "WEEK_STAR":
		case "EXP":
			return "" + value;
		case "CAR":
		case "VIP":
			return "" + day;
		case "SPALL":

			return spall != null ? spall.toString() : "";
		case "CASH":

			return money != null ? money.toString() : "";
		default:
			return "" + value;
		}
	}

	public BigDecimal getSpall() {
		return spall;
	}

	public String getType() {
		return type;
	}

	public int getValue() {
		return value;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setGift_id(int gift_id) {
		this.gift_id = gift_id;
	}

	public void setMoney(BigDecimal money) {
		this.money = money;
	}

	public void setSpall(BigDecimal spall) {
		this.spall = spall;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
