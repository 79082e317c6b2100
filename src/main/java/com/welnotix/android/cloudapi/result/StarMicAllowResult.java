/*
 * Holds two boolean flags, allow and follow, from a mic permission response. Each has a plain
 * getter and setter.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

public class StarMicAllowResult extends BaseResult{

	private boolean allow;
	
	private boolean follow;

	public boolean isAllow() {
		return allow;
	}

	public boolean isFollow() {
		return follow;
	}

	public void setAllow(boolean allow) {
		this.allow = allow;
	}

	public void setFollow(boolean follow) {
		this.follow = follow;
	}
	
}
