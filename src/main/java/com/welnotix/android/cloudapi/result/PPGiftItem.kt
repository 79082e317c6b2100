/*
 * Holds one gift's data in a mutable data class whose every field is nullable, so any value may be
 * absent.
 */
package com.welnotix.android.cloudapi.result

/**
 * equals, hashCode and copy cover all sixteen fields, including the nested extra.
 */
data class PPGiftItem (
    var localGiftType : Int?,
    var id : Int?,
    var name : String?,
    var sort : Int?,
    var ratio : Int?,
    var price : Int?,
    var img_url : String?,
    var special_url : String?,
    var special_format : String?,
    var tag : String?,
    var tag_font_color : String?,
    var tag_background_color : String?,
    var desc : String?,
    var timestamp : Long?,
    var number : Int?,
    var extra : PPGiftItemExtra?)
