/*
 * Adds no fields; only BaseResult's code and messages are used.
 */
package com.welnotix.android.sdk.lib.request;



/**
 * 是否是专家（师父）
 */
public class IsMasterResult extends BaseResult {
    private static final long serialVersionUID = 1L;

}
