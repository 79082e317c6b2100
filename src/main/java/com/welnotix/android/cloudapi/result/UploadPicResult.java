/*
 * Image upload reply; it declares nothing beyond BaseResult's own fields.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 上传图片
 */
public class UploadPicResult extends BaseResult {
    private static final long serialVersionUID = 1L;

}
