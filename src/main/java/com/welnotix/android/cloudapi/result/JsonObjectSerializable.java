/*
 * Result with an int read from the JSON key "state" and a separate string that is set through
 * setString.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class JsonObjectSerializable extends BaseResult {

	private static final long serialVersionUID = 711494355961955129L;

	@SerializedName("state")
	private int mState;
	private String mString;

	public int getState() {
		return mState;
	}

	public String getString() {
		return mString;
	}

	public void setState(int state) {
		mState = state;
	}

	public void setString(String string) {
		mString = string;
	}
	
}
