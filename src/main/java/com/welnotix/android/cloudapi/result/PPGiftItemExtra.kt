/*
 * Holds optional special name, description and image strings and reports whether any of them is
 * filled in.
 */
package com.welnotix.android.cloudapi.result

import android.text.TextUtils

data class PPGiftItemExtra(
    var special_desc : String?,
    var special_img : String?,
    var special_name : String?){

    /**
     * Null and empty strings both count as unset.
     */
    fun hasValue():Boolean{
        return !TextUtils.isEmpty(special_name)
                || !TextUtils.isEmpty(special_desc)
                || !TextUtils.isEmpty(special_img)
    }
}
