/*
 * Response type that adds a nullable SexState payload to BaseResult.
 */
package com.welnotix.android.cloudapi.data

import com.welnotix.android.sdk.lib.request.BaseResult

import java.io.Serializable

class PPSexStateResult : BaseResult(), Serializable {
    var data: SexState? = null
}
