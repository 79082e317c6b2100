/*
 * Serializable BaseResult wrapping a nullable PPDynamicListInfo in data.
 */
package com.elvedor.android.bean

import com.welnotix.android.sdk.lib.request.BaseResult

import java.io.Serializable

class PPDynamicDataInfo : BaseResult(), Serializable {
    var data: PPDynamicListInfo? = null
}
