/*
 * Pairs an action string with a CollectUserWrap that describes the user involved.
 */
package com.welnotix.android.cloudapi.data

data class CollectMultiRoom(
    var action: String,
    var data: CollectUserWrap
)
