/*
 * Defines what every bridge action provides: a fixed name used as its registry key, and a call
 * that takes a CallData and returns one. The default helpers post work to the main thread through
 * Manager. setHashCode does nothing unless an action overrides it.
 */
package com.welnotix.android.hybrid.dsbridge.action

import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.hybrid.dsbridge.data.CallData
import com.welnotix.android.sdk.core.download.Manager

/**
 * @description action基类
 */
interface BaseAction {

    /**
     * @description action的名称
     */
    fun getActionName(): String

    /**
     * @description 执行动作
     */
    fun call(callData: CallData<*>): CallData<*>

    /**
     * 执行回调到主线程
     * @param task
     */
    fun executeMain(task: () -> Unit) {
        Manager.getInstance().postToMainThread { task() }
    }

    /**
     * @description 通知数据改变，涉及到ui的数据需要切换到主线程
     */
    fun notifyDataChanged(issue: IssueKey, data: Any? = null) {
        Manager.getInstance().postToMainThread { DataChangeNotification.getInstance().notifyDataChanged(issue, data) }
    }

    /**
     * 设置hashcode，默认不做处理
     */
    fun setHashCode(code : Int){

    }

}
