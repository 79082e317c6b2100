/*
 * Holds one playing stream's values as a data class, so the generated equals, hashCode, toString
 * and copy cover all twelve mutable, nullable properties.
 */
package com.welnotix.android.cloudapi.data

/**
 * No property has a default, so each constructor call must supply all twelve values, though any
 * may be null.
 */
data class PPPlayingStreamData(var stream_url:String?,
                               var room_id:Int?,
                               var user_id:String?,
                               var nickname:String?,
                               var pic:String?,
                               var user_type:String?,
                               var call_status:String?,
                               var stream_id:String?,
                               var flv_url:String?,
                               var pick_star:Int?,
                               var income:Int?,
                               var free:Boolean?)
