/*
 * Carries day, second and bean totals as longs inside a DataResult typed to its Data class; each
 * total has a getter but no setter and reads 0 when its key is missing.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BrokerStarsTotalResult extends DataResult<BrokerStarsTotalResult.Data>
{

	private static final long serialVersionUID = 7077891422343490332L;

	public static class Data implements Serializable
	{

		private static final long serialVersionUID = 7382206546206818312L;

		@SerializedName("day_total")
    	private long mDayTotal;

		@SerializedName("second_total")
    	private long mSecondTotal;

		@SerializedName("bean_total")
    	private long mBeanTotal;
    	
    	public long getBeanTotal() {
			return mBeanTotal;
		}
    	
    	public long getDayTotal() {
			return mDayTotal;
		}
    	
    	public long getSecondTotal() {
			return mSecondTotal;
		}
    	
    }

    
}
