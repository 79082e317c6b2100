/*
 * DataListResult typed to FamilyApply, one element per membership application.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.FamilyApply;

/**
 * 入会申请列表
 */
public class FamilyApplyListResult extends DataListResult<FamilyApply> {
    private static final long serialVersionUID = 1L;

}
