package com.welnotix.android.cloudapi.data

/**
 * 多人 PK 房的工作人员警告
 */
data class PkStaffMessage(
    var msg: String?
)
