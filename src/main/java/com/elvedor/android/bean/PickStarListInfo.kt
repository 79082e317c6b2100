/*
 * BaseResult response carrying one PPPickStarItemInfo; initDataBean replaces data with a fresh
 * instance and initializes it.
 */
package com.elvedor.android.bean

import com.welnotix.android.sdk.lib.request.BaseResult

class PickStarListInfo : BaseResult() {

    var data: PPPickStarItemInfo?=null

    fun initDataBean() {
        data = PPPickStarItemInfo()
        data!!.initDataBean()
    }

}
