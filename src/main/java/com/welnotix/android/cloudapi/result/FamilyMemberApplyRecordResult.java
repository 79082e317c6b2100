/*
 * DataListResult typed to FamilyMemberApplyRecord, one element per membership application by the
 * current user.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.FamilyMemberApplyRecord;

/**
 * 当前用户的入会申请记录
 */
public class FamilyMemberApplyRecordResult extends DataListResult<FamilyMemberApplyRecord> {
    private static final long serialVersionUID = 1L;

}
