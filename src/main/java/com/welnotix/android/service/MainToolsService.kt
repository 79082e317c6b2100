/*
 * Bound service whose onBind logs the process id and returns a new RemoteBinderPool.BinderPoolImpl
 * built on the base context, so each bind hands out a binder pool.
 */
package com.welnotix.android.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.Process
import android.util.Log
import com.welnotix.android.aidl.RemoteBinderPool

/**
 * 辅助的binder服务，绑定时返回binder连接池
 */
class MainToolsService : Service(){


    val logTag : String = "MainToolsService"


    override fun onBind(intent: Intent): IBinder {
        Log.d(logTag,"MainToolsService onBind pid = ${Process.myPid()}")
        return RemoteBinderPool.BinderPoolImpl(baseContext)
    }

}
