/*
 * Binds the generic list result to FamilyStar elements, adding no fields.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.FamilyStar;

/**
 * 家族明星列表
 */
public class FamilyStarListResult extends DataListResult<FamilyStar> {
    private static final long serialVersionUID = 1L;

}
