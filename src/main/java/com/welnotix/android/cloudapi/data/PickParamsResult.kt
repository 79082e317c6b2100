/*
 * Wraps a nullable PickParamsData payload in a Serializable BaseResult subclass.
 */
package com.welnotix.android.cloudapi.data

import com.welnotix.android.sdk.lib.request.BaseResult

import java.io.Serializable

class PickParamsResult : BaseResult(), Serializable {

    var data:PickParamsData? = null

}
