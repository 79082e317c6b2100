/*
 * Holds a list of dynamic entries plus their total count, and is Serializable.
 */
package com.elvedor.android.bean

import java.io.Serializable

class PPDynamicListInfo : Serializable {
    var items: List<PPDynamicInfo>? = null
    var total: Int? = null
}
