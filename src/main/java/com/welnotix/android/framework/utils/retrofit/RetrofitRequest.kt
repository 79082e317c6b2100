/*
 * Runs a Retrofit Call on RetrofitManager.scope and can retry it, repeat it and deliver its
 * results on the main thread. The builder methods store the call, the result class, the tag and
 * the retry and repeat counts. enqueue then launches one coroutine that runs callExecute
 * repeatCount times, and each run executes a fresh clone of the call synchronously. Failures reach
 * callFailed, and loadClass builds a reflective T when no parsed body exists. with must be called
 * before enqueue or cancelAction because call is lateinit, and cancelAction runs after the loop to
 * unregister the tag and cancel everything.
 */
package com.welnotix.android.framework.utils.retrofit

import android.util.Log
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call

class RetrofitRequest<T : BaseResult> {
    private var job: Job? = null
    /**
     * Holds the clone that is currently executing so cancelAction can cancel an in-flight request
     * from another thread; Volatile makes the write visible there.
     */
    @Volatile
    private var activeCall: Call<T>? = null
    private var clazz: Class<T> ?= null
    /**
     * Counts down during a run and is restored before each repeat from the value captured in
     * enqueue.
     */
    private var retryCount: Int = 0
    private var repeatCount: Int = 1
    private var retryDelay: Long = 0
    private var tag: String = ""

    lateinit var call: Call<T>

    fun with(call: Call<T>): RetrofitRequest<T> {
        this.call = call
        return this
    }

    fun setClass(clazz: Class<T>): RetrofitRequest<T> {
        this.clazz = clazz
        return this
    }

    fun setTag(tag: String): RetrofitRequest<T> {
        this.tag = tag
        // Returns whatever RetrofitManager.addRequestWithTag hands back, so chained calls continue
        // on that object.
        return RetrofitManager.addRequestWithTag(tag, this)
    }

    @JvmOverloads
    fun retry(count: Int, delay: Long = 0): RetrofitRequest<T> {
        this.retryCount = count
        this.retryDelay = delay
        return this
    }

    fun repeat(count: Int): RetrofitRequest<T> {
        this.repeatCount = count
        return this
    }

    private suspend fun callExecute(onSuccess: (T?) -> Unit,
                                    onFailed: (T?) -> Unit) {
        val clazz = this.clazz
        try {
            // A Retrofit Call can execute only once, so each attempt and each repeat uses a clone;
            // execute blocks the coroutine's thread until the response arrives.
            val execute = call.clone().also { activeCall = it }.execute()
            if (execute.isSuccessful) {
                withContext(Dispatchers.Main) {
                    onSuccess(execute.body())
                }
            } else {
                // wait before retrying or reporting the failure
                delay(retryDelay)
                // Retries recurse, so retry(2) allows up to three attempts. Every non-success
                // waits retryDelay first, and that includes the wait before the final failure
                // report.
                if (retryCount > 0) {
                    retryCount--
                    LogUtils.debug("request", "retryCount:${retryCount} 重试")
                    callExecute(onSuccess, onFailed)
                } else {
                    // A non-success response that still has a body is reported as a failure with
                    // that body.
                    if (execute.body() != null) {
                        callFailed(execute.body(), null, onFailed)
                    } else {
                        val errorBody = execute.errorBody()
                        if (errorBody != null) {
                            // If clazz was never set, this variant reports nothing for an error
                            // body.
                            if (clazz != null) {
                                val t: T = JSONUtils.fromJson(errorBody.string(), clazz)
                                callFailed(t, null, onFailed)
                            }
                        } else {
                            // When there is neither a body nor an error body, a fresh T with code
                            // -2 is reported, but only if loadClass can build one.
                            val loadClass = loadClass()
                            if (loadClass != null) {
                                loadClass.code = -2
                                loadClass.message = "无法解析服务器返回数据"
                                callFailed(loadClass, null, onFailed)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils.error("request", "catch:${Log.getStackTraceString(e)}")
            e.printStackTrace()
            // Exceptions, including cancellation of activeCall, are reported as a synthesized T
            // with code 0 and the exception message.
            val loadClass = loadClass()
            if (loadClass != null) {
                loadClass.code = 0
                loadClass.message = e.message
                callFailed(loadClass, null, onFailed)
            }
        }
    }

    private suspend fun callExecute(callBack: RequestCallback<in T>?) {
        val clazz = this.clazz
        try {
            val execute = call.clone().also { activeCall = it }.execute()
            if (execute.isSuccessful) {
                withContext(Dispatchers.Main) {
                    callBack?.onRequestSuccess(execute.body())
                }
            } else {
                // wait before retrying or reporting the failure
                delay(retryDelay)
                if (retryCount > 0) {
                    retryCount--
                    LogUtils.debug("request", "retryCount:${retryCount} 重试")
                    callExecute(callBack)
                } else {
                    if (execute.body() != null) {
                        callFailed(execute.body(), callBack)
                    } else {
                        val errorBody = execute.errorBody()
                        if (errorBody != null) {
                            if (clazz != null) {
                                val t: T = JSONUtils.fromJson(errorBody.string(), clazz)
                                callFailed(t, callBack)
                            } else if (callBack is NetCallBack) {
                                withContext(Dispatchers.Main) {
                                    callBack.onError(execute.errorBody()?.string() ?: "")
                                }
                            } else {
                                LogUtils.error("request", "callBack onError not handle_1")
                            }
                        } else {
                            val loadClass = loadClass()
                            if (loadClass != null) {
                                loadClass.code = -2
                                loadClass.message = "无法解析服务器返回数据"
                                callFailed(loadClass, callBack)
                            } else if (callBack is NetCallBack) {
                                withContext(Dispatchers.Main) {
                                    callBack.onError("")
                                }
                            } else {
                                LogUtils.error("request", "callBack onError not handle_2")
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils.error("request", "catch:${Log.getStackTraceString(e)}")
            e.printStackTrace()
            val loadClass = loadClass()
            if (loadClass != null) {
                loadClass.code = 0
                loadClass.message = e.message
                callFailed(loadClass, callBack)
            } else if (callBack is NetCallBack) {
                withContext(Dispatchers.Main) {
                    callBack.onError("")
                }
            } else {
                LogUtils.error("request", "callBack onError not handle catch:${e.message}")
            }
        }
    }


    /**
     * Both the callback and the lambda run on Main. The default empty lambda lets the callback
     * variant of callExecute call this without an onFailed.
     */
    private suspend fun callFailed(t: T?, callBack: RequestCallback<in T>?,
                                   onFailed: (T?) -> Unit = {}) {
        withContext(Dispatchers.Main) {
            callBack?.onRequestFailure(t)
            onFailed(t)
        }
    }

    /**
     * newInstance needs an accessible no-arg constructor. On any failure it logs and returns null,
     * and callers then report no failure at all.
     */
    private fun loadClass(): T? {
        return clazz?.let {
            try {
                it.newInstance()
            } catch (e: Exception) {
                LogUtils.logException("RetrofitRequest", e)
                return@let null
            }
        }
    }

    fun enqueue(
        onSuccess: (T?) -> Unit,
        onFailed: (T?) -> Unit = { LogUtils.error("request", "callBack onError not handle_1") }
    ) {
        // Captures the configured retry count so each repeat starts with the full budget, since
        // callExecute decrements the field.
        val retries = retryCount
        job = RetrofitManager.scope.launch {
            for (r in 0 until repeatCount) {
                retryCount = retries
                callExecute(onSuccess, onFailed)
            }
            // Runs after every repeat has finished, so the tag is unregistered and the call
            // released even on success.
            cancelAction()
        }
    }

    fun enqueue(callBack: RequestCallback<in T>?) {
        val retries = retryCount
        job = RetrofitManager.scope.launch {
            for (r in 0 until repeatCount) {
                retryCount = retries
                // onStart and onComplete bracket each repeat, so repeat(3) yields three
                // start/complete pairs.
                if (callBack is NetCallBack) {
                    withContext(Dispatchers.Main) {
                        callBack.onStart()
                    }
                }
                this@RetrofitRequest.callExecute(callBack)
                if (callBack is NetCallBack) {
                    withContext(Dispatchers.Main) {
                        callBack.onComplete()
                    }
                }
            }
            cancelAction()
        }
    }

    /**
     * Cancels the original call, the active clone and the coroutine, and also removes the tag
     * entry. It throws if with was never called.
     */
    fun cancelAction() {
        LogUtils.debug("request", "取消 tag:${tag} ")
        removeFromCache()
        call.cancel()
        activeCall?.cancel()
        job?.cancel()
    }

    private fun removeFromCache() {
        RetrofitManager.removeRequestWithTag(tag, this)
    }
}
