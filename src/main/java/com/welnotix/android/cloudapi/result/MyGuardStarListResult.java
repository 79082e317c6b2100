/*
 * Reads guard star entries from the "items" key into its own list and hands that list to the
 * parent DataListResult on each read.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.GuardStar;

import java.util.ArrayList;
import java.util.List;

public class MyGuardStarListResult extends DataListResult<GuardStar> {

	private static final long serialVersionUID = 1820559134752543720L;

	@SerializedName("items")
	private List<GuardStar> mDataList;

	/**
	 * Creates an empty list if "items" was missing, then passes the same instance to
	 * super.setDataList on every call before returning it.
	 */
	@Override
	public List<GuardStar> getDataList() {
		if (mDataList == null){
			mDataList = new ArrayList<GuardStar>();
		}
		super.setDataList(mDataList);
		return mDataList;
	}
}
