/*
 * Wraps a single nullable PhotoData in the data field.
 */
package com.welnotix.android.cloudapi.data

import com.welnotix.android.sdk.lib.request.BaseResult
import java.io.Serializable

class PhotoResult: BaseResult(), Serializable {
    var data: PhotoData? = null
}
