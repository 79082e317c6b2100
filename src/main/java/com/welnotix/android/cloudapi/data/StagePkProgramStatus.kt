/*
 * Holds one status record; every property is non-null and must be given.
 */
package com.welnotix.android.cloudapi.data

data class StagePkProgramStatus(
    var type: String,
    var show_id: Int,
    var stage: Int,
    var uid: Int,
    var remain: Long
)
