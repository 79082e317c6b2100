/*
 * Report payload whose four fields are non-null and must all be passed to the constructor.
 */
package com.elvedor.android.bean

data class PPCommonReportRequest(
    var user_id: Long,
    var type: String,
    var imgs: List<String>,
    var text: String,
)
