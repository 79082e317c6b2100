/*
 * Holds the process-wide in-memory pools that the OkHttp monitoring code reads and writes: network
 * feeds and trace data keyed by request id, plus action and block entries. Action and block writes
 * and feed lookups do nothing while enabled is false, but trace lookups and putFeed work
 * regardless. On a miss, getFeed and getTraceData create, timestamp and store an empty entry, so
 * later calls with that id return the same object. clear empties all four maps together.
 */
package com.welnotix.android.framework.utils.okhttp.utils

import com.welnotix.android.framework.utils.okhttp.data.ActionData
import com.welnotix.android.framework.utils.okhttp.data.BlockData
import com.welnotix.android.framework.utils.okhttp.data.NetworkFeedData
import com.welnotix.android.framework.utils.okhttp.data.OkHttpTraceData
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

object IDataPoolHandleImpl : IDataPoolHandle {
    //具体开关和实现类在这里--------------------
    @JvmField
    var enabled = false

    /**
     * Used only as the initial capacity of each map. Nothing here evicts entries, so the maps grow
     * until clear or a remove call.
     */
    val maxSize = 99

    /**
     * This renamed getter, and those on the three maps below, avoid JVM signature clashes with the
     * explicit get...Cache() functions further down.
     */
    @get:JvmName("networkFeedCacheMap")

    var networkFeedCache =
        ConcurrentHashMap<String, NetworkFeedData>(maxSize)
        private set

    @get:JvmName("okHttpTraceCacheMap")

    var okHttpTraceCache =
        ConcurrentHashMap<String, OkHttpTraceData>(maxSize)

    @get:JvmName("actionDataCacheMap")

    var actionDataCache =
        ConcurrentHashMap<String, ActionData>(maxSize)

    @get:JvmName("blockDataCacheMap")

    var blockDataCache =
        ConcurrentHashMap<String, BlockData>(maxSize)

    /**
     * Id sources for putValue and putBlock; the first id handed out is "1".
     */
    var actionIdCounter = AtomicInteger(1)

    var blockIdCounter = AtomicInteger(1)
    //具体开关和实现类在这里--------------------


    /**
     * Callers reach the object as IDataPoolHandleImpl.instance or getInstance().
     */
    @get:JvmName("instanceRef")
    val instance: IDataPoolHandleImpl
        get() = this

    @JvmStatic
    fun getInstance(): IDataPoolHandleImpl = this

    fun getNetworkFeedCache(): ConcurrentHashMap<String, NetworkFeedData> = networkFeedCache

    fun getOkHttpTraceCache(): ConcurrentHashMap<String, OkHttpTraceData> = okHttpTraceCache

    fun getActionDataCache(): ConcurrentHashMap<String, ActionData> = actionDataCache

    fun getBlockDataCache(): ConcurrentHashMap<String, BlockData> = blockDataCache

    @JvmStatic
    fun clearActionData() = actionDataCache.clear()

    override fun putFeed(key: String?, networkFeedModel: NetworkFeedData?) {
        networkFeedCache.put(key!!, networkFeedModel!!)
    }

    /**
     * Reusing a key replaces the earlier block but still uses up an id.
     */
    override fun putBlock(key: String, data: BlockData) {
        if (!enabled) return
        data.date = System.currentTimeMillis()
        data.id = blockIdCounter.getAndIncrement().toString()
        blockDataCache.put(key, data)
    }

    override fun clear() {
        EnvironmentUtils.Config.isDebugMode()
        networkFeedCache.clear()
        okHttpTraceCache.clear()
        actionDataCache.clear()
        blockDataCache.clear()
    }

    override fun removeFeed(key: String?) {
        networkFeedCache.remove(key!!)
    }

    override fun getTraceData(id: String?) = if (okHttpTraceCache.containsKey(id!!)) {
        okHttpTraceCache[id]
    } else {
        OkHttpTraceData().apply {
            this.id = id
            startTime = System.currentTimeMillis()
            okHttpTraceCache.put(id, this)
        }
    }

    /**
     * Entries are keyed by their generated id rather than by key, so a repeated key adds a new
     * entry instead of replacing the old one.
     */
    override fun putValue(key: String?, value: String?) {
        if (!enabled) return
        ActionData().apply {
            this.key = key
            this.value = value
            time = System.currentTimeMillis()
            id = actionIdCounter.getAndIncrement().toString()
            actionDataCache.put(id!!, this)
        }
    }

    /**
     * The !! on requestId is reached only when enabled, so a null id throws then but simply
     * returns null while disabled.
     */
    override fun getFeed(requestId: String?): NetworkFeedData? =
        if (!enabled) {
            null
        } else {
            networkFeedCache[requestId!!] ?: NetworkFeedData().apply {
                this.requestId = requestId
                createTime = System.currentTimeMillis()
                networkFeedCache[requestId] = this
            }
        }

    override fun removeBlock(key: String) {
        blockDataCache.remove(key)
    }
}
