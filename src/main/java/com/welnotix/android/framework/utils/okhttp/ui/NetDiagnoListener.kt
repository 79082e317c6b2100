/*
 * A callback contract for reporting network diagnosis log lines, details and the final connection
 * result.
 */
package com.welnotix.android.framework.utils.okhttp.ui

/**
 * 网络诊断回调接口
 *
 */
interface NetDiagnoListener {

    fun onDiagnoLog(log: String?)

    fun onDiagnoDetail(log: String?)

    /**
     * 连接结果
     */
    fun onConnectionResult(isDomainParseOk: Boolean, isSocketConnected: Boolean)
}
