/*
 * Binds to a service that exposes an IBinderPool and hands out per-feature binders from it by
 * integer code. connectService binds and remembers the service class. onServiceConnected wraps the
 * returned binder, links a death recipient, and for the tools preloading service pushes the
 * current connect server type to the tools binder. When the pool dies, the recipient clears it and
 * rebinds the last class, so queryBinder returns null until the service reconnects. BinderPoolImpl
 * is the service-side implementation that maps each code to a new binder object.
 */
package com.welnotix.android.aidl

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Process
import android.os.RemoteException
import com.welnotix.android.IBinderPool
import com.welnotix.android.IToolsAidlInterface
import com.welnotix.android.framework.ShowConfig
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.service.ToolsPreloadingervice

class RemoteBinderPool private constructor(context: Context) {

    companion object {
        const val TAG = "tools_RemoteBinderPool"
        /**
         * Codes 1 to 4 select the tools, main, network and lianmai binders in BinderPoolImpl.
         */
        const val BINDER_CODE_TOOLS = 1
        const val BINDER_CODE_MAIN = 2
        const val BINDER_CODE_NET = 3
        const val BINDER_CODE_LIANMAI = 4
        @Volatile
        private var instance: RemoteBinderPool? = null

        /**
         * Double-checked locking on the class gives one instance per process. Only the first
         * caller's context is used, and later ones are ignored.
         */
        @JvmStatic
        fun getInstance(context: Context): RemoteBinderPool? {
            if (instance == null) {
                synchronized(RemoteBinderPool::class.java) {
                    if (instance == null) {
                        instance = RemoteBinderPool(context)
                    }
                }
            }
            return instance
        }
    }

    private val tag = "RemoteBinderPool"
    private var binderPool: IBinderPool? = null
    /**
     * Only the application context is kept, so the singleton holds no Activity.
     */
    private val context: Context = context.applicationContext
    /**
     * The last class passed to connectService; the death recipient rebinds to it.
     */
    var serviceClass: Class<*>? = null






    /**
     * 连接binderService服务
     *
     * onServiceConnected回调的时候，获取到了IBinder，便可以通过IBinder实现远程进程级别的IPC通信
     */
    @Synchronized
    fun connectService(clazz: Class<*>){
        val intent = Intent(context, clazz)
        serviceClass = clazz
        try {
            // A false result from bindService is only logged, and exceptions are caught and
            // logged, so callers get no failure signal.
            val success =
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            LogUtils.info(
                tag,
                "connectBinderPoolService = " + clazz.simpleName + " " + if (success) "success" else "failed"
            )
        } catch (e : Exception) {
            LogUtils.logThrowable(tag, e)
        }
    }

    /**
     * 查询binder
     */
    fun queryBinder(binderCode: Int): IBinder? {
        // Returns null when the pool is not connected, when the pool returns no binder for the
        // code, or when the binder fails the ping or liveness check.
        var binder: IBinder? = null
        try {
            if (null != binderPool) {
                // 分别向binder池请求各自所需的IBinder
                // ToolsServiceBinder，MainServiceBinder，NetRequestBinder
                binder = binderPool!!.queryBinder(binderCode)
                if (binder == null) {
                    return binder
                }
                try {
                    if (!binder.pingBinder() || !binder.isBinderAlive()) {
                        binder = null
                    }
                } catch (e: Exception) {
                    LogUtils.logStackTrace(e)
                }

            }
        } catch (e: Exception) {
            LogUtils.logStackTrace(e)
        }
        return binder
    }

    private fun selectToolsService() {
        try {
            // Goes through the singleton, which is this same object once created. If the query
            // returns null, asInterface gives null, setMode throws, and the catch logs it.
            val toolsAIDL = RemoteBinderPool.getInstance(context)
            val itai = IToolsAidlInterface.Stub.asInterface(
                toolsAIDL!!.queryBinder(
                    BINDER_CODE_TOOLS
                )
            )
            itai.setMode(ShowConfig.getConnectServerType())
            LogUtils.info(tag, "toolsServiceSelect = " + ShowConfig.getConnectServerType())
        } catch (e: Exception) {
            LogUtils.logException("exceptionStackTrace", e, true)
        }
    }

    private val deathRecipient = object : IBinder.DeathRecipient {
        override fun binderDied() {
            // Unlinks from the dead binder and clears the pool before rebinding, so queryBinder
            // returns null in the meantime.
            binderPool?.let { pool ->
                pool.asBinder()?.unlinkToDeath(this, 0)
            }
            binderPool = null
            // 重新连接
            if (serviceClass != null)
                connectService(serviceClass!!)
            else connectService(ToolsPreloadingervice::class.java)
        }

    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            LogUtils.info(tag, "onServiceConnected binder  " + name.className + " 获取成功")
            binderPool = IBinderPool.Stub.asInterface(service)
            try {
                // 给binder设置死亡代理
                binderPool?.asBinder()!!.linkToDeath(deathRecipient, 0)
            } catch (e: Exception) {
                LogUtils.logException("exceptionStackTrace", e, true)
            }
            if (name.className.endsWith("ToolsPreloadingervice")) {
                // 刷新数据
                selectToolsService()
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            LogUtils.info(tag, "onServiceDisconnected = " + name.className)
        }
    }

    // 杀死tools所在进程
    fun killToolsProcess() {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        if (activityManager != null) {
            // Kills only the first running process whose name contains ":tools". If the list is
            // null or no name matches, nothing happens.
            val processes = activityManager.runningAppProcesses
            if (processes != null) {
                var pid = -1
                for (processInfo in processes) {
                    // 找到该进程
                    if (processInfo.processName.contains(":tools")) {
                        pid = processInfo.pid
                        break
                    }
                }
                if (pid != -1) {
                    // 暴力杀死进程
                    Process.killProcess(pid)
                }
            }
        }
    }


    /**
     * 类似于Android的ServiceManager，对binder池集中进行管理
     */
    class BinderPoolImpl(private val context: Context) : IBinderPool.Stub() {

        @Throws(RemoteException::class)
        override fun queryBinder(binderCode: Int): IBinder {
            var binder: IBinder? = null

            LogUtils.info("tools_RemoteBinderPool" , "queryBinder binderCode: " + binderCode )

            // Each query builds a new binder object, so state such as a heartbeat loop is not
            // shared between two queries for the same code. A code outside 1 to 4 leaves binder
            // null, and the non-null assertion throws.
            when (binderCode) {

                BINDER_CODE_TOOLS -> {
                    binder = ToolsServiceBinder(context)
                }
                BINDER_CODE_MAIN -> binder = MainServiceBinder()
                BINDER_CODE_NET -> binder = NetRequestBinder()
                BINDER_CODE_LIANMAI -> binder = LianmaiServiceBinder()
                else -> {

                }
            }

            return binder!!
        }

    }




}
