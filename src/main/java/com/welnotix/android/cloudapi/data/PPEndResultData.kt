/*
 * Adds a PPPEndData payload to the fields inherited from BaseResult.
 */
package com.welnotix.android.cloudapi.data

import com.welnotix.android.sdk.lib.request.BaseResult

import java.io.Serializable

class PPEndResultData : BaseResult(), Serializable {

    var data: PPPEndData? = null
}
