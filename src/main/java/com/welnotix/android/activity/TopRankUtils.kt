/*
 * Opens the rank list page for a heat-ranking item when the cached search rank result has a list
 * whose rank_id equals the item's id.
 */
package com.welnotix.android.activity

import android.content.Context
import android.content.Intent
import com.welnotix.android.cloudapi.result.HeatsRankingsResult
import com.welnotix.android.sdk.lib.util.PropertiesUtils

object TopRankUtils {
    /**
     * Does nothing if no rank result is cached or no entry matches; each matching entry starts
     * RankListActivity with the item's id under INTENT_KEY_RANK_ID.
     */
    fun openRankList(context: Context, data: HeatsRankingsResult.RankingsData) {
        //点击热度榜
        PropertiesUtils.getSearchRankResult()?.let { result ->
            result.lists?.forEach { rankData ->
                if (rankData.rank_id.equals(data.id)) {
                    val intent = Intent(context, RankListActivity::class.java)
                    intent.putExtra("INTENT_KEY_RANK_ID", data.id)
                    context.startActivity(intent)
                }
            }
        }
    }
}
