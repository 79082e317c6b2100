/*
 * Holds a response with a buy list and game_gift entries, each GameGift listing its Items plus
 * separate prices and coins for iOS.
 */
package com.welnotix.android.sdk.lib.request

import java.io.Serializable

class GameGiftInfoResult(val buy: List<Any>, val game_gift: List<GameGift>) :
    BaseResult() {

    /**
     * No defaults here, so no no-arg constructor exists and absent keys leave fields zero, false
     * or null.
     */
    data class GameGift(
        val coin: Int,
        val display_price: Int,
        val hide: Boolean,
        val id: Int,
        val ios_coin: Int,
        val ios_display_price: Int,
        val ios_hide: Boolean,
        val ios_pay_id: String,
        val ios_price: Int,
        val items: List<Item>,
        val price: Int,
        val real_coin: Int,
        val real_ios_coin: Int
    ) : Serializable

    /**
     * Every parameter has a default, so Item() and Item(true) both work.
     */
    class Item(var isEmptyItem: Boolean = false) : Serializable {
        var coin: Int = 0
        var id: Int = 0
        var image: String = ""
        var level: Int = 0
        var num: Int = 0
        var title: String = ""
        var type: String = ""
        var unit: String = ""
    }
}
