/*
 * Carries hideParty as an int and msgId and msgType as strings, each bound by @SerializedName to a
 * JSON key of the same name. The fields are declared after their accessors, which does not change
 * behavior.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PPExtraData implements Serializable {
	private static final long serialVersionUID = -6154388593486000296L;

	public int getHideParty() {
		return hideParty;
	}

	public void setHideParty(int hideParty) {
		this.hideParty = hideParty;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	@SerializedName("hideParty")
	private int hideParty;

	@SerializedName("msgId")
	private String msgId;

	@SerializedName("msgType")
	private String msgType;
}
