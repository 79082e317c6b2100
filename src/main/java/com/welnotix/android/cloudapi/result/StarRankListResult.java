/*
 * Star ranking list, typed as a DataListResult of the shared StarRank model.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.StarRank;

/**
 * 主播排行
 */
public class StarRankListResult extends DataListResult<StarRank> {
    private static final long serialVersionUID = 1L;

}
