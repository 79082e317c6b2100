/*
 * Delivers each set or posted value to observers only once: writing raises a shared pending flag,
 * and a wrapped observer consumes it atomically before forwarding the value.
 */
package com.elvedor.android.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 *@description : 使用观察者模式环境下状态消息不重复消费
 */
class SingleEventLiveData<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, ObserverWrapper(observer))
    }

    override fun postValue(value: T) {
        // 发送消息
        pending.set(true)
        super.postValue(value)
    }

    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }

    inner class ObserverWrapper(private val observer: Observer<in T>) : Observer<T> {
        override fun onChanged(t: T?) {
            // Only the first wrapped observer called gets the value, and a late observer is not
            // handed an already consumed value again.
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        }
    }
}
