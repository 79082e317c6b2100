/*
 * Equality includes select, so toggling select makes otherwise equal tags unequal; value has no
 * default and must be passed.
 */
package com.elvedor.android.bean

import java.io.Serializable

data class PPAnchorTagsInfo(
    var key: String? = null,
    var select: Boolean = false,
    var value: Int
) : Serializable
