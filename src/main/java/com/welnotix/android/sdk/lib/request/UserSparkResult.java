/*
 * Adds the spark_rank integer to a data result whose payload type is DebugRoomResult.Data.
 */
package com.welnotix.android.sdk.lib.request;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.result.DebugRoomResult;

public class UserSparkResult extends com.welnotix.android.cloudapi.result.DataResult<DebugRoomResult.Data> {

	@SerializedName("spark_rank")
	private int spark_rank;

	public int getSparkRank() {
		return spark_rank;
	}

}
