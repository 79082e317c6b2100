/*
 * Typed DataResult whose "data" object is parsed as an AccountInfo.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.AccountInfo;

/**
 * 账号信息
 */
public class AccountInfoResult extends DataResult<AccountInfo> {
    private static final long serialVersionUID = 1L;

}
