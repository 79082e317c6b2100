/*
 * Holds a nullable PickInviteData payload on a Serializable BaseResult subclass.
 */
package com.welnotix.android.cloudapi.data

import com.welnotix.android.sdk.lib.request.BaseResult

import java.io.Serializable

class PickRequestResult : BaseResult(), Serializable {
    var data: PickInviteData? = null
}
