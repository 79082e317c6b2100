/*
 * Adds a PPPriceData payload to BaseResult; data stays null until it is assigned.
 */
package com.welnotix.android.cloudapi.data

import com.welnotix.android.sdk.lib.request.BaseResult

import java.io.Serializable

class PPPriceResult : BaseResult(), Serializable {
    var data: PPPriceData? = null
}
