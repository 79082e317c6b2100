package com.welnotix.android.activity.mobile.room.controller

interface ControllerProxy {
    // 开始房间，渲染房间
    fun roomStartLoad()

    // 加载相关数据，不是开始房间展示页面
    fun roomDataLoad(refresh: Boolean = false)

    fun roomStop()

    // 关闭前
    fun roomStopLoad()

    // 销毁
    fun roomDestoryLoad()

    /**
     * Has an empty default body, so implementers need not override it.
     */
    fun roomStop2() {}
}
