/*
 * Binds DataResult to PersonInfoData and adds only a fixed serialVersionUID.
 */
package com.welnotix.android.cloudapi.data;

import com.welnotix.android.cloudapi.result.DataResult;

/**
 * 个人资料
 */
public class PersonInfoResult extends DataResult<PersonInfoData> {
    private static final long serialVersionUID = 1L;

}
