/*
 * Star timed-PK info, typed as a DataListResult of StarTimePKInfoBean entries.
 */
package com.welnotix.android.cloudapi.result;



/**
 * 主播限时 PK 信息
 */
public class StarTimePKInfoResult extends DataListResult<StarTimePKInfoBean> {
    private static final long serialVersionUID = 1L;

}
