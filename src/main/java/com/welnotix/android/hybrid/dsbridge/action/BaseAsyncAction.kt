/*
 * Base for actions that answer through a CompletionHandler. The one-argument call returns callData
 * untouched, and subclasses implement the two-argument call.
 */
package com.welnotix.android.hybrid.dsbridge.action

import com.welnotix.android.hybrid.dsbridge.CompletionHandler
import com.welnotix.android.hybrid.dsbridge.data.CallData

/**
 * @description 异步action基类，单参数的call默认原样返回callData
 */
abstract class BaseAsyncAction: BaseAction {
    override fun call(callData: CallData<*>): CallData<*> {
        return callData
    }
    abstract fun call(callData: CallData<*>, handler: CompletionHandler<Any>): CallData<*>
}
