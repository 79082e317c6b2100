/*
 * Holds one captured network request as a Serializable record: its id, start and end times,
 * address, method, and request and response sizes. Helpers test whether the address contains some
 * text and classify the method as GET or POST without regard to case.
 */
package com.welnotix.android.framework.utils.okhttp.data

import android.text.TextUtils
import java.io.Serializable

class NetworkRecord:Serializable {
    /**
     * 请求id
     */
    var requestId: String? = null

    /**
     * 请求开始时间
     */
    var startTime: Long = 0

    /**
     * 请求结束时间
     */
    var endTime: Long = 0

    /**
     * 请求的地址
     */
    var url: String? = null

    /**
     * 请求方法
     */
    var method: String? = null

    /**
     * 请求的数据大小
     */
    var requestLength: Long = 0

    /**
     * 响应的数据大小
     */
    var responseLength: Long = 0

    /**
     * 请求url是否isContains响应字符串
     */
    fun urlContains(
            response: String?
    ): Boolean {
        return url != null && !TextUtils.isEmpty(url) && url!!.contains(response!!)
    }

    /**
     * Lowercases method before comparing, so "GET", "Get" and "get" all give true. A null method
     * gives false.
     */
    val isGet: Boolean
        get() {
            if (method != null) {
                val typeToLowerCase = method!!.toLowerCase()
                if (TextUtils.equals(GET_METHOD, typeToLowerCase)) {
                    return true
                }
            }
            return false
        }
    /**
     * Follows the same rule as isGet against "post", so "POST" gives true and a null method gives
     * false.
     */
    val isPost: Boolean
        get() {
            if (method != null) {
                val typeToLowerCase = method!!.toLowerCase()
                if (TextUtils.equals(POST_METHOD, typeToLowerCase)) {
                    return true
                }
            }
            return false
        }

    companion object {
        private const val GET_METHOD = "get"
        private const val POST_METHOD = "post"
    }
}
