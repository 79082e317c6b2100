/*
 * Service that, when created, connects RemoteBinderPool to MainToolsService and starts resource
 * preloading, and on bind returns a binder pool the same way MainToolsService does. onCreate calls
 * super first, then the connection, then runTask. The start and destroy callbacks only log and
 * defer to the base class, so start requests get the default return value.
 */
package com.welnotix.android.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.welnotix.android.aidl.RemoteBinderPool
import com.welnotix.android.framework.ShowConfig
import com.welnotix.android.framework.utils.FileCheckUtils
import com.welnotix.android.game.util.GameResManager
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.GiftDownLoadManager
import com.welnotix.android.utils.ImageSaveUtil
import com.welnotix.android.utils.ResDownLoadManager

/**
 * 用于预加载资源、下载资源的service
 */


class ToolsPreloadingervice : Service() {

    private val logTag = "RemoteBinderPool"


    override fun onBind(intent: Intent): IBinder? {
        LogUtils.info(logTag, "ToolsPreloadingervice onBind ")
        return RemoteBinderPool.BinderPoolImpl(baseContext)
    }

    override fun onCreate() {
        super.onCreate()
        RemoteBinderPool.getInstance(application)?.connectService(MainToolsService::class.java)

        // Runs once per service instance, since onCreate is called only when the service is
        // created.
        this.runTask()

        LogUtils.info(logTag, "ToolsPreloadingervice create")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.info(logTag, "onDestroy")


    }

    override fun onStart(intent: Intent?, startId: Int) {
        super.onStart(intent, startId)
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogUtils.info(logTag, "onStartCommand")
        return super.onStartCommand(intent, flags, startId)
    }


    /**
     * 资源预下载。
     */
    fun runTask() {
        // 检查游戏资源
        GameResManager.checkGameResReady()
        // 启动礼物下载
        GiftDownLoadManager.startDownload()
        // 启动相关资源下载
        ResDownLoadManager.downloadResources()

        // The four directory checks are handed to the download Manager's executeOnCalculation
        // instead of running inline, after the three download starters above have been called.
        Manager.getInstance().executeOnCalculation(Runnable() {
            FileCheckUtils.checkDir(ShowConfig.h5Dir()) // h5 资源文件缓存目录
            FileCheckUtils.checkDir(ShowConfig.mp4Dir()) // 视频缓存文件夹mp4
            FileCheckUtils.checkDir(ImageSaveUtil.getImageDir()) // 图片保存目录
            FileCheckUtils.checkDir(ShowConfig.getImageCacheDir()) // 图片缓存目录
        })


    }
}
