package com.welnotix.android.framework.utils.okhttp.utils

import com.welnotix.android.sdk.lib.util.LogUtils
import okhttp3.Dns
import java.net.InetAddress

/**
 * DNS used by the http client. In QA mode every lookup is logged, to check which address a test
 * device resolved.
 */
object DnsFactory {
    private const val TAG = "DnsFactory"

    @Volatile
    private var qaEnabled = false

    @JvmStatic
    fun setQaEnabled(enabled: Boolean) {
        qaEnabled = enabled
    }

    @JvmStatic
    fun createDns(): Dns = object : Dns {
        override fun lookup(hostname: String): List<InetAddress> {
            val result = Dns.SYSTEM.lookup(hostname)
            if (qaEnabled) {
                LogUtils.info(TAG, "$hostname -> ${result.joinToString { it.hostAddress ?: "" }}")
            }
            return result
        }
    }
}
