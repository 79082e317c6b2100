/*
 * Holds one configured picture entry with key, index, image, format, link, description and size,
 * all nullable.
 */
package com.elvedor.android.bean

data class PPQiXiConfig(
        var activity_key : String?,
        var index : Int?,
        var pic : String?,
        var pic_format : String?,
        var url :String?,
        var desc : String?,
        var width: Int?,
        var height: Int? 
)
