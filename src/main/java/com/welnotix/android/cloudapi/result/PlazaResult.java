/*
 * Plaza response, typed as a DataResult carrying one PlazaData.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.PlazaData;

/**
 * 广场
 */
public class PlazaResult extends DataResult<PlazaData> {
    private static final long serialVersionUID = 1L;

}
