/*
 * Binds the generic list result to LaunchImageData elements, adding no fields.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.LaunchImageData;

/**
 * 启动图
 */
public class LaunchImageResult extends DataListResult<LaunchImageData> {
    private static final long serialVersionUID = 1L;

}
