/*
 * DataListResult typed to CashRecordData, one element per withdrawal record.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.CashRecordData;

/**
 * 提现记录
 */
public class CashRecordResult extends DataListResult<CashRecordData> {
    private static final long serialVersionUID = 1L;

}
