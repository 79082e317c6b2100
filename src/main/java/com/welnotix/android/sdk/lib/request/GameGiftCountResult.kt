/*
 * Models a list result whose items are GameGiftCountItem records of count, level, image, title and
 * type.
 */
package com.welnotix.android.sdk.lib.request

import com.welnotix.android.cloudapi.result.DataListResult
import java.io.Serializable

class GameGiftCountResult: DataListResult<GameGiftCountResult.GameGiftCountItem>() {
    data class GameGiftCountItem(
        val count: Int,
        val image: String,
        val level: Int,
        val title: String,
        val type: String
    ):Serializable
}
