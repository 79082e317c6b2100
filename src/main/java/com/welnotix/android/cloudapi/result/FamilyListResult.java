/*
 * DataListResult typed to FamilyData, one element per family in the list.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.FamilyData;

/**
 * 家族列表
 */
public class FamilyListResult extends DataListResult<FamilyData> {
    private static final long serialVersionUID = 1L;

}
