/*
 * Groups a total with a list of Photo items, and a null list is possible.
 */
package com.welnotix.android.cloudapi.data

import com.welnotix.android.sdk.lib.request.BaseResult
import java.io.Serializable

class PhotoData: BaseResult(), Serializable {
    var total: Int? = null
    var items: ArrayList<Photo>? = null
}
