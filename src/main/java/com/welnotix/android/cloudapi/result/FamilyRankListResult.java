/*
 * DataListResult typed to FamilyRank, one element per ranked family.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.FamilyRank;

/**
 * 家族排行榜
 */
public class FamilyRankListResult extends DataListResult<FamilyRank> {
    private static final long serialVersionUID = 1L;

}
