/*
 * Carries a notice title and description with a timestamp; every field is required.
 */
package com.welnotix.android.cloudapi.result

data class StageRoomNotice(
    var desc: String,
    var timestamp: Long,
    var title: String,
)
