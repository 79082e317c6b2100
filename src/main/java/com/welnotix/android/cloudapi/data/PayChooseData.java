/*
 * Plain mutable model for one selectable price entry: a price kept as a String, a selected flag, a
 * gift-tip flag with its text, and a type that is NORMAL_ITEM or EDITTEXT_ITEM.
 */
package com.welnotix.android.cloudapi.data;

import java.io.Serializable;

public class PayChooseData implements Serializable {

	private String price;
	private boolean selected;
	public static final int NORMAL_ITEM = 1;
    public static final int EDITTEXT_ITEM = 2;
	/**
	 * Starts as NORMAL_ITEM; setType stores any int without checking it against the two constants.
	 */
	private int type = NORMAL_ITEM;
	private boolean showGiftTip;
	private String tipText;

	public String getPrice() {
		return price;
	}

	public String getTipText() {
		return tipText;
	}

	public int getType() {
		return type;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isShowGiftTip() {
		return showGiftTip;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setShowGiftTip(boolean showGiftTip) {
		this.showGiftTip = showGiftTip;
	}

	public void setTipText(String tipText) {
		this.tipText = tipText;
	}

	public void setType(int type) {
		this.type = type;
	}

}
