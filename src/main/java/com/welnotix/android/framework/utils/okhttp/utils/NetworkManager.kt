/*
 * Keeps an in-memory history of NetworkRecord entries plus running counts and a running flag for
 * the monitor. start and stop toggle the flag and the start time behind getElapsedTime. addRecord
 * appends records, drops the oldest past the cap and updates the counters, while the byte totals
 * and findRecord scan the current list.
 */
package com.welnotix.android.framework.utils.okhttp.utils

import android.os.Handler
import android.os.Looper
import com.welnotix.android.framework.utils.okhttp.data.NetworkRecord
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 网络请求记录与统计。
 */
object NetworkManager {

    /** 监控自Start起所经过的时间  */
    fun getElapsedTime() = if (startTimeMillis != 0L) {
        // A zero start time means not started, so the elapsed time is then 0.
        System.currentTimeMillis() - startTimeMillis
    } else {
        startTimeMillis
    }

    /**
     * Returns the live list itself rather than a copy.
     */
    fun getRecords(): List<NetworkRecord> = records

    /** 请求总量 */
    val totalRequestBytes: Long
        get() {
            var total = 0L
            // CopyOnWriteArrayList iteration walks a snapshot, so a concurrent addRecord cannot
            // break these loops.
            for (record in records) {
                total += record.requestLength
            }
            return total
        }

    /** 响应总量 */
    val totalResponseBytes: Long
        get() {
            var total = 0L
            for (record in records) {
                total += record.responseLength
            }
            return total
        }

    /** 请求总量 + 响应总量 */
    val totalBytes: Long
        get() {
            var total = 0L
            for (record in records) {
                total += (record.requestLength + record.responseLength)
            }
            return total
        }

    /* 请求成功. */
    fun getSuccessCount(): Int {
        return successCount
    }

    /* 请求失败. */
    fun getFailureCount(): Int {
        return failureCount
    }

    /* 请求总数. */
    fun getTotalCount(): Int {
        return totalCount
    }

    fun isRunning(): Boolean = running.get()

    private var startTimeMillis: Long = 0

    private const val MAX_RECORDS = 99

    private val mainHandler = Handler(Looper.getMainLooper())

    private val running = AtomicBoolean(false)

    private var successCount = 0

    private var failureCount = 0

    private var totalCount = 0

    private val records = CopyOnWriteArrayList<NetworkRecord>()

    /**
     * Calling start again while running keeps the first start time.
     */
    fun start() {
        if (running.get()) {
            return
        }
        running.set(true)
        startTimeMillis = System.currentTimeMillis()
    }

    fun stop() {
        if (!running.get()) {
            return
        }
        running.set(false)
        startTimeMillis = 0
    }

    /**
     * Evicting only when size exceeds 99 before the add keeps the list at no more than 100
     * records, dropping the oldest first.
     */
    @Synchronized
    fun addRecord(requestId: String?, record: NetworkRecord) {
        if (records.size > MAX_RECORDS) {
            records.removeAt(0)
        }
        if (record.isPost) {
            successCount++
        } else if (record.isGet) {
            failureCount++
        }
        totalCount++
        records.add(record)
        notifyListeners(record, true)
    }

    /**
     * A linear scan returns the first record whose requestId matches, or null when none does.
     */
    fun findRecord(requestId: String): NetworkRecord? {
        var record: NetworkRecord? = null
        for (item in records) {
            if (item.requestId != null && item.requestId == requestId) {
                record = item
                break
            }
        }
        return record
    }

    fun notifyListeners(record: NetworkRecord?, add: Boolean) {

    }
}
