/*
 * Serializable BaseResult subclass with one nullable update flag, null until set.
 */
package com.welnotix.android.cloudapi.data

import com.welnotix.android.sdk.lib.request.BaseResult

import java.io.Serializable

class SexState : BaseResult(), Serializable {

    var update:Boolean? = null

}
