/*
 * Response holding one availability flag, which stays false unless the response sets it.
 */
package com.welnotix.android.cloudapi.result

import com.welnotix.android.sdk.lib.request.BaseResult

class RoomIndexAvailableResult : BaseResult() {

    companion object {

        private const val serialVersionUID = 8166498300934284554L
    }

    var isAvailable: Boolean = false
}
