/*
 * Provides stream helpers, blocking waits that keep retrying when the thread is interrupted, and
 * precondition checks. Each uninterruptible method catches InterruptedException and loops, so
 * callers never see the interrupt. The timed variants recompute the remaining time from a start
 * timestamp taken before the loop. readToString builds on copy, and every check reports failure by
 * throwing IllegalStateException, except the requireNonNull methods, which throw
 * NullPointerException.
 */
package com.welnotix.android.framework.utils.okhttp.utils

import android.util.Log

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Objects
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import kotlin.jvm.JvmStatic

object StethoUtils {
    @JvmStatic
    @Throws(IOException::class)
    fun copy(inputStream: InputStream, outputStream: OutputStream, buffer: ByteArray?) {
        while (true) {
            val read = inputStream.read(buffer)
            if (read != -1) {
                outputStream.write(buffer, 0, read)
            } else {
                return
            }
        }
    }

    /**
     * Repeats await until the latch reaches zero.
     */
    fun awaitUninterruptibly(countDownLatch: CountDownLatch) {
        var completed = false
        while (!completed) {
            try {
                countDownLatch.await()
                completed = true
            } catch (ignored: InterruptedException) {
            }
        }
    }

    @Throws(IOException::class)
    fun closeQuietly(closeable: Closeable?, hideException: Boolean) {
        if (closeable != null) {
            if (hideException) {
                try {
                    closeable.close()
                } catch (e: IOException) {
                    Log.e("Util", "Hiding IOException because another is pending")
                }
            } else {
                closeable.close()
            }
        }
    }

    @Throws(ExecutionException::class)
    fun <T> getUninterruptibly(future: Future<T>): T {
        while (true) {
            try {
                return future.get()
            } catch (ignored: InterruptedException) {
            }
        }
    }

    @Throws(TimeoutException::class, ExecutionException::class)
    fun <T> getWithTimeoutUninterruptibly(future: Future<T>, timeout: Long, timeUnit: TimeUnit): T {
        var millis = timeUnit.toMillis(timeout)
        val currentTimeMillis = System.currentTimeMillis()
        while (true) {
            try {
                return future.get(millis, TimeUnit.MILLISECONDS)
            } catch (ignored: InterruptedException) {
                // The remaining time is the full timeout minus the time elapsed. For example, a 5
                // s timeout interrupted at 2 s retries with 3000 ms. TimeoutException propagates.
                millis = timeUnit.toMillis(timeout) - (System.currentTimeMillis() - currentTimeMillis)
            }
        }
    }

    /**
     * Repeats join until the thread has ended.
     */
    fun joinUninterruptibly(thread: Thread) {
        var joined = false
        while (!joined) {
            try {
                thread.join()
                joined = true
            } catch (ignored: InterruptedException) {
            }
        }
    }

    @Throws(IOException::class)
    fun readToString(inputStream: InputStream): String {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // Reads the stream to its end in 1024-byte chunks.
        copy(inputStream, byteArrayOutputStream, ByteArray(1024))
        // Decodes the collected bytes as UTF-8.
        return byteArrayOutputStream.toString("UTF-8")
    }

    fun sleepUninterruptibly(millis: Long) {
        var remainingMillis = millis
        var stillSleeping = true
        val currentTimeMillis = System.currentTimeMillis()
        while (stillSleeping) {
            try {
                Thread.sleep(remainingMillis)
                stillSleeping = false
            } catch (ignored: InterruptedException) {
                // For example, a 1000 ms sleep interrupted at 400 ms sleeps 600 ms more. The loop
                // stops once no time remains. A negative millis makes Thread.sleep throw
                // IllegalArgumentException.
                remainingMillis = millis - (System.currentTimeMillis() - currentTimeMillis)
                if (remainingMillis <= 0) {
                    stillSleeping = false
                }
            }
        }
    }

    /**
     * Throws when the condition is true, the inverse of checkState.
     */
    fun checkFalse(condition: Boolean) {
        if (condition) {
            throw IllegalStateException("Check failed.")
        }
    }

    fun checkState(condition: Boolean) {
        if (!condition) {
            throw IllegalStateException("Check failed.")
        }
    }

    fun checkStateFormatted(condition: Boolean, format: String?, vararg args: Any?) {
        if (!condition) {
            // The message is only formatted on failure. A null format then throws
            // NullPointerException instead.
            throw IllegalStateException(String.format(format!!, *args))
        }
    }

    // Throws when the item is not null
    fun checkNonNull(item: Any?) {
        if (item != null) {
            throw IllegalStateException("Check failed.")
        }
    }

    fun <T> requireNonNullItem(item: T): T {
        // Throws NullPointerException for null. Otherwise it returns the same item.
        return Objects.requireNonNull(item)
    }

    fun <T1, T2> requireNonNullPair(item1: T1, item2: T2) {
        // Checks the items in order, so the first null stops the call.
        requireNonNullItem(item1)
        requireNonNullItem(item2)
    }

    fun <T1, T2, T3> requireNonNullTriple(item1: T1, item2: T2, item3: T3) {
        requireNonNullItem(item1)
        requireNonNullItem(item2)
        requireNonNullItem(item3)
    }
}
