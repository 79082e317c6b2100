/*
 * Keeps mutable live-stream state in a singleton that every caller in the process shares.
 */
package com.elvedor.android.bean

import com.welnotix.android.cloudapi.data.PPPEndData
import com.welnotix.android.cloudapi.data.PPPushStreamData

/**
 * h5Type holds the name of an H5Type constant as a String.
 */
object PPLiveCommend {
    /**
     * 付费相关
     */
    var evaluateData: PPPEndData? = null

    //记录开播推流信息
     var pushStreamData: PPPushStreamData? = null
    //H5跳转类型
    var h5Type: String = H5Type.DEFAULT.name
}
