/*
 * Groups static checks used across the app. They test whether an Activity, Fragment or Dialog's
 * host is still alive or focused, resolving the host through ActivityManager.getActivity. They
 * also test whether a server result carries a message to toast, null and empty input, debug-mode
 * environment index mapping, and whether a search keyword looks like a numeric id followed by a
 * suffix. Apart from the side effects of normalizeIndex, the functions keep no state.
 */
package com.welnotix.android.framework.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.utils.okhttp.utils.DnsFactory
import com.welnotix.android.sdk.lib.http.HttpRequest
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.util.EnvironmentUtils

object CheckUtils {

    @JvmStatic
    fun isActivityValid(context: Context?): Boolean {
        val activity = ActivityManager.getActivity(context)
        return null != activity && !activity.isFinishing
    }

    @JvmStatic
    fun isDestroyed(context: Any?): Boolean {
        // A Fragment is judged only by isDetached, and a Dialog by its context's Activity. Any
        // other type counts as not destroyed.
        if (context is Activity && context.isFinishing) {
            return true
        } else if (context is Fragment && context.isDetached) {
            return true
        } else if (context is Dialog) {
            val activity = ActivityManager.getActivity(context.getContext())
            if (null != activity && activity.isFinishing) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun checkResult(resultObj: Any?): Boolean {
        // A non-empty server message is shown as a toast and makes the check fail. Null input, or
        // input that is not a BaseResult, passes.
        if (null != resultObj && resultObj is BaseResult) {
            if (!TextUtils.isEmpty(resultObj.getServerMsg())) {
                PromptUtils.showToast(resultObj.getServerMsg())
                return false
            }
        }
        return true
    }

    /**
     * 判空
     */
    @JvmStatic
    fun isEmpty(data: Collection<*>?): Boolean {
        return null == data || data.size == 0
    }

    /**
     * 判空
     */
    @JvmStatic
    fun isNull(data: Any?): Boolean {
        return null == data
    }

    /**
     * Normalize environment selection index.
     * - Index 1 enables the DNS flag, resets the HTTP client and is mapped to 0.
     * - Indexes above 1 are shifted down by one.
     */
    @JvmStatic
    fun normalizeIndex(idx: Int): Int {
        // In debug mode only, 0 stays 0, 1 turns on the DNS flag, resets the HTTP client and
        // becomes 0, 2 becomes 1, and 3 becomes 2. Other builds return idx unchanged.
        return if (EnvironmentUtils.Config.isDebugMode()) {
            var normalized = idx
            if (normalized == 1) {
                DnsFactory.setQaEnabled(true)
                HttpRequest.resetClient()
                normalized = 0
            }
            if (normalized > 1) normalized - 1 else normalized
        } else {
            idx
        }
    }

    @JvmStatic
    fun getEnvironmentFlag(): Int {
        return if (EnvironmentUtils.Config.isDebugMode()) {
            0
        } else {
            1
        }
    }

    /**
     * 检查当前页面是否获取焦点
     */
    fun isWindowFocused(context: Context?): Boolean {
        val activity = ActivityManager.getActivity(context)
        return null != activity && activity.hasWindowFocus()
    }

    /**
     * Anchored at the start, so it matches only leading digits.
     */
    val DIGITS_PATTERN = "^\\d+".toRegex()

    /**
     * Check if a keyword starts with an integer between 1_000_000 and 999_999_999,
     * is not exactly that number, and has at least 4 characters left
     * after the leading digits are removed.
     */
    fun isValidId(keyword: String?): Boolean {
        if (keyword.isNullOrEmpty()) return false

        val digitsMatch = DIGITS_PATTERN.find(keyword, 0)
        if (digitsMatch != null) {
            // toIntOrNull yields null for ten or more digits, which fails the check. Example:
            // "12345678abcd" gives 12345678, which is in range and not the whole keyword. Removing
            // the leading digits leaves "abcd", four characters, so the result is true.
            val id = digitsMatch.value.toIntOrNull()
            if (id != null && id in 1_000_000..999_999_999 && id.toString() != keyword) {
                val idStr = keyword.replace(DIGITS_PATTERN, "")
                return idStr.length >= 4
            }
        }

        return false
    }
}
