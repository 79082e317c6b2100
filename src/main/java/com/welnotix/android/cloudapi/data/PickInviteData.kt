/*
 * Carries one pick invite: the inviting PPLiveUser, the pick id and type, the remaining time, an
 * action and text, a unit income and an optional crbt Photo. Every field is nullable and starts as
 * null.
 */
package com.welnotix.android.cloudapi.data

import com.welnotix.android.sdk.lib.request.BaseResult
import java.io.Serializable

class PickInviteData: BaseResult(), Serializable {
    var id: String? = null
    var user: PPLiveUser? = null
    var pick_id: String? = null
    var surplus_time: Int? = null
    var action: String? = null
    var text: String? = null
    var unit_income: Int? = null
    var crbt: Photo? = null
    var use_in_crbt: String? = null
    var pick_type: String? = null

    /**
     * Lists each field in order, and the nested user and crbt appear through their own toString.
     */
    override fun toString(): String {
        return "PickInviteData(id=$id, user=$user, pick_id=$pick_id, surplus_time=$surplus_time, action=$action, text=$text, unit_income=$unit_income, crbt=$crbt, use_in_crbt=$use_in_crbt, pick_type=$pick_type)"
    }

}
