/*
 * DataListResult typed to CuteNum, one element per listed 萌号.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.CuteNum;

/**
 * 萌号列表
 */
public class CuteNumListResult extends DataListResult<CuteNum> {
    private static final long serialVersionUID = 1L;

}
