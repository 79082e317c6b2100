/*
 * Marks whether a pick was illegal, with its text, end type, id and labels.
 */
package com.welnotix.android.cloudapi.data

data class PPPickIllegalInfo(
    var illegal: Boolean,
    var text : String?,
    var pick_end_type: String,
    var pick_id: String?,
    var impress_labels: List<String>?
)
