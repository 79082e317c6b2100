/*
 * Routes room screens by room type: it builds and caches one controller view per type, and passes
 * each life-cycle step to the ControllerProxy parts registered under that type. Each type's
 * proxies sit in a CopyOnWriteArrayList, so a step iterates a snapshot and parts may register or
 * unregister during it. destroyAll ends every type, then drops the cached views and all
 * registrations.
 */
package com.welnotix.android.activity.mobile.room.controller

import android.content.Context
import android.view.View
import com.welnotix.android.activity.mobile.room.view.BigrRoomControllerView
import com.welnotix.android.activity.mobile.room.view.MultiplayerRoomControllerView
import com.welnotix.android.activity.mobile.room.view.PkRoomControllerView
import com.welnotix.android.activity.mobile.room.view.RoomControllerView
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.framework.modules.live.LiveCommonData
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 房间路由管理器
 * 负责根据房间类型创建不同的房间控制View，并把房间生命周期分发给已注册的 ControllerProxy
 */
object RoomRouter {

    private val proxies = ConcurrentHashMap<Int, CopyOnWriteArrayList<ControllerProxy>>()

    /**
     * A proxy already in the type's list is not added again, so registering twice still gives one
     * call per step.
     */
    fun registerProxy(type: Int, proxy: ControllerProxy) {
        var list = proxies[type]
        if (list == null) {
            list = CopyOnWriteArrayList()
            proxies[type] = list
        }
        if (!list.contains(proxy)) {
            list.add(proxy)
        }
    }

    /**
     * Standard and full-screen modes share the multiplayer view, and any type not matched here
     * gets the plain RoomControllerView.
     */
    fun createRoomView(type: Int, context: Context): View {
        return when (type) {
            LiveCommonData.modeStandard -> MultiplayerRoomControllerView(context)
            LiveCommonData.modeFullScreen -> MultiplayerRoomControllerView(context)
            LiveCommonData.modeSpecial -> BigrRoomControllerView(context)
            LiveCommonData.modePk -> PkRoomControllerView(context)
            else -> RoomControllerView(context)
        }
    }

    fun unregisterProxy(type: Int, proxy: ControllerProxy) {
        proxies[type]?.remove(proxy)
    }

    // 同一房间类型的View只创建一次，之后复用缓存
    fun getRoomView(roomData: RoomListResult.Data, context: Context): View {
        val type = roomData.extension_type
        // A cached view keeps the context it was first built with, so the context passed on later
        // calls for that type is ignored.
        return views[type] ?: createRoomView(type, context).apply {
            views[type] = this
        }
    }

    private val views = ConcurrentHashMap<Int, View>()

    fun startRoomLoad(type: Int) {
        // Every proxy gets roomStartLoad before any proxy gets roomDataLoad(false).
        proxies[type]?.forEach { it.roomStartLoad() }
        proxies[type]?.forEach { it.roomDataLoad(false) }
    }

    fun loadRoomData(type: Int) {
        proxies[type]?.forEach { it.roomDataLoad(true) }
    }

    fun stopRoomLoad(type: Int) {
        proxies[type]?.forEach { it.roomStopLoad() }
    }

    fun stopRoom(type: Int) {
        proxies[type]?.forEach { it.roomStop() }
    }

    fun stopAndDestroyRoom(type: Int) {
        // Each proxy gets both calls before the next proxy starts.
        proxies[type]?.forEach { it.roomStopLoad();it.roomDestoryLoad() }
    }

    fun clearProxies() {
        proxies.forEach {
            it.value.clear()
        }
        proxies.clear()
    }

    fun destroyAll() {
        proxies.forEach {
            // This has to run before clearProxies, because clearProxies empties the lists these
            // calls read.
            stopAndDestroyRoom(it.key)
        }
        views.clear()
        clearProxies()
    }
}
