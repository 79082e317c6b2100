/*
 * Carries pick-related parameters as mutable properties of a Serializable BaseResult subclass; all
 * but two fields are nullable.
 */
package com.welnotix.android.cloudapi.data

import com.welnotix.android.sdk.lib.request.BaseResult

import java.io.Serializable
import java.util.ArrayList

class PickParamsData : BaseResult(), Serializable {
    /**
     * Starts at 0 rather than null, so an unset balance reads as zero.
     */
    var balance: Long? = 0

    var free_times: Int = 0

    var current_charm:String? = null

    var current_charm_level:String? = null

    var pick_remind_text: ArrayList<String>? = null

    var pay_num:Int? = 0

    var pay_list: ArrayList<PPPayListInfo>? = null

    /**
     * Starts at 2 rather than 0 or null.
     */
    var pay_sign:Int? = 2

    var pick_system_text: ArrayList<String>? = null

    var pick_pending_text: ArrayList<String>? = null

    var be_on_tv: Boolean? = null

    var pick_unit_price: Int? = null

    var im_free_times: Int? = null

    var im_unit_price: Int? = null

    var fate_speed_match_times: Int? = 0

    var have_new_user_activity: Boolean? = null

    /**
     * One of the two non-null fields; it defaults to true when never assigned.
     */
    var take_in_egg_game: Boolean = true

    var new_user_gift_bag: NewUserGiftBag? = null

}
