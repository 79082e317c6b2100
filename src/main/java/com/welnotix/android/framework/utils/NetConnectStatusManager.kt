/*
 * Tracks network connectivity for the app and measures overall receive and send rates. initNet
 * reads the package info, starts the speed timer, and registers either a
 * ConnectivityManager.NetworkCallback (API 21 and up) or the CONNECTIVITY_ACTION receiver on older
 * releases. Both paths report to the registered OnNetListener objects through the notify helpers.
 * Connection state lives in the listener list and the set of available networks, and unregister
 * clears both, cancels the timer and removes whichever path initNet registered. Call initNet
 * before unregister, since unregister undoes the registration that initNet chose.
 */
package com.welnotix.android.framework.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.TrafficStats
import android.os.Build
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.sdk.lib.util.CountDownWorker
import com.welnotix.android.sdk.lib.util.LogUtils
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

object NetConnectStatusManager {
    val TAG = "NetConnectStatusManager"
    private val listeners = CopyOnWriteArrayList<OnNetListener>()
    /**
     * Legacy path, registered only below API 21. A connected active network gives onAvailable and
     * then one onCapabilitiesChanged whose type comes from the legacy network type. A disconnected
     * network gives onLost.
     */
    var networkReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                ConnectivityManager.CONNECTIVITY_ACTION -> {
                    val activeNetInfo = getConnectivityManager()?.activeNetworkInfo
                    // With no active network at all, listeners hear onLost.
                    if (activeNetInfo == null) {
                        LogUtils.info(TAG, "广播监听：网络已断开")
                        notifyLost()
                    }
                    activeNetInfo?.let {
                        if (activeNetInfo.isConnected) {
                            LogUtils.info(TAG, "广播监听：网络已连接")
                            notifyAvailable()
                            when (activeNetInfo.type) {
                                ConnectivityManager.TYPE_MOBILE -> {
                                    // 蜂窝网络
                                    notifyCapabilitiesChanged(NetConnectType.MOBILE)
                                }
                                ConnectivityManager.TYPE_WIFI -> {
                                    // wifi
                                    notifyCapabilitiesChanged(NetConnectType.WIFI)
                                }
                                else -> {
                                    // 其它网络类型
                                    notifyCapabilitiesChanged(NetConnectType.OTHER)
                                }
                            }

                        } else {
                            LogUtils.info(TAG, "广播监听：网络已断开")
                            notifyLost()
                        }
                    }
                }
            }
        }
    }
    /**
     * Cached by getConnectivityManager; it stays null if the system service lookup threw, and the
     * lookup is tried again on the next call.
     */
    private var connectivityManager: ConnectivityManager? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Every network reported by onAvailable and not yet lost, so that onLost is only sent when the
     * last network goes away.
     */
    private val availableNetworks = CopyOnWriteArraySet<Network>()
    private var packageInfo: PackageInfo? = null

    private fun getConnectivityManager(): ConnectivityManager? {
        if (connectivityManager == null) {
            try {
                connectivityManager =
                    BaseApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            } catch (e: Exception) {
            }
        }
        return connectivityManager
    }

    fun initNet() {
        packageInfo = getPackageInfo(BaseApplication.appContext)
        startNetSpeedRecoder()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The framework calls this callback for each network that matches the request, so
            // several networks can be tracked at once.
            networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    availableNetworks.add(network)
                    LogUtils.info(TAG, "网络已连接")
                    notifyAvailable()
                }

                override fun onLost(network: Network) {
                    super.onLost(network)
                    availableNetworks.remove(network)
                    // Example: with Wi-Fi and cellular both up, losing Wi-Fi leaves cellular in
                    // the set, so listeners hear nothing; losing cellular afterwards empties the
                    // set and sends onLost.
                    if (availableNetworks.isNotEmpty()) {
                        return
                    }
                    LogUtils.info(TAG, "网络已断开")
                    notifyLost()
                }

                override fun onCapabilitiesChanged(
                    network: Network,
                    capabilities: NetworkCapabilities
                ) {
                    super.onCapabilitiesChanged(network, capabilities)
                    LogUtils.info(TAG, "网络连接改变")
                    // Only networks that the system has validated are reported, so a network that
                    // is connected but not yet validated causes no type change.
                    if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                        return
                    }
                    when {
                        // 是否是WI-FI
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE) -> {
                            notifyCapabilitiesChanged(NetConnectType.WIFI)
                            LogUtils.info(TAG, "当前网络 WIFI")
                        }
                        // 蜂窝网络或以太网
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                            notifyCapabilitiesChanged(NetConnectType.MOBILE)
                            LogUtils.info(TAG, "当前网络 蜂窝网络")
                        }
                        else -> {
                            notifyCapabilitiesChanged(NetConnectType.OTHER)
                            LogUtils.info(TAG, "当前网络 未知网络，包括蓝牙、VPN、LoWPAN")
                        }
                    }
                }
            }
            networkCallback?.let {
                val builder: NetworkRequest.Builder = NetworkRequest.Builder()
                // The request is built with no added transports or capabilities, so the callback
                // sees the networks that match the builder's defaults.
                val networkRequest = builder.build()
                try {
                    getConnectivityManager()?.registerNetworkCallback(networkRequest, it)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            val filter = IntentFilter()
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            // The receiver is registered on the application context, and unregister removes it
            // from the same context.
            BaseApplication.appContext.registerReceiver(networkReceiver, filter)
        }
    }

    /**
     * 网络监听实时回调接口
     */
    interface OnNetListener {
        fun onAvailable()
        fun onCapabilitiesChanged(netConnectType: NetConnectType)
        fun onLost()
    }

    enum class NetConnectType {
        WIFI,
        MOBILE,
        OTHER
    }

    /**
     * 添加网络监听接口
     */
    fun addListener(listener: OnNetListener) {
        // The contains check keeps a listener from being added twice, so it is never notified
        // twice for one event.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * 移除网络监听接口
     */
    fun removeListener(listener: OnNetListener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    /**
     * 清除接口
     */
    fun unregister() {
        // The listener list is a CopyOnWriteArrayList, so the notify loops walk a snapshot, and a
        // listener may remove itself while it is being called.
        listeners.clear()
        availableNetworks.clear()

        // The timer is only cancelled and kept, so a later startNetSpeedRecoder can start the same
        // instance again.
        netSpeedTimer?.cancel()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkCallback?.let {
                getConnectivityManager()?.unregisterNetworkCallback(it)
            }
        } else {
            BaseApplication.appContext.unregisterReceiver(networkReceiver)
        }
    }

    private fun notifyAvailable() {
        for (listener in listeners) {
            listener.onAvailable()
        }
    }

    private fun notifyLost() {
        for (listener in listeners) {
            listener.onLost()
        }
    }

    private fun notifyCapabilitiesChanged(netConnectType: NetConnectType) {
        for (listener in listeners) {
            listener.onCapabilitiesChanged(netConnectType)
        }
    }

    /******************************************************/
    /*****************      网速部分代码    ****************/
    /******************************************************/

    private var netSpeedTimer: CountDownWorker? = null
    private var lastTotalRx = 0L
    private var lastTotalTx = 0L
    private var lastRxTime = 0L
    private var lastTxTime = 0L
    /**
     * Receive rate in KB per second as a string, refreshed on each timer tick and readable from
     * outside but not settable.
     */
    var rxSpeed: String? = "0"
        private set
    var txSpeed: String? = "0"
        private set


    /**
     * 开始记录
     */
    fun startNetSpeedRecoder() {
        // A running timer is cancelled first, so calling this again restarts the one existing
        // instance instead of creating a second timer.
        netSpeedTimer?.cancel()
        if (netSpeedTimer == null) {
            // The worker is given a total of one day in milliseconds and a step of 1000; each
            // onTick updates both rate strings.
            netSpeedTimer = object : CountDownWorker(24 * 60 * 60 * 1000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    rxSpeed = computeRxSpeed()
                    txSpeed = computeTxSpeed()
                }

                override fun onFinish() {

                }

            }
        }
        netSpeedTimer?.start()
    }

    /**
     * 实时获取接收速率
     */
    private fun computeRxSpeed(): String {
        val nowTotalRx = readTotalRxKb()
        val nowTime = System.currentTimeMillis()
        // The KB delta is scaled by 1000 and divided by the elapsed milliseconds, which gives KB
        // per second. Example: 512 KB received over 1000 ms gives 512000/1000 = 512.0. On the
        // first call the baselines are still 0, so the result reflects the total since boot.
        val result = ((nowTotalRx - lastTotalRx) * 1000).toFloat() / (nowTime - lastRxTime)    //毫秒转换
        lastRxTime = nowTime
        lastTotalRx = nowTotalRx
        return result.toString()
    }

    /**
     * 实时获取发送速率
     */
    private fun computeTxSpeed(): String {
        val nowTotalTx = readTotalTxKb()
        val nowTime = System.currentTimeMillis()
        // Uses the same formula as computeRxSpeed on the send totals; it has its own time
        // baseline, so the two rates do not share timestamps.
        val result = ((nowTotalTx - lastTotalTx) * 1000).toFloat() / (nowTime - lastTxTime)    //毫秒转换
        lastTxTime = nowTime
        lastTotalTx = nowTotalTx
        return result.toString()
    }

    /**
     * 获取包的信息
     */
    fun getPackageInfo(context: Context): PackageInfo? {
        var packageInfo: PackageInfo? = null
        try {
            val packageManager = context.applicationContext?.packageManager
            packageInfo = packageManager?.getPackageInfo(
                context.packageName, 0
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return packageInfo
    }

    fun getAppUid(): Int {
        if (packageInfo == null) {
            packageInfo = getPackageInfo(BaseApplication.appContext)
        }
        // Returns 0 when the package info or its applicationInfo could not be read.
        return packageInfo?.applicationInfo?.uid ?: 0
    }

    fun readTotalRxKb(): Long {
        try {
            // The value is truncated to whole KB. If TrafficStats reports UNSUPPORTED (-1),
            // integer division gives -1/1024 = 0.
            return TrafficStats.getTotalRxBytes() / 1024
        } catch (e: Exception) {
            e.printStackTrace()
            return 0
        }
    }

    fun readTotalTxKb(): Long {
        try {
            return TrafficStats.getTotalTxBytes() / 1024

        } catch (e: Exception) {
            e.printStackTrace()
            return 0
        }
    }
}
