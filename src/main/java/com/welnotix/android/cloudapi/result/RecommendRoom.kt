/*
 * Response holding recommended rooms, with the list starting empty until filled.
 */
package com.welnotix.android.cloudapi.result

import com.welnotix.android.sdk.lib.request.BaseResult

import java.util.ArrayList

class RecommendRoom : BaseResult() {
    var recommend: ArrayList<RoomListResult.Data> = ArrayList()
}
