/*
 * DataListResult typed to FamilyMemberData, one element per family member.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.FamilyMemberData;

/**
 * 家族成员列表
 */
public class FamilyMemberListResult extends DataListResult<FamilyMemberData> {
    private static final long serialVersionUID = 1L;

}
