/*
 * Adds no fields or behavior; it is only a distinct type over BaseResult.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 不带 data 的结果基类（静态资源列表等直接在根上放字段的接口）
 */
public class BadgeResult extends BaseResult {
    private static final long serialVersionUID = 1L;
}
