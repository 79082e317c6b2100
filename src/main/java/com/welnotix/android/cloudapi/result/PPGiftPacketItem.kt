/*
 * Groups a nullable list of gift items under one packet record.
 */
package com.welnotix.android.cloudapi.result

data class PPGiftPacketItem (
    var id : Int?,
    var name : String?,
    var timestamp : Long?,
    var sort : Int?,
    var gifts : List<PPGiftItem>?)
